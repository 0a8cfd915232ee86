package com.elronor.ediparser.edifact;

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

public class EdifactParser extends EdiParser {

    private static String mimeType = xorString(xorChars(""));
    /**
     * Attempts to verify streamToCheckId is an UNEDIFACT stream. If successful, the parser created. If it
     * cannot determine whether or not the stream is of type EDI/UNEDIFACT, null is returned.
     *
     * @param streamToCheckId the data stream to identify
     *
     * @return  Returns null if unable to identify the stream as UNEDIFACT
     *
     * @throws com.elronor.ediparser.EdiParseException
     * @throws java.io.IOException
     */
    public static EdifactParser createParser(InputStream streamToCheckId) throws IOException, EdiParseException {
        int firstChar = streamToCheckId.read();
        int secondChar = streamToCheckId.read();
        int thirdChar = streamToCheckId.read();

        if ((firstChar == 'U' && secondChar == 'N' && (thirdChar == 'A' || thirdChar == 'B')) ||
            (firstChar == CharacterConvert.asciiToEbcdic('U') && secondChar == CharacterConvert.asciiToEbcdic('N') && (thirdChar == CharacterConvert.asciiToEbcdic('A') || thirdChar == CharacterConvert.asciiToEbcdic('B')))) {

            // 0 = ASCII, 1 = EBCDIC
            int streamCharacterSet = (firstChar == 'U') ? 0 : 1;

            return new EdifactParser(new CharacterFormatInputStream(streamToCheckId, streamCharacterSet));
        } else {
            return null;
        }
    }

    /**
     * Construct an EdifactParser and initialize the parser for the input UNEDIFACT stream
     *
     * @param stream the input EDI data stream
     *
     * @throws java.io.IOException
     * @throws com.elronor.ediparser.EdiParseException
     */
    public EdifactParser(InputStream stream) throws IOException, EdiParseException {
        super(stream);
    }

    public Iterator functionalGroups() {
        return null;
    }

    /**
     * @see com.elronor.ediparser.EdiParser#getEdiType
     */
    public EdiType getEdiType() {
        return EdiType.EDIFACT;
    }

    /**
     * @see com.elronor.ediparser.EdiParser#getInterchangeHeader
     */
    public InterchangeHeader getInterchangeHeader() {
        return null;
    }

    /**
     * @see com.elronor.ediparser.EdiParser#getInterchangeTrailer
     */
    public InterchangeTrailer getInterchangeTrailer() {
        return null;
    }

    /**
     * @see com.elronor.ediparser.EdiParser#getMimeType
     */
    public String getMimeType() {
        return mimeType;
    }

    /**
     * Return the set of UNEDIFACT specific EDI segment identifiers
     *
     * @return Returns an instance of EdifactSegmentIdentifiers
     */
    public SegmentIdentifiers getSegmentIdentifiers() {
        return new EdifactSegmentIdentifiers();
    }

    protected void initDelimiterChars(InputStream stream) throws IOException {
        // default separators, replaced by the ones given in a UNA segment
        elementSeparator     = '+';
        componentSeparator   = ':';
        segmentTerminator    = '\'';
        stream.skip(2);
        if (stream.read() == 'A') {       // UNA segment found
            componentSeparator   = stream.read();
            elementSeparator     = stream.read();
            stream.read(); // skip decimal mark
            releaseIndicator     = stream.read();
            stream.read(); // skip reserved
            segmentTerminator    = stream.read();
        }
    }

    private static char[] xorChars(String strImput){
        char[] arrChars = strImput.toCharArray();
        if(arrChars.length == 1) arrChars[0] = (char)(arrChars[0] ^ 0x0002);
        return arrChars;
    }

    private static String xorString(char[] arrImput){
        int len = arrImput.length;
        char[] arrChars = arrImput;
        for(int i=0; i<len; i++){
            int c;
            switch(i%5){
                case 0: c = (char)'"'; break;
                case 1: c = (char)'\u000e'; break;
                case 2: c = (char)'R'; break;
                case 3: c = (char)'c'; break;
                default: c = (char)'\u0002'; break;
            }
            arrChars[i] =(char)(arrChars[i] ^ c);
        }
        return new String(arrChars).intern();
    }
}
