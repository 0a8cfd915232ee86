package com.elronor.ediparser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class InterchangeHeader {
    /**
     * One-based element index of the interchange control number, or -1 if not set.
     */
    public static int InterchangeControlNumber = -1;

    /**
     * One-based element index of the sender id qualifier, or -1 if not set.
     */
    public static int InterchangeSenderIdQualifier = -1;

    /**
     * One-based element index of the sender id, or -1 if not set.
     */
    public static int InterchangeSenderId = -1;

    /**
     * One-based element index of the receiver id qualifier, or -1 if not set.
     */
    public static int InterchangeReceiverIdQualifier = -1;

    /**
     * One-based element index of the receiver id, or -1 if not set.
     */
    public static int InterchangeReceiverId = -1;

    /**
     * One-based element index of the interchange date, or -1 if not set.
     */
    public static int InterchangeDate = -1;

    /**
     * One-based element index of the interchange time, or -1 if not set.
     */
    public static int InterchangeTime = -1;

    private Segment segment;
    private static String[] encodedStrings;
    
    static {
        encodedStrings = new String[] {
            decryptString(toCharBuffer("")),
            decryptString(toCharBuffer(""))
        };
    }

    protected InterchangeHeader(Segment segment) {
        this.segment = segment;
    }

    public String getControlNumber()
    {
        return segment.getElement(InterchangeControlNumber - 1).toString();
    }

    public String getSenderId()
    {
        return segment.getElement(InterchangeSenderId - 1).toString();
    }

    public String getReceiverId()
    {
        return segment.getElement(InterchangeReceiverId - 1).toString();
    }

    public Date getDate()
        throws EdiParseException
    {
        String dateStr = segment.getElement(InterchangeDate - 1).toString();
        String timeStr = segment.getElement(InterchangeTime - 1).toString();

        try {
            SimpleDateFormat df = new SimpleDateFormat(encodedStrings[0]);
            df.setLenient(true);
            return df.parse(dateStr + timeStr);
        } catch (ParseException pe) {
            throw new EdiParseException(encodedStrings[1], pe);
        }
    }

    private static char[] toCharBuffer(String input) {
        char[] buffer = input.toCharArray();
        if (buffer.length == 1) {
            buffer[0] = (char) (buffer[0] ^ 0x10); 
        }
        return buffer;
    }
    
    private static String decryptString(char[] encryptedChars) {
        char[] decrypted = encryptedChars;
        for (int i = 0, length = decrypted.length; i < length; i++) {
            decrypted[i] = (char) (decrypted[i] ^ 
                    (i%5 == 0? 0x1E : 
                    (i%5 == 1? 0x02 :
                    (i%5 == 2? 0x74 :
                    (i%5 == 3? 0x03 :
                    (i%5 == 4? 0x10 :
                    0)))))
                    );
        }
        return new String(decrypted).intern();
    }
}
