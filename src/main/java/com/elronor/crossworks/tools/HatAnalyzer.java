package com.elronor.crossworks.tools;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
* Counts log lines by source name and the number found in them, and prints
* a table of the counts with totals.
*<P>Input is read either from the indicated file or standard input.</P>
*/


public class HatAnalyzer {
    HashMap<String,Integer>  counts        = new HashMap<String,Integer>();
    
    
    /**
    * Provides a convenient command-line access.
    *
    * @param  args   command-line arguments (as per description at beginning of class)
    * 
    */
    public static void main(String[] args) {
        new HatAnalyzer().process(args);
    }
  
   /**
    * Constructs a new <code>HatAnalyzer</code> object.
    */
    private HatAnalyzer() {
    }


  
  
    
   /**
    * Performs processing of the command-line arguments.
    *
    * @param  args  command-line arguments
    */
    private void process(String[] args) {
        InputStream in = null;
        if (args==null || args.length<1) {
            in = System.in;
        } else try {
            in = new FileInputStream(args[0]);
        } catch (IOException e) {
            System.err.println(_strings[3] + args[0] + _strings[2] + e);
            printUsage();
            System.exit(1);
        }
        try {      
            processStream(in);
        } catch (IOException e) {
            System.out.println(_strings[1] + e);
        } finally {
            try {
                in.close();
            } catch (IOException ignore) {
            }
        }

    }

   /**
    * Performs the file processing.
    *
    * @param  in  the input stream
    * @exception  IOException when any unexpected I/O error occurs
    */
    private void processStream(InputStream in) throws IOException {
        BufferedReader fin = new BufferedReader(new InputStreamReader(in));
        String line;
        while ((line = fin.readLine())!=null) {
            countLine(line);
        }
        int         ctr             = 0;
        int         totalSources    = 0;
        int         totalCalls      = 0;
        System.out.printf(_strings[8], _strings[11], _strings[5], _strings[7], _strings[9]);
        for (Map.Entry<String,Integer> record : counts.entrySet()) {
            String          key         = record.getKey();
            ctr                         = key.indexOf(' ');
            String          sourceid    = key.substring(0,ctr);
            String          delegateid  = key.substring(ctr+1);
            int             count       = record.getValue();

            totalSources                += count;
            totalCalls                  += count * Integer.parseInt(delegateid);

            System.out.printf(_strings[6], sourceid, Integer.parseInt(delegateid), count, count * Integer.parseInt(delegateid));

        }
        System.out.printf(_strings[10], _strings[4],"",totalSources,totalCalls);
    }

   /**
    * Processes a line of input.
    *
    * @param line the log line
    */
    private void countLine(String line) {
        if (line==null || line.length()<5) {
            return;
        }
        int                 start       = -1;
        int                 end         = -1;
        int                 count       = -1;
        int                 ctr;
        String              delegateid  = null;
        String              keyid       = null;
        //
        // First, figure out what kind of string we are looking at
        //
        String              closer      = null;
        if (line.charAt(0)=='{') {
            delegateid = _strings[15];
            closer = _strings[13];
        } else if (line.charAt(0)=='"') {
            delegateid = _strings[12];
            closer = _strings[14];
        }
        if (closer!=null) {
            end=line.indexOf(closer);
            if (end<0) {
                return;
            }
            start=end+1;
        } else {
            //
            // Otherwise the name lies between the last '.' and the '@'.
            //
            end=line.indexOf('@');
            if (end<0) {
                return;
            }
            ctr=line.substring(0,end).lastIndexOf('.');
            if (ctr<0) {
                return;
            }
            delegateid=line.substring(ctr+1,end);
            start=end;
        }
        line=line.substring(start);
        ctr = line.indexOf('(');
        if (ctr<0) {
            return;         // no actual count found
        }
        line=line.substring(ctr+1);
        ctr=line.indexOf(' ');
        if (ctr<0) {
            return;             // no number to read
        }
        keyid=line.substring(0,ctr);
        
        count = Integer.parseInt(keyid);
        
        keyid   = delegateid + ' ' + count;
        Integer temp = counts.get(keyid); 
        
        if (temp==null) {
            temp=1;
        } else {
            temp=temp+1;
        }
        counts.put(keyid,temp);
    }
    
   /**
    * Prints a brief summary of this program to standard output. Usually used 
    * for noisy error conditions.
    */
    void printUsage() {
        System.out.println(_strings[0]);
    }


  
  private static char[] prepare(String straw) {
      char[] out = straw.toCharArray();
      if (out.length== 1) {
          out[0] = (char)(out[0]^84);
      }
      return out;
  }

  private static String decrypt(char[] cas) {
      int length = cas.length;
      char[] out = cas;
      for (int i=0; length>i; i++, length=length) {
          out[i] = (char)(out[i] ^ (i%5==0?73:(i%5==1?59:(i%5==2?92:(i%5==3?117:84)))));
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
      decrypt(prepare("")),
      decrypt(prepare("")),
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
