/*
 * Entry point for the cluster controller. A boolean system property selects the clustered or
 * single-VM executive, which is then started. Standard input is polled until a shutdown word
 * arrives, then the executive is stopped. The JVM exits in every case. main simply calls run on
 * the current thread.
 */
package com.elronor.clustercontroller.executive.startup;

import com.dalrolia.cluster.executive.Executive;
import com.elronor.clustercontroller.executive.clustered.ClusteredExecutive;
import com.elronor.clustercontroller.executive.singlevm.SingleVmExecutive;

import java.io.IOException;

public class Haboob implements Runnable
{
        /**
         * Decoded console and property text, filled when the class initializes and before main
         * runs.
         */
        private static String[] strings = new String[3];
        static
        {
                strings[0] = decodeString(toXorChars(""));
                strings[1] = decodeString(toXorChars(""));
                strings[2] = decodeString(toXorChars(""));
        }


    /**
     * The start point for cluster controller.
     * @param args the incoming command line args.
     * This is ignored.
     */
    public static void main(String[] args)
    {
        Haboob nubble = new Haboob();
        nubble.run();
    }
    
    public void run()
    {
        Executive executive = null;
        try
        {
            // Boolean.getBoolean is true only if the named system property exists and equals
            // "true" ignoring case. A missing property selects the single-VM executive.
            boolean useCluster = Boolean.getBoolean(strings[1]);
            
            executive = (useCluster) ? 
                    ClusteredExecutive.getInstance() :
                        SingleVmExecutive.getInstance();
            
            executive.start();
            
            // Blocks until the shutdown word is read. An exception from start or from reading
            // input skips stop and goes straight to the catch.
            awaitShutdown();
            
            executive.stop();
        }
        catch (Throwable t)
        {
            // log any exceptions and exit; the executive classes themselves need to
            // log errors and start/stop events
            System.err.println(strings[0]);
            t.printStackTrace();
        }
        
        // Exits with status 0 on both the success and failure paths, which also ends any
        // non-daemon threads the executive left running.
        System.exit(0);
    }
    
    private void awaitShutdown() throws IOException
    {
        while (!isShutdownCommand())
        {
            try
            {
                // sleep and yield are static, so they act on the calling thread. An interrupt is
                // ignored and polling continues.
                Thread.currentThread().sleep(2000);
                Thread.currentThread().yield();
            }
            catch (InterruptedException ie)
            {
            }
        }
    }
    
    private boolean isShutdownCommand() throws IOException
    {
        byte[] buffer = new byte[1024];
        // read blocks until input arrives and fills up to 1024 bytes. Only the first 4 bytes,
        // decoded with the platform charset, are compared ignoring case. Shorter input leaves zero
        // bytes in that range.
        System.in.read(buffer);
        
        return new String(buffer, 0, 4).equalsIgnoreCase(strings[2]);
    }
    
    /**
     * Only a one-character input is changed here, XORed with the default key.
     */
    private static char[] toXorChars(String in)
    {
        char []chars = in.toCharArray();
        if(chars.length == 1)
                chars[0] ^= (char)0x2c;
        return chars;
    }
    /**
     * XORs each char in place with a key picked by its index modulo 5. For example, index 9 gives
     * 4, which takes the default case.
     */
    private static String decodeString(char []enc)
    {
        char []dec = enc;
        for(int x = 0; x < enc.length; x++)
        {
                int b;
                switch(x%5)
                {
                default:
                        b = 0x2c; break;
                        
                case 0:
                        b = 0x3e; break;
                        
                case 1:
                        b = 0x55; break;
                        
                case 2:
                        b = 0x05; break;
                        
                case 3:
                        b = 0x35; break;
                }
                dec[x] ^= b;
        }
        
        return new String(dec).intern();
    }
}
