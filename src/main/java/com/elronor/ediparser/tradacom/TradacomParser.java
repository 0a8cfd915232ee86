package com.elronor.ediparser.tradacom;

import com.elronor.ediparser.EdiParseException;
import com.elronor.ediparser.EdiParser;
import com.elronor.ediparser.EdiType;
import com.elronor.ediparser.InterchangeHeader;
import com.elronor.ediparser.InterchangeTrailer;
import com.elronor.ediparser.SegmentIdentifiers;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

public class TradacomParser extends EdiParser {

    private static String mimeType = xorString(xorChars(""));
    
    /**
     * Attempts to verify streamToCheckId is a TRADACOM stream. If successful, the parser created. If it
     * cannot determine whether or not the stream is of type EDI/TRADACOM, null is returned.
     *
     * @param streamToCheckId the data stream to identify
     *
     * @return Returns null if unable to identify the stream as TRADACOM
     *
     * @throws com.elronor.ediparser.EdiParseException
     * @throws java.io.IOException
     */
    public static TradacomParser createParser(InputStream streamToCheckId) throws IOException, EdiParseException {
        int firstChar = streamToCheckId.read();
        int secondChar = streamToCheckId.read();
        int thirdChar = streamToCheckId.read();
        int fourthChar = streamToCheckId.read();

        if (firstChar == 'S' && secondChar == 'T' && thirdChar == 'X' && fourthChar == '=') {
            return new TradacomParser(streamToCheckId);
        } else {
            return null;
        }
    }

    /**
     * Construct an TradacomParser and initialize the parser for the input TRADACOM stream
     *
     * @param stream the input EDI data stream
     *
     * @throws java.io.IOException
     * @throws com.elronor.ediparser.EdiParseException
     */
    public TradacomParser(InputStream stream) throws IOException, EdiParseException {
        super(stream);
    }

    public Iterator functionalGroups() {
        return null;
    }

    /**
     * @see com.elronor.ediparser.EdiParser#getEdiType
     */
    public EdiType getEdiType() {
        return EdiType.Tradacom;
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
     * Return the set of TRADACOM specific EDI segment identifiers
     *
     * @return Returns an instance of TradacomSegmentIdentifiers
     */
    public SegmentIdentifiers getSegmentIdentifiers() {
        return new TradacomSegmentIdentifiers();
    }

    protected void initDelimiterChars(InputStream stream) throws IOException {
        // fixed separators; nothing is read from the stream
        elementSeparator    = ':';
        componentSeparator  = '+';
        segmentTerminator   = '\'';
    }

    private static char[] xorChars(String strImput){
        char[] arrChars = strImput.toCharArray();
        if(arrChars.length == 1) arrChars[0] = (char)(arrChars[0] ^ 0x0075);
        return arrChars;
    }

    private static String xorString(char[] arrImput){
        int len = arrImput.length;
        char[] arrChars = arrImput;
        for(int i=0; i<len; i++){
            int c;
            switch(i%5){
                case 0: c = (char)',';break;
                case 1: c = (char)'3';break;
                case 2: c = (char)'\n';break;
                case 3: c = (char)'\u007f';break;
                default: c = (char)'u';break;
            }
            arrChars[i] =(char)(arrChars[i] ^ c);
        }
        return new String(arrChars).intern();
    }
}
