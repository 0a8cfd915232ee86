package com.elronor.util.os;

import com.elronor.util.OsInfo;

import java.io.File;

import org.apache.log4j.Logger;

public class Command
{

/**
 * This runs an external command to set the executable permissions on a file.
 * @param file  The file to set executable.
 * @return int  The return code from the command executed for non-windows OS.
 * Returns -1 on windows, or if the file does not exist.
 */
public int setExecutableBit(File file)
{
    log.debug(strings[3] + file);
    if(OsInfo.isWindows())
    {
        log.debug(strings[1]);
        return -1;
    }//end if nt

    if(!file.exists())
    {
        return -1;
    }//end if file does not exist.

    Execute launch = new Execute(
        new String[] { strings[0],
                       strings[2],
                       file.getAbsolutePath() },
        verbose);

    return launch.go();
}//end setExecutableBit





//////////////////////////////////////////////////////////////////
// Constructors
//////////////////////////////////////////////////////////////////
public Command(boolean verbose)
{
    this.verbose = verbose;
}//end constructor





//////////////////////////////////////////////////////////////////
// Members
//////////////////////////////////////////////////////////////////
private boolean verbose = false;
private static final Logger log = Logger.getLogger(decode(toChars("")));




//////////////////////////////////////////////////////////////////
// String Decoding Utilities
//////////////////////////////////////////////////////////////////

private static String[] strings = new String[]
{
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars(""))
};




private static char[] toChars(String s)
{
    char[] chars = s.toCharArray();

    if(chars.length == 1)
    {
        chars[0] = (char)(chars[0] ^ (char)48);
    }//end if

    return chars;
}//end toChars(String)

private static String decode(char[] enc)
{
    for(int i=0, encLen=enc.length; i < encLen; i++)
    {
        char curr = enc[i];

        int b = 48;

        int mod = (i % 5);

        switch(mod)
        {
            case 0: b = 13;
                    break;
            case 1: b = 108;
                    break;
            case 2: b = 120;
                    break;
            case 3: b = 40;
                    break;
        }//end switch

        char result = (char)(curr ^ (char)b);
        enc[i] = result;
    }//end for encLen

    return (new String(enc)).intern();
}//end decode(char[])



}//end Command
