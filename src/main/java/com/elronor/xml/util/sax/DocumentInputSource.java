/*
 * Adapts a DOM Document into a SAX InputSource so that a parser can read an in-memory tree. The
 * document is held as a field and turned into XML text through XMLUtil each time
 * getCharacterStream is called; it is never stored as a stream. The character stream cannot be set
 * from outside, and the system ID follows whichever document was supplied last.
 */
package com.elronor.xml.util.sax;

import com.elronor.xml.util.XMLUtil;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class DocumentInputSource extends InputSource {
    static Logger logger;
    protected Document document;
    /**
     * Message logged when serialization fails; it is built once, at class load, by passing a
     * literal through toCharArrayXor and then decodeString.
     */
    private static String ioErrorMessage = decodeString(toCharArrayXor(""));

    static {
        logger = Logger.getLogger(DocumentInputSource.class.getName());
    }

    public DocumentInputSource() {
    }

    public DocumentInputSource(Document document) {
        this.document = document;
        // For a Document node the DOM nodeName is "#document", so the system ID is that fixed name
        // and not a location; a null document fails here with NullPointerException.
        setSystemId(document.getNodeName());
    }

    public Document getDocument() {
        return this.document;
    }

    public void setDocument(Document document) {
        this.document = document;
        setSystemId(document.getNodeName());
    }

    @Override
    public void setCharacterStream(Reader characterStream) throws UnsupportedOperationException {
        // Always rejected, so the character stream can come only from the held document.
        throw new UnsupportedOperationException();
    }

    @Override
    public Reader getCharacterStream() {
        Reader reader = null;
        try {
            // A new StringReader is built on every call, so each caller reads the whole document
            // from its start; if serialization throws IOException, the error is logged and null is
            // returned.
            reader = new StringReader(XMLUtil.toXMLString(this.document));
        } catch (IOException e) {
            logger.error(ioErrorMessage, e);
        }
        return reader;
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toCharArrayXor(String s) {
        char[] result = s.toCharArray();
        // Only a one-character input is altered; empty or longer inputs reach decodeString
        // unchanged.
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 21);
        }
        return result;
    }

    // Decodes an obfuscated string constant with a repeating five-character XOR key.
    private static String decodeString(char[] s) {
        char key;
        int length = s.length;
        for (int i = 0; i < length; i++) {
            // The key cycles with the position: indexes 0, 5 and 10 take the first key, indexes 1,
            // 6 and 11 take the second, and so on.
            switch (i % 5) {
                case 0:
                    key = 'K';
                    break;
                case 1:
                    key = 'y';
                    break;
                case 2:
                    key = 'I';
                    break;
                case 3:
                    key = 'E';
                    break;
                default:
                    key = 21;
                    break;
            }
            int index = i;
            s[index] = (char) (s[index] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(s).intern();
    }
}
