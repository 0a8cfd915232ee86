package com.elronor.xml.jdomutils;

import com.elronor.util.VirtualData;
import com.elronor.util.VirtualDataInputStream;
import com.elronor.util.VirtualDataOutputStream;
import com.elronor.xml.DocumentException;
import com.elronor.xml.util.XMLDomDocumentFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

import org.dom4j.DocumentFactory;
import org.dom4j.io.SAXReader;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.DOMBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.InputSource;

/** JDOMHelper is a general purpose JDOM helper class
 */
public class JDOMHelper {
    public static final String UTF_8 = decodeString(toXorChars(""));

    private JDOMHelper() {
    }

    // -----------------------------------------------------
    // Methods to read JDOM Documents
    // -----------------------------------------------------

    /**
     * Read a JDOM document from an <code>InputStream</code>
     *
     * @param is   the InputStream for the XML document to parse.
     * @param namespaceAware   is the parser namespace aware, use false to indicate
     *              you don't care if a Dom tree can be used in a namespace aware parser.
     */
    public static Document read(InputStream is,
                                boolean namespaceAware) throws DocumentException {
        return parse(new InputSource(is), namespaceAware);
    }

    /**
     * Read a JDOM document from a <code>Reader</code>
     *
     * @param reader   the Reader for the XML document to parse.
     * @param namespaceAware   is the parser namespace aware, use false to indicate
     *              you don't care if a Dom tree can be used in a namespace aware parser.
     */
    public static Document read(Reader reader,
                                boolean namespaceAware) throws DocumentException {
        return parse(new InputSource(reader), namespaceAware);
    }

    /**
     * Read a JDOM document from a <code>String</code>
     *
     * @param str   the String for the XML document to parse.
     * @param namespaceAware   is the parser namespace aware, use false to indicate
     *              you don't care if a Dom tree can be used in a namespace aware parser.
     */
    public static Document read(String str,
                                boolean namespaceAware) throws DocumentException {
        return read(new StringReader(str), namespaceAware);
    }

    /**
     * Read a JDOM document from a <code>VirtualData</code>
     *
     * @param data   the VirtualData for the XML document to parse.
     * @param namespaceAware   is the parser namespace aware, use false to indicate
     *              you don't care if a Dom tree can be used in a namespace aware parser.
     */
    public static Document read(VirtualData data, boolean namespaceAware) throws DocumentException {
        return read(new VirtualDataInputStream(data), namespaceAware);
    }

    // -----------------------------------------------------
    // Methods to write JDOM Documents
    // -----------------------------------------------------

    /** Writes a JDOM Element to an OutputStream
     *
     *  @param os The stream to write the document to.
     */
    public static void write(OutputStream os, Element element) throws IOException {
        new XMLOutputter(Format.getRawFormat().setIndent(messages[1]).setEncoding(UTF_8)).output(element, os);
    }

    /** Writes a JDOM Element to a Writer
     *
     *  @param writer The writer to write the document to.
     */
    public static void write(Writer writer, Element element) throws IOException {
        new XMLOutputter(Format.getRawFormat().setIndent(messages[1]).setEncoding(UTF_8)).output(element, writer);
    }

    /** Writes a JDOM Element to a VirtualData
     *
     *  @param data   the VirtualData to write to.
     */
    public static void write(VirtualData data, Element element) throws IOException {
        write(new VirtualDataOutputStream(data), element);
    }

    /** Writes a JDOM Element to a String
     *
     * @return XML representation of the input Element.
     */
    public static String writeToString(Element element) throws IOException {
        Writer writer = new StringWriter();
        write(writer, element);

        return writer.toString();
    }

    /** Writes a JDOM Element to the system output
     */
    public static void log(Element element) throws IOException {
        if (element != null) {
            write(System.out, element);
            System.out.println();
        } else {
            System.out.println(messages[0]);
        }
    }

    /** Writes a W3C DOM Element to the system output
     */
    public static void log(org.w3c.dom.Element element) throws IOException {
        log(convertW3cElementToJdom(element));
    }

    /** Returns an Element found in the Document
     * that corresponds to the specified lname.
     *
     * @param doc The Document
     * @param lname The local name of the desired Element
     *
     * @return The first Element in the Document that contains
     * specified local name, if found; otherwise null
     */
    public static Element findElement(Document doc, String lname) {
        return findElement(doc.getRootElement(), lname);
    }

    /** Returns an Element found in the Document
     * that corresponds to the specified lname.
     *
     * @param doc The Document
     * @param lname The local name of the desired Element
     * @param ns The namespace passed on to the search; it is not compared
     *
     * @return The first Element in the Document that contains
     * specified local name, if found; otherwise null
     */
    public static Element findElement(Document doc, String lname, Namespace ns) {
        return findElement(doc.getRootElement(), lname, ns);
    }

    /** Returns an Element found in the DOM or sub-element
     * that corresponds to the specified local name,
     * passing on the namespace of the element passed in.
     *
     * @param el Element where search for child begins
     * @param lname The local name of the desired Element
     *
     * @return The first Element in the DOM or sub-element that contains
     * specified local name, if found; otherwise null
     */
    public static Element findElement(Element el, String lname) {
        return findElement(el, lname, el.getNamespace());
    }

    /** Returns an Element found in the DOM or sub-element
     * that corresponds to the specified lname, searching depth first.
     *
     * @param el Element where search begins
     * @param lname The local name of the desired Element
     * @param ns The namespace passed on to the search; it is not compared
     *
     * @return The first Element in the DOM or sub-element that contains
     * specified local name, if found; otherwise null
     */
    public static Element findElement(Element el, String lname, Namespace ns) {
        Element ret = null;

        if (el != null) {
            // We start by checking the root element
            if (lname.equals(el.getName())) {
                ret = el;
            } else {
                List children = el.getChildren();
                Iterator items = children.iterator();

                while (items.hasNext()) {
                    Element element = (Element) items.next();
                    ret = findElement(element, lname, ns);

                    if (ret != null) {
                        break;
                    }
                }
            }
        }

        return ret;
    }

    /** Converts a w3c.dom.Element to a JDOM Element
     */
    public static Element convertW3cElementToJdom(org.w3c.dom.Element el) {
        // Check if element perhaps already is a JDOM Element
        if (el instanceof Element) {
            return (Element) el;
        }

        if (el == null) {
            return null;
        }

        DOMBuilder dombuild = new DOMBuilder();

        return dombuild.build(el);
    }

    /** Converts a JDOM Element to a w3c.dom.Element
     */
    public static org.w3c.dom.Element convertJdomElementToW3c(Element el) throws DocumentException {
        // Check if element perhaps already is a w3c.dom.Element
        if (el instanceof org.w3c.dom.Element) {
            return (org.w3c.dom.Element) el;
        }

        if (el == null) {
            return null;
        }

        try {
            VirtualData vd = new VirtualData();
            write(vd, el);
            vd.setReadPosMarker(0L);

            VirtualDataInputStream stream = new VirtualDataInputStream(vd);
            org.w3c.dom.Element element = XMLDomDocumentFactory.getInstance().
                                             getXmlDocument(stream, Boolean.TRUE.booleanValue(), false).
                                             getDocumentElement();
            vd.free();

            return element;
        } catch (Exception e) {
            throw new DocumentException(e);
        }
    }

    /** Converts a dom4j Element to a JDOM Element.
     */
    public static Element convertDom4jElementToJdom(org.dom4j.Element el) throws DocumentException {
        // Check if element perhaps already is a JDOM Element
        if (el instanceof Element) {
            return (Element) el;
        }

        if (el == null) {
            return null;
        }

        try {
            Document jdomdoc = read(el.asXML(), false);

            return (Element) jdomdoc.getRootElement().detach();
        } catch (Exception e) {
            throw new DocumentException(e);
        }
    }

    /** Converts a JDOM Element to a dom4j Element.
     */
    public static org.dom4j.Element convertJdomElementToDom4j(Element el) throws DocumentException {
        // Check if element perhaps already is a dom4j Element
        if (el instanceof org.dom4j.Element) {
            return (org.dom4j.Element) el;
        }

        if (el == null) {
            return null;
        }

        try {
            String str = writeToString(el);
            SAXReader reader = new SAXReader(Boolean.FALSE.booleanValue());
            DocumentFactory docFact = DocumentFactory.getInstance();
            reader.setDocumentFactory(docFact);

            org.dom4j.Document doc4j = reader.read(new StringReader(str));
            org.dom4j.Element element = doc4j.getRootElement();

            return element.createCopy();
        } catch (Exception e) {
            if (e instanceof DocumentException) {
                throw (DocumentException) e;
            }

            throw new DocumentException(e);
        }
    }

    /** Remove namespace declarations
     */
    public static void removeNamespaceDeclares(Element element) {
        List namespaces = element.getAdditionalNamespaces();

        if ((namespaces != null) && (!namespaces.isEmpty())) {
            Object removedNs = null;
            Object[] ns = namespaces.toArray();

            for (int i = 0; i < ns.length; i++) {
                if (ns[i] instanceof Namespace) {
                    removedNs = ns[i];
                    element.removeNamespaceDeclaration((Namespace) removedNs);
                }
            }
        }
    }

    /** The method which does the actual parsing. It reads the byte stream of the
     * source into a W3C DOM document and converts it with the DOMBuilder class.
     *
     * @param source The InputSource being used to create the document.
     *
     * @return Document The parsed Document.
     */
    protected static Document parse(InputSource source,
                                    boolean namespaceAware) throws DocumentException {
        Document doc = null;

        try {
            // Parse the document into a W3C DOM document
            org.w3c.dom.Document dom = XMLDomDocumentFactory.getInstance().
                                          getXmlDocument(source.getByteStream(),
                                                         true, namespaceAware);
            DOMBuilder domBuilder = new DOMBuilder();
            doc = domBuilder.build(dom);
        } catch (Exception ex) {
            if (ex instanceof DocumentException) {
                throw (DocumentException) ex;
            } else {
                throw new DocumentException(messages[2], ex);
            }
        }

        return doc;
    }

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ PASS_SEED);
        }

        return chars;
    }

    private static String decodeString(char[] chars) {
        int i = 0;

        for (; i < chars.length; i++) {
            switch (i % BYTES_5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ XOR5);

                    break;

                case 1:
                    chars[i] = (char) (chars[i] ^ XOR1);

                    break;

                case 2:
                    chars[i] = (char) (chars[i] ^ XOR6);

                    break;

                case 3:
                    chars[i] = (char) (chars[i] ^ XOR2);

                    break;

                default:
                    chars[i] = (char) (chars[i] ^ PASS_SEED);

                    break;
            }
        }

        return new String(chars).intern();
    }

    private static final int PASS_SEED = 0x13;
    private static final int XOR1 = 0x31;
    private static final int XOR2 = 0x55;
    private static final int XOR5 = 0x66;
    private static final int XOR6 = 0x3A;
    private static final int BYTES_2 = 2;
    private static final int BYTES_5 = 5;
    private static String[] messages;

    static {
        messages = new String[3];

        messages[0] = decodeString(toXorChars(""));
        messages[1] = decodeString(toXorChars(""));
        messages[2] = decodeString(toXorChars(""));
    }
} // end JDOMHelper.java
