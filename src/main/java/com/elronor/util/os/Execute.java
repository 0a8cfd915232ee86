/*
 * Runs an external command as a child process and waits for it to finish. go returns the exit
 * code, or -1 if starting or waiting throws. The constructor keeps the argument array and a
 * space-joined copy, which is used only for log messages and as the name ConsoleReader reports. go
 * starts the process with Runtime.exec, hands its streams to ConsoleReader to be drained on their
 * own threads, and then blocks in waitFor. Elapsed time is measured only when debug logging is on.
 */
package com.elronor.util.os;

import com.elronor.util.ElapsedTime;

import org.apache.log4j.Logger;

public class Execute
{

//////////////////////////////////////////////////////////////////
// Constructor
//////////////////////////////////////////////////////////////////
public Execute(String[] command, boolean verbose)
{
    this.command = command;
    // join puts one space between parts, so {"a","b","c"} becomes "a b c". This text is only for
    // display; exec gets the array itself.
    this.commandLine = join(command);
    this.verbose = verbose;
}//end constructor(String[], boolean)



private static String join(String[] parts)
{
    StringBuffer sb = new StringBuffer();
    for(int i=0; i < parts.length; i++)
    {
        // No space goes before the first part, and an empty array gives an empty string.
        if(i > 0)
        {
            sb.append(' ');
        }//end if

        sb.append(parts[i]);
    }//end for parts

    return sb.toString();
}//end join(String[])





//////////////////////////////////////////////////////////////////
// Public API methods
//////////////////////////////////////////////////////////////////

public int go()
{
    ElapsedTime time = null;
    // The timer exists only when debug is on; otherwise it stays null and is checked below.
    if(log.isDebugEnabled())
    {
        time = new ElapsedTime();
    }

    try
    {
        log.debug(strings[3] + commandLine);
        // With the array form of exec, each element is passed as its own argument without shell
        // parsing, so an element containing spaces stays whole.
        Process process = Runtime.getRuntime().exec(command);

        //Handle console.
        ConsoleReader.handleConsoleOutput(process, commandLine, verbose);

        log.debug(strings[5]);
        // The readers were started before this blocking wait, so output is consumed while it runs.
        // They are not joined, so lines may still be logged after go returns.
        int exitCode = process.waitFor();

        if(time != null)
        {
            log.debug(strings[1] + exitCode + strings[2] + time);
        }//end if debugging

        return exitCode;
    }//end try
    catch(Throwable t)
    {
        // Any throwable, such as an IOException from exec or an InterruptedException from waitFor,
        // is logged with the command line and turned into -1.
        log.warn(strings[0] + commandLine + strings[4] + t);
        return -1;
    }//end try catch
}//end go()





//////////////////////////////////////////////////////////////////
// Members
//////////////////////////////////////////////////////////////////
private static final Logger log = Logger.getLogger(decode(toChars("")));
private String[] command = null;
private String commandLine = null;
private boolean verbose = false;





//////////////////////////////////////////////////////////////////
// String Encoding Utilities
//////////////////////////////////////////////////////////////////

private static String[] strings = new String[]
{
    decode(toChars("")),
    decode(toChars("")),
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
        chars[0] = (char)(chars[0] ^ (char)29);
    }//end if

    return chars;
}//end toChars(String)

private static String decode(char[] enc)
{
    // Keys by position mod 5 are 28, 75, 89 and 69, with the default 29 for position 4.
    for(int i=0, encLen=enc.length; i < encLen; i++)
    {
        char curr = enc[i];

        int b = 29;

        int mod = (i % 5);

        switch(mod)
        {
            case 0: b = 28;
                    break;
            case 1: b = 75;
                    break;
            case 2: b = 89;
                    break;
            case 3: b = 69;
                    break;
        }//end switch

        char result = (char)(curr ^ (char)b);
        enc[i] = result;
    }//end for encLen

    return (new String(enc)).intern();
}//end decode(char[])





}//end Execute
