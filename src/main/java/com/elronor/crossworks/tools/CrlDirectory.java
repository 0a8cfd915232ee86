package com.elronor.crossworks.tools;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
* Summarizes a directory listing of CRL files, printing the number of
* matching files and their total size for each group of consecutive entries.
*<P>Input is read either from the indicated file or standard input.</P>
*/


public class CrlDirectory {
    private String  currentIssuer  = null;
    private long    accumulatedValue = 0;
    private int     entryCount     = 0;

 
   /**
    * Constructs a new <code>CrlDirectory</code> object.
    */
    private CrlDirectory() {
    }


  
   /**
    * Provides a convenient command-line access.
    *
    * @param  args   command-line arguments (as per description at beginning of class)
    * 
    */
    public static void main(String[] args) {
        new CrlDirectory().readInput(args);
    }
  
   /**
    * Performs processing of the command-line arguments.
    *
    * @param  args  command-line arguments
    */
    private void readInput(String[] args) {
        InputStream in = null;
        if (args==null || args.length<1) {
            in = System.in;
        } else try {
            in = new FileInputStream(args[0]);
        } catch (IOException e) {
            System.err.println(_strings[1] + args[0] + _strings[0] + e);
            printUsage();
            System.exit(1);
        }
        try {      
            readStream(in);
        } catch (IOException e) {
            System.out.println(_strings[2] + e);
        } finally {
            try {
                in.close();
            } catch (IOException ignore) {
            }
        }
    }

   /**
    * Performs the file reading and accumulation of statistics.
    *
    * @param  in  the input stream
    * @exception  IOException when any unexpected I/O error occurs
    */
    private void readStream(InputStream in) throws IOException {
        BufferedReader fin = new BufferedReader(new InputStreamReader(in));
        String line;
        while ((line = fin.readLine())!=null) {
            processLine(line);
        }
        if (entryCount!=0) {
            System.out.printf(_strings[3],currentIssuer,entryCount,accumulatedValue);
        }
        return;
    }

   /**
    * Processes a line of input.
    *
    * @param line the listing line
    */
    private void processLine(String line) {
        StringTokenizer stk = new StringTokenizer(line);
        int             ct  = 0;
        long            sz  = 0;
        String          iss = null;
        String          fil = null;

        while (stk.hasMoreTokens()) {
            String token = stk.nextToken();
            switch (++ct) {
                case 5:
                    sz = Long.parseLong(token);
                    break;
                case 6:
                    iss = token;
                    break;
                case 7:
                    iss = iss + (token.length()==1?_strings[6]:" ") + token;
                    break;
                case 8:
                    if (token.indexOf(':')<0) {
                        iss = iss + " " + token;
                    }
                    break;
                case 9:
                    fil = token;
            }
        }

        if (ct<9) {
            return;                 // not enough fields
        }
        if (fil.length()<=4) {
            return;                 // unusable file name
        }
        if (fil.toLowerCase().indexOf(_strings[5])!=fil.length()-4) {
            return;                 // file name doesn't end with the expected suffix
        }
        if (!iss.equals(currentIssuer)) {
            if (currentIssuer!=null) {
                System.out.printf(_strings[3],currentIssuer,entryCount,accumulatedValue);
            }
            currentIssuer   = iss;
            entryCount      = 0;
            accumulatedValue = 0;
        }
        entryCount++;
        accumulatedValue += sz;

    }
    
   /**
    * Prints a brief summary of this program to standard output. Usually used 
    * for noisy error conditions.
    */
    void printUsage() {
        System.out.println(_strings[4]);
    }



  
  private static char[] prepare(String straw) {
      char[] out = straw.toCharArray();
      if (out.length== 1) {
          out[0] = (char)(out[0]^39);
      }
      return out;
  }

  private static String decrypt(char[] cas) {
      int length = cas.length;
      char[] out = cas;
      for (int i=0; length>i; i++, length=length) {
          out[i] = (char)(out[i] ^ (i%5==0?82:(i%5==1?61:(i%5==2?77:(i%5==3?123:39)))));
      }
      return new String(out).intern();
  }

  private static String[] _strings = {
      decrypt(prepare("")),
      decrypt(prepare("")),
      decrypt(prepare("")),
      decrypt(prepare("")),
      decrypt(prepare("")),
      decrypt(prepare("")),
      decrypt(prepare("")),
  };
  private static final Logger _logger = Logger.getLogger(decrypt(prepare("")));   

}
