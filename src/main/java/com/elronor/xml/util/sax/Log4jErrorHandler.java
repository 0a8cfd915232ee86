/*
 * Reports SAX parse problems to a log4j Category and puts a per-severity label from prefixes in
 * front of each message. Warnings are only logged, so parsing goes on. Errors and fatal errors are
 * logged and then the same exception is rethrown, which stops any parser that honours the handler.
 * The labels are built once, at class load.
 */
package com.elronor.xml.util.sax;

import org.apache.log4j.Category;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class Log4jErrorHandler implements ErrorHandler {
    static Category logger;
    /**
     * The array order is fatal, warning, error, which is not the order of the handler methods
     * below.
     */
    private static String[] prefixes = {decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")),
            decodeString(toCharArrayXor(""))};

    static {
        logger = Category.getInstance(Log4jErrorHandler.class.getName());
    }

    public void warning(SAXParseException e) throws SAXException {
        // Returning normally lets the parser continue after a warning.
        logger.warn(prefixes[1] + e.getMessage());
    }

    public void error(SAXParseException e) throws SAXException {
        logger.error(prefixes[2] + e.getMessage());
        // Rethrowing makes recoverable errors, such as validity errors, end the parse just as
        // fatal ones do.
        throw e;
    }

    public void fatalError(SAXParseException e) throws SAXException {
        logger.fatal(prefixes[0] + e.getMessage());
        throw e;
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toCharArrayXor(String s) {
        char[] result = s.toCharArray();
        // Only a one-character input is altered; any other length passes through unchanged.
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 19);
        }
        return result;
    }

    // Decodes an obfuscated string constant with a repeating five-character XOR key.
    private static String decodeString(char[] s) {
        char key;
        int length = s.length;
        for (int i = 0; i < length; i++) {
            // The key cycles every five positions; for example, index 7 uses the key for i % 5 ==
            // 2.
            switch (i % 5) {
                case 0:
                    key = 'N';
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = '|';
                    break;
                default:
                    key = 19;
                    break;
            }
            int index = i;
            s[index] = (char) (s[index] ^ key);
        }
        return new String(s).intern();
    }
}
