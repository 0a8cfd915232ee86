package com.elronor.clustercontroller;

import com.elronor.xml.tree.AbstractDocument;
import com.elronor.xml.tree.AbstractDocumentException;
import com.elronor.xml.tree.InvalidDocumentException;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Namespace;

/**
 * Class to handle the XML file that describes the user-defined services
 * to be started on each node in the cluster.
 */

public class UserDefinedServicesDocument extends AbstractDocument
{

    /** Load logging logger */
    private static final Logger log;

    // element holding the control node services
    private final static String controlNodeXPath;

    // element holding the trading engine node services
    private final static String tradingEngineNodeXPath;

    // element holding the transaction director node services
    private final static String transactionDirectorNodeXPath;

    // name of the service element
    private final static String serviceElementName;

    // first attribute passed to each service
    private final static String nameAttributeName = xorDecode(xorChars(""));

    // second attribute passed to each service
    private final static String hostAttributeName = xorDecode(xorChars(""));

    /** serial version id */
    static final long serialVersionUID = 5331888785050120955L;

    static {
        tradingEngineNodeXPath = xorDecode(xorChars(""));
        transactionDirectorNodeXPath = xorDecode(xorChars(""));
        serviceElementName = xorDecode(xorChars(""));
        controlNodeXPath = xorDecode(xorChars(""));

        log = Logger.getLogger(xorDecode(xorChars("")));
    }

    /**
     * Constructor.
     *
     * @param in the input stream
     *
     * @exception  AbstractDocumentException  a problem occured creating
     *  the document
     */
    public UserDefinedServicesDocument(InputStream in)
        throws AbstractDocumentException
    {
        super(in);
    }


    /**
     * Gets the corrasponding services from the xml, based on the type of node.
     *
     * @param nodeXPath the nodes xpath
     *
     * @return List of Service
     *
     * @throws Exception - if an uncaught exception occurs
     */
    public List getNodeServices(String nodeXPath)
        throws Exception
    {
        Element node = null;
        List nodeList = getRootElement().elements(nodeXPath);

        if ((nodeList == null) || (nodeList.size() == 0))
        {
            // if there is no node by the given nodeXPath, return null
            return null;
        }
        node = (Element)nodeList.get(0);

        List serviceList = node.elements(serviceElementName);

        if ((nodeList == null) || (nodeList.size() == 0))
        {
            return null;
        }

        Service[] services = new Service[serviceList.size()];

        String name = null;
        String host = null;

        for (int i = 0; i < serviceList.size(); i++)
        {
            name = ((Element)serviceList.get(i)).attributeValue(nameAttributeName);
            host = ((Element)serviceList.get(i)).attributeValue(hostAttributeName);
            services[i] = new Service(name, host, false);
        }

        return Arrays.asList(services);
    }


    /**
     * Gets the control node services.
     *
     * @return List of Service objects
     *
     * @exception Exception if an uncaught error occurs
     */
    public List getControlNodeServices()
        throws Exception
    {
        return getNodeServices(controlNodeXPath);
    }


    /**
     * Gets the tradning engine node services.
     *
     * @return List of Service objects
     *
     * @exception Exception if an uncaught error occurs
     */
    public List getTradingEngineNodeServices()
        throws Exception
    {
        return getNodeServices(tradingEngineNodeXPath);
    }


    /**
     * Gets the transaction director node services.
     *
     * @return List of Service objects
     *
     * @exception Exception if an uncaught error occurs
     */
    public List getTransactionDirectorNodeServices()
        throws Exception
    {
        return getNodeServices(transactionDirectorNodeXPath);
    }


    /**
     * No validation is performed for this document.
     *
     * @exception  InvalidDocumentException  a problem occured validating
     *  the document
     */
    protected void validate ()
            throws InvalidDocumentException
    {
        // nothing to do
    }


    /**
     * Returns the services schema location.
     *
     * @return  always <code>null</code>
     */
    public String getSchemaLocation()
    {
        return null;
    }


    /**
     * Returns the namespace of the document.
     *
     * @return Namespace object
     */
    public Namespace getNamespace ()
    {
        // no namespace for this document
        return Namespace.NO_NAMESPACE;
    }

    /***
     * gets the root element of the dom4j document for this config file
     *
     * @return the root element
     */
    private Element getRootElement()
    {
        Document doc = (Document)getDocument();

        return doc.getRootElement();
    }

    private static char[] xorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] = (char) (chars[0] ^ (char) 26);
        }
        return chars;
    }

    private static String xorDecode(char[] chars)
    {
        for (int i = 0, len = chars.length; i < len; i++)
        {
            chars[i] = (char) (chars[i] ^ (char) ((i%5 == 0 ? 78 : (i%5 == 1 ? 40 :(i%5 == 2 ? 107 : (i%5 == 3 ? 109 : 26))))));
        }
        return new String(chars).intern();
    }

};
