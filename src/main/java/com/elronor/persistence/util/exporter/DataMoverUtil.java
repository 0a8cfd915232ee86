package com.elronor.persistence.util.exporter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.log4j.Logger;

public class DataMoverUtil
{
    private static final Logger
        logger = Logger.getLogger(toXorChars(decodeString("")));

    /**
     * Concatenates a directory and filename for a file path on the
     * appropriate system.
     *
     * @param directory The directory to create the file.
     * @param filename The filename for the file.
     * @return String The file path for this file.
     */
    public static String getFileName(String directory, String filename)
    {

        if (directory.endsWith("")
            || directory.endsWith(""))
        {
            return directory + filename;
        }
        else if (directory.indexOf("") > 0)
        {
            return directory + "" + filename;
        }
        else
        {
            return directory + File.separator + filename;
        }
    }

    public static void writeToOutLog(String text, OutputStream outStream, boolean showUser)
    {
        if (outStream == null) return;
        try
        {
            if (showUser)
            {
                outStream.write(
                    (text + System.getProperties().getProperty(messages[ 0 ], "\n")).getBytes());
            }
            else
                outStream.write(text.getBytes());
        }
        catch (IOException e)
        {
            logger.error(messages[ 1 ], e);
        }
    }

    /**
     * Build the array of messages
     */
    private static String[] messages = {
            toXorChars(decodeString("")),
            toXorChars(decodeString("")),
        };

    // First step of unmasking a stored string
    private static char[] decodeString(String value)
    {
        char[] chars = value.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x4b;
        }
        return chars;
    }

    // Second step of unmasking: XOR with a repeating five-value key
    private static String toXorChars(char[] chars)
    {
        for (int index = 0; index < chars.length; index++)
        {
            int key;
            switch (index % 5)
            {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 75;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

}
