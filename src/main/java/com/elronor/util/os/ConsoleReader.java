/*
 * Drains a child process's standard output and error streams on two separate threads and logs
 * every line with a prefix, at info level when verbose and at debug level otherwise.
 * handleConsoleOutput builds and starts both readers. Each reader's run loops on readLine until
 * the stream ends, logs a warning naming the process if anything is thrown, and always closes its
 * reader. The static strings array supplies the prefixes and message pieces; toChars and decode
 * build it once when the class initializes.
 */
package com.elronor.util.os;

import com.elronor.util.io.IoUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

public class ConsoleReader extends Thread
{

    public static void handleConsoleOutput(Process p, String processName, boolean verbose)
    {
        // The two streams are read at the same time so that neither pipe fills up and stalls the
        // child while the other is being read. Standard output gets strings[3] as its prefix and
        // the error stream gets strings[2].
        new ConsoleReader(p.getInputStream(), strings[3], processName, verbose).start();
        new ConsoleReader(p.getErrorStream(), strings[2], processName, verbose).start();
    }//end handleConsoleOutput()





//////////////////////////////////////////////////////////////////
// Constructor
//////////////////////////////////////////////////////////////////
private ConsoleReader(InputStream is, String prefix, String processName, boolean verbose)
{
    // The bytes are decoded with the platform's default charset.
    this.reader = new BufferedReader(new InputStreamReader(is));
    this.prefix = prefix;
    this.streamName = processName;
    this.infoLevel = verbose;
}//end constructor





//////////////////////////////////////////////////////////////////
// Console Reader Logic
//////////////////////////////////////////////////////////////////

public void run()
{
    try
    {
        while(true)
        {
            // readLine returns null once the child closes this pipe, and that ends the thread.
            String line = reader.readLine();
            if(line == null)
            {
                break;
            }//end if null

            if(infoLevel)
            {
                log.info(prefix + line);
            }//info.
            else
            {
                log.debug(prefix + line);
            }//debug
        }//end while
    }//end try
    catch(Throwable t)
    {
        // Any throwable, including an IOException from readLine, stops reading this stream. It is
        // only logged, since nothing on this thread could handle it.
        log.warn(strings[0] + streamName + strings[1] + t);
    }//end try catch
    finally
    {
        // The reader is closed whether the loop ended at end of stream or on a failure.
        IoUtil.close(reader);
    }//end finally.
}//end run()





//////////////////////////////////////////////////////////////////
// Members
//////////////////////////////////////////////////////////////////
private static final Logger log = Logger.getLogger(decode(toChars("")));
private BufferedReader reader = null;
private String prefix = null;
private String streamName = null;
private boolean infoLevel = false;
















//////////////////////////////////////////////////////////////////
// String Encoding Utilities
//////////////////////////////////////////////////////////////////

private static String[] strings = new String[]
{
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
};




private static char[] toChars(String s)
{
    char[] chars = s.toCharArray();

    if(chars.length == 1)
    {
        chars[0] = (char)(chars[0] ^ (char)10);
    }//end if

    return chars;
}//end toChars(String)

private static String decode(char[] enc)
{
    // Each char is XORed with a key picked by its position mod 5: 29, 66, 96 and 125 for positions
    // 0 to 3, and the default 10 for position 4.
    for(int i=0, encLen=enc.length; i < encLen; i++)
    {
        char curr = enc[i];

        int b = 10;

        int mod = (i % 5);

        switch(mod)
        {
            case 0: b = 29;
                    break;
            case 1: b = 66;
                    break;
            case 2: b = 96;
                    break;
            case 3: b = 125;
                    break;
        }//end switch

        char result = (char)(curr ^ (char)b);
        enc[i] = result;
    }//end for encLen

    // Interning makes equal decoded strings share one instance.
    return (new String(enc)).intern();
}//end decode(char[])




}//end ConsoleReader
