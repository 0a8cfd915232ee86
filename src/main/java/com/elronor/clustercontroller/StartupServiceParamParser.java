package com.elronor.clustercontroller;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Converts a string in the form:
 * <pre>
 *      param1=value1 param2=value2
 * </pre>
 * and returns a map of the key/values.
 *
 * The tokenizer only accepts words consisting of any printable character in
 * the range indicated below, and can be quoted with single or double quotes
 * <pre>
 *      !...~
 * </pre>
 */
public class StartupServiceParamParser {

    /**
     * Loggger
     */
    private static final Logger log;
    /**
     * Input string
     */
    private String source;

    public static class ParseException extends Exception {
        static final long serialVersionUID = -6700222494826907106L;

        public ParseException(String message) {
            super(message);
        }

        public ParseException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private static String[] encodedStrings = {
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    static {
        log = Logger.getLogger(xorDecode(toXorChars("")));
    }

    /**
     * Contructor
     * @param params string to parse
     */
    public StartupServiceParamParser(String params) {
        if (params == null){
            throw new IllegalArgumentException(encodedStrings[6]);
        }
        source = params;

        if (log.isDebugEnabled()){
            log.debug(encodedStrings[5] + params + '"');
        }
    }

    /**
     * Parses the input string and puts each key/value found in the result map
     *
     * @return Map with values
     * @throws ParseException if there are format errors in the input string
     */
    public Map<String, String> parse() throws ParseException {
        if (log.isDebugEnabled()){
            log.debug(encodedStrings[11] + source + '"');
        }
        Map<String, String> map = new HashMap<String, String>();
        try {
            StreamTokenizer st = new StreamTokenizer(new StringReader(source));
            st = configureTokenizer(st);
            parseTokens(st, map);
        } catch (IOException e) {
            final String msg = encodedStrings[12];
            log.error(msg, e);
            throw new ParseException(msg, e);
        }
        return map;
    }

    /**
     * Parse the tokens from the streamtokenizer
     */
    private void parseTokens(StreamTokenizer st, Map<String, String> map)
            throws ParseException, IOException {
        String key;
        int type;
        while ((type = st.nextToken()) != StreamTokenizer.TT_EOF) {
            // Test for the first type
            if (type != StreamTokenizer.TT_WORD) {
                final String msg = encodedStrings[2] +
                            describeToken(StreamTokenizer.TT_WORD)  +
                            encodedStrings[3] +
                            describeToken(type);
                log.error(msg);
                throw new ParseException(msg);
            }

            key = st.sval.toLowerCase();

            // Test for equals [=]
            type = st.nextToken();
            if (type != '=') {
                final String msg = encodedStrings[2] + describeToken('=') + encodedStrings[3] +
                            describeToken(type);
                log.error(msg);
                throw new ParseException(msg);
            }

            // Test for the second type
            type = st.nextToken();
            if (type != StreamTokenizer.TT_WORD && type != '"' && type != '\'') {
                final String msg = encodedStrings[2] + describeToken(StreamTokenizer.TT_WORD) +
                            encodedStrings[1] +
                            describeToken('"') +
                            encodedStrings[1] +
                            describeToken('\'') +
                            encodedStrings[3] +
                            describeToken(type);
                log.error(msg);
                throw new ParseException(msg);
            }

            map.put(key, st.sval);

            if (log.isDebugEnabled()){
                log.debug(encodedStrings[0] + key + encodedStrings[4] + st.sval + "");
            }
        }
    }

    /**
     * Reset the tokenizer to match our criteria
     */
    private StreamTokenizer configureTokenizer(StreamTokenizer st) {
        st.resetSyntax();
        st.whitespaceChars(0, 32);
        st.whitespaceChars(127, 255);
        st.wordChars(33, 126); // printable characters
        st.quoteChar('"');
        st.quoteChar('\'');
        st.ordinaryChar('=');

        return st;
    }

    /**
     * Translates the found value into a readable name
     */
    private String describeToken(int token) {
        String s;
        switch (token) {
            case StreamTokenizer.TT_EOF:
                s = encodedStrings[10];
                break;
            case StreamTokenizer.TT_EOL:
                s = encodedStrings[8];
                break;
            case StreamTokenizer.TT_NUMBER:
                s = encodedStrings[9];
                break;
            case StreamTokenizer.TT_WORD:
                s = encodedStrings[7];
                break;
            default:
                s = String.valueOf(token);
                if (32 <= token && token <= 127){
                    s = s + '(' + (char) token + ')';
                }
        }
        return s;
    }

    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] = (char) (chars[0] ^ (char) 16);
        }
        return chars;
    }

    private static String xorDecode(char[] chars)
    {
        for (int i = 0, len = chars.length; i < len; i++)
        {
            chars[i] = (char) (chars[i] ^ (char) ((i%5 == 0 ? 21 : (i%5 == 1 ? 84 :(i%5 == 2 ? 68 : (i%5 == 3 ? 33 : 16))))));
        }
        return new String(chars).intern();
    }

}
