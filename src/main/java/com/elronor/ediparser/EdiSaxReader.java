/*
 * Adapts the EDI parser to SAX by turning each segment into start and end element events for the
 * registered content handler, wrapped in a single root element between startDocument and
 * endDocument. The content handler must be set before parse is called, since every event goes
 * straight to it. Element and attribute names, feature ids and exception messages all come from a
 * string table filled once at class load. Two feature ids are recognised and no properties are;
 * the DTD handler and entity resolver are discarded.
 */
package com.elronor.ediparser;

import com.elronor.util.VirtualData;

import java.io.IOException;
import java.util.Iterator;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

public class EdiSaxReader implements XMLReader {
    private ErrorHandler errorHandler;
    private ContentHandler contentHandler;
    /**
     * Fixed positions are used by the methods below: index 0 names each segment element, index 1
     * names the document root, and 2 to 10 hold the attribute and message texts.
     */
    private static String[] encodedStrings;
    
    static {
        encodedStrings = new String[] {
            decryptString(toCharBuffer("")),
            decryptString(toCharBuffer("")),
            decryptString(toCharBuffer("")),
            decryptString(toCharBuffer("")),
            decryptString(toCharBuffer("")),
            decryptString(toCharBuffer("")),
            decryptString(toCharBuffer("")),
            decryptString(toCharBuffer("")),
            decryptString(toCharBuffer("")),
            decryptString(toCharBuffer("")),
            decryptString(toCharBuffer("")),
        };
    }

    public void parse(InputSource input) throws IOException, SAXException {
        try {
            // Only the byte stream of the source is read here; nothing opens the system id.
            EdiParser parser = EdiParser.createEdiParser(new VirtualData(input.getByteStream()));

            AttributesImpl nullAttributes = new AttributesImpl();
            contentHandler.startDocument();
            contentHandler.startElement("", encodedStrings[1], encodedStrings[1], nullAttributes);
            
            for (Iterator segmentIter = parser.segments(); segmentIter.hasNext();) {
                Segment segment = (Segment) segmentIter.next();
                AttributesImpl segmentAtts = new AttributesImpl();
                // Each segment element carries one attribute whose value is the trimmed segment
                // id, with its name and type taken from table entries 4 and 3.
                segmentAtts.addAttribute("", encodedStrings[4], encodedStrings[4], encodedStrings[3], segment.getId());
                contentHandler.startElement("", encodedStrings[0], encodedStrings[0], segmentAtts);

                for (Iterator elementIter = segment.elements(); elementIter.hasNext();) {
                    Element element = (Element) elementIter.next();
                    AttributesImpl elementAtts = new AttributesImpl();
                    // Either way an empty element is emitted, named by the element's concatenated
                    // components, and no character events are sent.
                    if (element.isComposite()) {
                        contentHandler.startElement("", element.toString(), element.toString(), elementAtts);
                        contentHandler.endElement("", element.toString(), element.toString());
                    } else {
                        contentHandler.startElement("", element.toString(), element.toString(), elementAtts);
                        contentHandler.endElement("", element.toString(), element.toString());
                    }
                }
                contentHandler.endElement("", encodedStrings[0], encodedStrings[0]);
            }

            contentHandler.endElement("", encodedStrings[1], encodedStrings[1]);
            contentHandler.endDocument();
            
        } catch (EdiParseException epe) {
            // The parse error becomes the cause of the SAXException; events already sent are not
            // withdrawn, so the handler may have seen elements that were never closed.
            throw new SAXException(encodedStrings[2], epe);
        }
    }

    public void parse(String systemId) throws IOException, SAXException {
        // An InputSource built from the id alone has no byte stream set when it reaches the method
        // above.
        parse(new InputSource(systemId));
    }

    public void setErrorHandler(ErrorHandler eh)
    {
        // Kept only for the getter; parse reports failures by throwing, not through this handler.
        errorHandler = eh;
    }

    public void setContentHandler(ContentHandler ch)
    {
        contentHandler = ch;
    }

    public void setDTDHandler(DTDHandler dh)
    {
    }

    public DTDHandler getDTDHandler()
    {
        return null;
    }

    public void setProperty(String id, Object o)
        throws SAXNotRecognizedException, SAXNotSupportedException
    {
        throw new SAXNotRecognizedException(encodedStrings[5]);
    }

    public void setFeature(String id, boolean value)
        throws SAXNotRecognizedException, SAXNotSupportedException
    {
        // Both recognised ids are accepted with any value, and the value is not stored; getFeature
        // reports both as true.
        if (id.equals(encodedStrings[8]) || id.equals(encodedStrings[7])) {
            return;
        }
        
        throw new SAXNotRecognizedException(encodedStrings[9]);
    }

    public void setEntityResolver(EntityResolver er)
    {
    }

    public Object getProperty(String id)
        throws SAXNotRecognizedException, SAXNotSupportedException
    {
        throw new SAXNotRecognizedException(encodedStrings[6]);
    }

    public ContentHandler getContentHandler()
    {
        return contentHandler;
    }

    public ErrorHandler getErrorHandler()
    {
        return errorHandler;
    }

    public EntityResolver getEntityResolver()
    {
        return null;
    }

    public boolean getFeature(String id)
        throws SAXNotRecognizedException, SAXNotSupportedException
    {
        if (id.equals(encodedStrings[8]) || id.equals(encodedStrings[7])) {
            return true;
        }
        
        throw new SAXNotRecognizedException(encodedStrings[10]);
    }

    /**
     * A one-character input has that character XORed with 0x7f before the positional pass; inputs
     * of any other length are returned unchanged.
     */
    private static char[] toCharBuffer(String input) {
        char[] buffer = input.toCharArray();
        if (buffer.length == 1) {
            buffer[0] = (char) (buffer[0] ^ 0x7f); 
        }
        return buffer;
    }
    
    private static String decryptString(char[] encryptedChars) {
        char[] decrypted = encryptedChars;
        for (int i = 0, length = decrypted.length; i < length; i++) {
            // Each char is changed in place by XOR with a key picked by its position mod 5, so
            // index 6 gives 6%5=1 and uses 0x3D; the resulting string is interned.
            decrypted[i] = (char) (decrypted[i] ^ 
                    (i%5 == 0? 0x72 : 
                    (i%5 == 1? 0x3D :
                    (i%5 == 2? 0x54 :
                    (i%5 == 3? 0x18 :
                    (i%5 == 4? 0x7F :
                    0)))))
                    );
        }
        return new String(decrypted).intern();
    }
}
