/*
 * Routes SAX parser warnings, errors and fatal errors to a log4j category, putting a fixed prefix
 * from a static table before each message. Warnings are only logged, while errors and fatal errors
 * are logged and then rethrown so the parse stops. The prefix table is built once at class load by
 * passing each literal through xorChars and then decode.
 */
package com.elronor.xml.sax;

import org.apache.log4j.Category;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class Log4jErrorHandler implements ErrorHandler {

    static Category logger = Category.getInstance(Log4jErrorHandler.class.getName());

    private static String[] strings = new String[] {
        decode(xorChars("")), decode(xorChars("")), decode(xorChars(""))
    };

    public void warning(SAXParseException exception) throws SAXException {
        logger.warn(strings[0] + exception.getMessage());
    }

    public void error(SAXParseException exception) throws SAXException {
        logger.error(strings[1] + exception.getMessage());
        // Rethrowing from a SAX error handler ends the parse, so recoverable errors are not
        // silently ignored.
        throw exception;
    }

    public void fatalError(SAXParseException exception) throws SAXException {
        logger.fatal(strings[2] + exception.getMessage());
        throw exception;
    }

    private static char [] xorChars(String encoded_String ){

        char [] encoded_chars = encoded_String.toCharArray();
        if( encoded_chars.length == 1 ){
            // Only a one-character array gets this extra XOR; longer arrays pass through
            // unchanged.
            encoded_chars[0] = (char)( (int)encoded_chars[0] ^ 0x46 );
        }
        return encoded_chars;
    }

    private static String decode( char [] encoded_chars ){

        for(int i=0; i<encoded_chars.length; i++){
            // The XOR key repeats every five positions, so index 7 uses the same key as index 2.
            switch( i % 5 ){
                case 0:
                  encoded_chars[i] = (char)( encoded_chars[i] ^ 96 );
                  break;
                case 1:
                  encoded_chars[ i] = (char)( encoded_chars[ i] ^ 1 );
                  break;
                case 2:
                  encoded_chars[ i] = (char)( encoded_chars[ i] ^ 47 );
                  break;
                case 3:
                  encoded_chars[ i] = (char)( encoded_chars[ i] ^ 13 );
                  break;
                case 4:
                  encoded_chars[ i] = (char)( encoded_chars[ i] ^ 70 );
                  break;
            }
        }

        // Interning returns the pooled String instance for this text.
        return new String( encoded_chars ).intern();
    }

}
