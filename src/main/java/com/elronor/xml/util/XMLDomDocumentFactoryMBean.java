package com.elronor.xml.util;

import com.elronor.monitoring.mbean.AbstractCycloneMBean;

import java.util.ArrayList;

/**
 * MBean for the XMLDomDocumentFactory class.
 * 
 */
public class XMLDomDocumentFactoryMBean extends AbstractCycloneMBean {

    /**
     * Default constructor.
     */
    public XMLDomDocumentFactoryMBean() {
    }

    /**
     * Returns the maximum number of idle DOM builders that the factory keeps cached for each
     * document configuration.
     * 
     * @return The maximum builder cache size.
     */
    public Integer getMaxDocumentBuilderCacheSize() {
        return Integer.valueOf(XMLDomDocumentFactory.getInstance().getMaxDocumentBuilderCache());
    }

    /**
     * Returns, for each document configuration known to the factory, a description of the
     * configuration together with the number of DOM builders created for it.
     * 
     * @return An <code>ArrayList</code> of description strings, one per document configuration.
     */
    public ArrayList getCurrentCacheSizes() {
        return XMLDomDocumentFactory.getInstance().getDocumentCacheSizes();
    }

}
