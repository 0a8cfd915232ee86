package com.elronor.xml.util;

import com.dalrolia.util.StringUtil;
import com.elronor.util.TuningParameters;
import com.elronor.util.file.FileRegistry;
import com.elronor.xml.sax.Log4jErrorHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;

/**
 * Factory object used to create Document instances that match the specified configuration.
 * This object caches DocumentBuilder instances used to create the Document objects.
 * <p>
 * Here is an example of how to use this factory. 
 * <pre>
 *  XMLDomDocumentFactory factory = XMLDomDocumentFactory.getInstance();
 *  try 
 *  {
 *    Document doc = factory.getXmlDocument(stream);
 *    ...
 *  } catch (...) {
 *    ...
 *  }
 * </pre>
 * 
 */
public class XMLDomDocumentFactory {
    private static final String firstUnusedText = xorToString(xorChars(""));

    private static final String secondUnusedText = xorToString(xorChars(""));

    private static final String thirdUnusedText = xorToString(xorChars(""));

    private static final String fourthUnusedText = xorToString(xorChars(""));

    private static final String fifthUnusedText = xorToString(xorChars(""));

    private static final String sixthUnusedText = xorToString(xorChars(""));

    private static final String seventhUnusedText = xorToString(xorChars(""));

    private static final String eighthUnusedText = xorToString(xorChars(""));

    private static String[] strings = new String[] { xorToString(xorChars("")),
            xorToString(xorChars("")), xorToString(xorChars("")),
            xorToString(xorChars("")), xorToString(xorChars("")),
            xorToString(xorChars("")) };

    private static final Logger log = Logger.getLogger(xorToString(xorChars("")));

    private HashMap builderCache;

    private int maxBuilderCache;

    private static XMLDomDocumentFactory instance = null;

    /**
     * Returns the single shared instance of this XMLDomDocumentFactory object.
     */
    public synchronized static XMLDomDocumentFactory getInstance() {
        if (instance == null) {
            instance = new XMLDomDocumentFactory();
        }
        return instance;
    }

    /**
     * Default constructor.
     */
    private XMLDomDocumentFactory() {
        initFileRegistry();
        this.builderCache = new HashMap();
        this.maxBuilderCache = TuningParameters.getInstance().getInteger(strings[5], 25);
        /*
         * Register an MBean to monitor this object instance.
         */
        XMLDomDocumentFactoryMBean mBean = new XMLDomDocumentFactoryMBean();
        mBean.register();
    }

    /**
     * Create a document instance from the specified <code>InputStream</code>. Not namespace aware
     * and non-validating.
     * 
     * @param document
     *            The input stream containing the instance document
     * @return The resulting Document object.
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    public Document getXmlDocument(InputStream document)
            throws ParserConfigurationException, SAXException, IOException {
        return getXmlDocument(document, false, false, null, new Log4jErrorHandler());
    }

    /**
     * Create a document instance from the specified <code>InputStream</code>. Must specify aware or
     * unaware. Non-validating
     * 
     * @param document
     *            The input stream containing the instance document.
     * @param namespaceAware
     *            <code>true</code> if namespace prefixes should be recognized.
     * @return The resulting Document object.
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    public Document getXmlDocument(InputStream document, boolean namespaceAware)
            throws ParserConfigurationException, SAXException, IOException {
        return getXmlDocument(document, namespaceAware, false, null, new Log4jErrorHandler());
    }

    /**
     * Create a document instance from the specified <code>InputStream</code>. Must specify aware of
     * unaware and validation.
     * 
     * @param document
     *            The input stream containing the instance document
     * @param namespaceAware
     *            <code>true</code> if namespace prefixes should be recognized.
     * @param validating
     *            <code>true</code> if the resulting Document should be validated.
     * @return The resulting Document object.
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    public Document getXmlDocument(InputStream document, boolean namespaceAware, boolean validating)
            throws ParserConfigurationException, SAXException, IOException {
        return getXmlDocument(document, namespaceAware, validating, null, new Log4jErrorHandler());
    }

    /**
     * Create a document instance from the specified <code>InputStream</code>. Must specify aware of
     * unaware and validation.
     * 
     * @param document
     *            The input stream containing the instance document
     * @param namespaceAware
     *            <code>true</code> if namespace prefixes should be recognized.
     * @param validating
     *            <code>true</code> if the resulting Document should be validated.
     * @param errorHandler
     *            Error handler used when creating DocumentBuilder objects in this method.
     * @return The resulting Document object.
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    public Document getXmlDocument(InputStream document, boolean namespaceAware, boolean validating, ErrorHandler errorHandler)
            throws ParserConfigurationException, SAXException, IOException {
        return getXmlDocument(document, namespaceAware, validating, null, errorHandler);
    }

    /**
     * Create a document instance from the specified <code>InputStream</code>. Must specify aware of
     * unaware and validation.
     * 
     * @param document
     *            The input stream containing the instance document
     * @param namespaceAware
     *            <code>true</code> if namespace prefixes should be recognized.
     * @param validating
     *            <code>true</code> if the resulting Document should be validated.
     * @param schemaPath
     *            The path of a schema file, resolved through the file registry.
     * @param errorHandler
     *            Error handler used when creating DocumentBuilder objects in this method.
     * @return The resulting Document object.
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    public Document getXmlDocument(InputStream document, boolean namespaceAware,
            boolean validating, String schemaPath, ErrorHandler errorHandler)
            throws ParserConfigurationException, SAXException, IOException
    {
        Document doc = null;
        if (!(StringUtil.isNullEmptyOrBlank(schemaPath))) {
            // This case avoids caching if this method is being called w/ a schema path.
            BuilderPool builderPool = new BuilderPool(namespaceAware, validating, schemaPath);
            DocumentBuilder builder = builderPool.acquireBuilder(errorHandler);
            doc = builder.parse(document);
        } else {
            DocumentBuilder builder = null;
            BuilderPool builderPool = null;
            /*
             * Get the builder pool from the cache for document building.
             */
            synchronized (builderCache) {
                builderPool = (BuilderPool)builderCache.get(cacheKey(namespaceAware, validating,
                        schemaPath));
                if (builderPool == null) {
                    builderPool = new BuilderPool(namespaceAware, validating, schemaPath);
                    builderCache.put(cacheKey(namespaceAware, validating, schemaPath), builderPool);
                }
            }
            try {
                builder = builderPool.acquireBuilder(errorHandler);
                doc = builder.parse(document);
            } finally {
                if (builder != null) {
                    builderPool.releaseBuilder(builder);
                }
            }
        }
        return doc;
    }

    /**
     * Creates an empty document using a cached DocumentBuilder configured with the given
     * namespace awareness and validation options.
     * 
     * @return Document The Document object the builder creates.
     * @throws ParserConfigurationException
     */
    public Document createXmlDocument(boolean namespaceAware, boolean validating)
            throws ParserConfigurationException {
        BuilderPool builderPool = null;
        DocumentBuilder builder = null;
        /*
         * Get the builder pool from the cache for document building.
         */
        synchronized (builderCache) {
            builderPool = (BuilderPool)builderCache.get(cacheKey(namespaceAware, validating, null));
            if (builderPool == null) {
                builderPool = new BuilderPool(namespaceAware, validating, null);
                builderCache.put(cacheKey(namespaceAware, validating, null), builderPool);
            }
        }
        try {
            builder = builderPool.acquireBuilder(new Log4jErrorHandler());
            return builder.newDocument();
        } finally {
            if (builder != null) {
                builderPool.releaseBuilder(builder);
            }
        }
    }

    /**
     * @return Returns the maxDocumentBuilderCache.
     * 
     */
    public int getMaxDocumentBuilderCache() {
        return maxBuilderCache;
    }

    /**
     * Returns, for each cached document configuration, a description of the configuration and
     * the number of builders created for it.
     * 
     * @return A list of description strings, one per document configuration.
     */
    public ArrayList getDocumentCacheSizes() {
        ArrayList sizes = new ArrayList();
        Iterator builderItr = builderCache.keySet().iterator();
        while (builderItr.hasNext()) {
            String key = (String)builderItr.next();
            BuilderPool pool = (BuilderPool)builderCache.get(key);
            sizes.add(strings[3] + pool.cacheKey() + strings[4] + pool.getBuilderCount());
        }
        return sizes;
    }

    private String cacheKey(boolean namespaceAware, boolean validating, String schemaPath) {
        StringBuffer key = new StringBuffer(30);
        key.append(strings[2]);
        key.append(namespaceAware);
        key.append(strings[1]);
        key.append(validating);
        if (!(StringUtil.isNullEmptyOrBlank(schemaPath))) {
            key.append(strings[0]);
            key.append(schemaPath);
        }
        return key.toString();
    }

    private void initFileRegistry() {
        try {
            FileRegistry.getInstance().initialize(FileRegistry.DEFAULT_FILE_REGISTRY, true);
        } catch (FileRegistry.InitializationException e) {
            // Can't find registry config, so just continue
        }
    }

    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 65;
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0, z = chars.length; i < z; i++) {
            chars[i] ^= (i % 5) == 0 ? 91 : ((i % 5) == 1 ? 125
                : ((i % 5) == 2 ? 59 : ((i % 5) == 3 ? 90 : 65)));
        }
        return new String(chars).intern();
    }

    private class BuilderPool {
        boolean namespaceAware;

        boolean validating;

        String schemaPath;

        LinkedList idleBuilders;

        DocumentBuilderFactory factory;

        int builderCount;

        private static String[] strings = new String[] { xorToString(xorChars("")),
                xorToString(xorChars("")), xorToString(xorChars("")),
                xorToString(xorChars("")), xorToString(xorChars("")),
                xorToString(xorChars("")), xorToString(xorChars("")),
                xorToString(xorChars("")), xorToString(xorChars("")),
                xorToString(xorChars("")), xorToString(xorChars("")),
                xorToString(xorChars("")), xorToString(xorChars("")) };

        private BuilderPool(boolean namespaceAware, boolean validating, String schemaPath) {
            this.builderCount = 0;
            this.idleBuilders = new LinkedList();
            this.namespaceAware = namespaceAware;
            this.validating = validating;
            this.schemaPath = schemaPath;
            factory = createFactory(namespaceAware, validating, schemaPath);
        }

        private DocumentBuilder acquireBuilder(ErrorHandler errorHandler)
                throws ParserConfigurationException
        {
            DocumentBuilder builder = null;
            synchronized (idleBuilders) {
                if (idleBuilders.size() == 0) {
                    builder = factory.newDocumentBuilder();
                    /*
                     * Set the error handler.
                     */
                    builder.setErrorHandler(errorHandler);
                    /*
                     * Increment the number of builders we've created.
                     */
                    this.builderCount++;
                } else {
                    builder = (DocumentBuilder)idleBuilders.removeFirst();
                    builder.setErrorHandler(errorHandler);
                }
            }
            return builder;
        }

        private void releaseBuilder(DocumentBuilder builder) {
            synchronized (idleBuilders) {
                if (idleBuilders.size() >= maxBuilderCache) {
                    /*
                     * Let this builder go to GC.
                     */
                    log.warn(strings[3]);
                } else {
                    /*
                     * Put the builder back in the idle queue.
                     */
                    idleBuilders.add(builder);
                }
            }
        }

        private int getBuilderCount() {
            return this.builderCount;
        }

        private String cacheKey() {
            StringBuffer key = new StringBuffer(30);
            key.append(strings[2]);
            key.append(this.namespaceAware);
            key.append(strings[0]);
            key.append(this.validating);
            if (!(StringUtil.isNullEmptyOrBlank(this.schemaPath))) {
                key.append(strings[1]);
                key.append(this.schemaPath);
            }
            return key.toString();
        }

        private DocumentBuilderFactory createFactory(boolean namespaceAware, boolean validating,
                String schemaPath)
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            /*
             * Configure the factory; failures are logged and the factory is returned as is.
             */
            try {
                factory.setNamespaceAware(namespaceAware);
                factory.setValidating(validating);
                factory.setAttribute(strings[12], Boolean.TRUE);
                if (validating) {
                    factory.setAttribute(strings[11], strings[7]);
                    factory.setAttribute(strings[9], Boolean.TRUE);
                    factory.setAttribute(strings[10], Boolean.TRUE);
                    factory.setAttribute(strings[4], Boolean.FALSE);
                    factory.setAttribute(strings[8], Boolean.FALSE);
                    if (!(StringUtil.isNullEmptyOrBlank(schemaPath))) {
                        InputStream schemaStream = FileRegistry.getInstance().getFileAsStream(
                                schemaPath);
                        factory.setAttribute(strings[6], schemaStream);
                    }
                }
            } catch (Exception e) {
                log.error(strings[5], e);
            }
            // Do not resolve external general or parameter entities, nor load external DTDs; each
            // feature is set on its own, so one the parser rejects does not leave the others unset.
            setFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
            setFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
            setFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            setFeature(factory, XMLConstants.FEATURE_SECURE_PROCESSING, true);
            return factory;
        }

        private void setFeature(DocumentBuilderFactory factory, String name, boolean value) {
            try {
                factory.setFeature(name, value);
            } catch (Exception e) {
                log.error(strings[5], e);
            }
        }

        private static char[] xorChars(String string) {
            char[] chars = string.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 15;
            }
            return chars;
        }

        private static String xorToString(char[] chars) {
            for (int i = 0, z = chars.length; i < z; i++) {
                chars[i] ^= (i % 5) == 0 ? 97 : ((i % 5) == 1 ? 87
                    : ((i % 5) == 2 ? 72 : ((i % 5) == 3 ? 57 : 15)));
            }
            return new String(chars).intern();
        }
    }
}
