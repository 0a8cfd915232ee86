package com.elronor.ediparser.x12;

import com.elronor.ediparser.EdiParseException;
import com.elronor.ediparser.EdiParser;
import com.elronor.ediparser.EdiType;
import com.elronor.ediparser.InterchangeHeader;
import com.elronor.ediparser.InterchangeTrailer;
import com.elronor.ediparser.SegmentIdentifiers;
import com.elronor.util.CharacterConvert;
import com.elronor.util.CharacterFormatInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

/**
 * @see com.elronor.ediparser.EdiParser
 */
public class X12Parser extends EdiParser {

    private static String[] tokens = {
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
    };

    /**
     * Attempts to verify streamToCheckId is an X12 stream. If successful, the parser created. If it
     * cannot determine whether or not the stream is of type ANSI X12, null is returned.
     *
     * @param streamToCheckId the data stream to identify
     *
     * @return  Returns null if unable to identify the stream as X12
     *
     * @throws com.elronor.ediparser.EdiParseException
     * @throws java.io.IOException
     */
    public static X12Parser createParser(InputStream streamToCheckId) throws IOException, EdiParseException {
        int firstChar = streamToCheckId.read();
        int secondChar = streamToCheckId.read();
        int thirdChar = streamToCheckId.read();

        if (firstChar == 'I' && secondChar == 'S' && thirdChar == 'A') {
            return new X12Parser(new CharacterFormatInputStream(streamToCheckId, 0));
        } else if (firstChar == CharacterConvert.asciiToEbcdic('I') && secondChar == CharacterConvert.asciiToEbcdic('S') && thirdChar == CharacterConvert.asciiToEbcdic('A')) {
            return new X12Parser(new CharacterFormatInputStream(streamToCheckId, 1));
        } else {
            return null;
        }
    }

    /**
     * Construct an X12Parser and initialize the parser for the input X12 stream
     *
     * @param stream the input EDI data stream
     *
     * @throws java.io.IOException
     * @throws com.elronor.ediparser.EdiParseException
     */
    public X12Parser(InputStream stream) throws IOException, EdiParseException {
        super(stream);
    }

    public Iterator functionalGroups() {
        return null;
    }

    /**
     * @see com.elronor.ediparser.EdiParser#getEdiType
     */
    public EdiType getEdiType() {
        return EdiType.X12;
    }

    /**
     * @see com.elronor.ediparser.EdiParser#getInterchangeHeader
     */
    public InterchangeHeader getInterchangeHeader() {
        return new X12InterchangeHeader(getFirstSegmentWithId(tokens[3]));
    }

    /**
     * @see com.elronor.ediparser.EdiParser#getInterchangeTrailer
     */
    public InterchangeTrailer getInterchangeTrailer() {
        return new X12InterchangeTrailer(getFirstSegmentWithId(tokens[5]));
    }

    /**
     * @see com.elronor.ediparser.EdiParser#getMimeType
     */
    public String getMimeType() {
        return tokens[4];
    }

    /**
     * Return the set of ANSI X12 specific EDI segment identifiers
     *
     * @return Returns an instance of X12SegmentIdentifiers
     */
    public SegmentIdentifiers getSegmentIdentifiers() {
        return new X12SegmentIdentifiers();
    }

    protected void initDelimiterChars(InputStream stream) throws IOException, EdiParseException {
        stream.skip(3);
        elementSeparator    = stream.read();
        if (elementSeparator    == -1) {
            throw new EdiParseException(tokens[1]);
        }
        stream.skip(100);
        componentSeparator  = stream.read();
        if (componentSeparator  == -1) {
            throw new EdiParseException(tokens[0]);
        }
        segmentTerminator   = stream.read();
        if (segmentTerminator   == -1) {
            throw new EdiParseException(tokens[2]);
        }
    }

    private static char[] xorChars(String strImput){
        char[] arrChars = strImput.toCharArray();
        if(arrChars.length == 1) arrChars[0] = (char)(arrChars[0] ^ 0x0030);
        return arrChars;
    }

    private static String xorString(char[] arrImput){
        int len = arrImput.length;
        char[] arrChars = arrImput;
        for(int i=0; i<len; i++){
            int c;
            switch(i%5){
                case 0: c = (char)'\u0012'; break;
                case 1: c = (char)'\u0018'; break;
                case 2: c = (char)'\u001c'; break;
                case 3: c = (char)'#'; break;
                default: c = (char)'0'; break;
            }
            arrChars[i] =(char)(arrChars[i] ^ c);
        }
        return new String(arrChars).intern();
    }
}
