/*
 * Runs as one shared Task that checks now and then whether the Crossworks properties file has
 * changed and, if so, loads a fresh CrossworksProperties from the same file and installs it on
 * Crossworks. Callers get the monitor through getInstance and then call start. start sets the
 * running flag and schedules the first run with the period, which is 30 seconds unless setPeriod
 * changes it. Each execute run checks the flag, compares timestamps through isOld and schedules
 * itself again. stop clears the flag, and resetInstance stops the monitor and drops it so
 * getInstance builds a new one.
 */
package com.elronor.crossworks;

import com.elronor.util.UnitOfTime;
import com.elronor.util.task.Task;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Reloads the Crossworks properties if there is an updated properties
 * file.  Only one properties monitor instance exists.
 */
public class CrossworksPropertiesMonitor extends Task
{
    /**
     * When true, start returns early and will not schedule again. When false, execute returns
     * without rescheduling, which ends the chain of runs.
     */
    private boolean running = false;
    private UnitOfTime period;

    // singleton design pattern -- can only create one monitor
    private static CrossworksPropertiesMonitor instance = null;
    private static final UnitOfTime defaultPeriod = UnitOfTime.createSeconds(30);

    private static final Logger logger = Logger.getLogger(xorDecode(toXorChars("")));
    
    private static String[] messages = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };
    
    /**
     * Creates the monitor lazily, and the class-level lock makes concurrent first calls share one
     * instance.
     */
    public static synchronized CrossworksPropertiesMonitor getInstance()
    {        
        if ( instance == null )
            instance = new CrossworksPropertiesMonitor();
        
        return instance;
    }
    
    public static synchronized void resetInstance()
    {        
        if ( instance != null ){
        	// Clearing the flag first means a run of the old monitor that is already scheduled
        	// returns without rescheduling.
        	instance.halt();
        	instance = null;
        }
    }
    
    public synchronized void start()
    {
        // A second start while running returns here, so only one chain of scheduled runs exists.
        if (running)
            return;
       
        logger.debug(messages[0] + getPeriod().toSeconds() + messages[1]);

        running = true;   
        schedule(getPeriod());
    }

    public synchronized void stop()
    {
        logger.debug(messages[6]);

        // Nothing is cancelled here. A pending run still fires, but it returns at its running
        // check and does not schedule again.
        running = false;
    }

    /**
     * Specify how often to check for updated properties.
     */
    public void setPeriod(UnitOfTime pInterval)
    {
        period = pInterval;
    }

    /**
     * Get how often to check for updated properties.
     */
    public UnitOfTime getPeriod()
    {
        return period;
    }

    @Override
    public void execute()
    {
        if (!running)
            return;
        
        if (logger.isDebugEnabled())
            logger.debug(messages[5]);

        CrossworksProperties props = Crossworks.getInstance().getProperties();
        // isOld compares the file's current timestamp with the one recorded when the installed
        // properties were loaded, and it is false when no file resolves.
        if (props.isOld()) {
            logger.info(messages[4]);           
            try {
                // Loading into a separate object leaves the installed properties untouched if
                // loading throws.
                CrossworksProperties newProps = new CrossworksProperties();
                newProps.setFileName(props.getFileName());
                newProps.load();
                Crossworks.getInstance().setProperties(newProps);
            } catch(IOException e) {
                // On failure the old properties stay installed with their old timestamp, so the
                // next run still sees the file as old and tries again.
                logger.warn(messages[3], e);
            }
                
        }
        
        if (logger.isDebugEnabled())
            logger.debug(messages[2] + getPeriod().toSeconds() + messages[1]);

        // Rescheduling only after the check finishes spaces runs by the period measured from the
        // end of each check.
        schedule(getPeriod());
    }

    /**
     * Create a singleton monitor object.
     */
    private CrossworksPropertiesMonitor()
    {
        setPeriod(defaultPeriod);
    }

    private void halt()
    {
      stop();
   }
    
    // //////////////////////////////////////////////////////////////////
    //        Message key methods -- not intended for the user
    // //////////////////////////////////////////////////////////////////
    
    private static char[] toXorChars(String pString)
    {
        char[] xor = pString.toCharArray();
        // A one-character input is XORed here and then again by xorDecode with the first mask
        // value. Longer inputs pass through unchanged.
        if (xor.length == 1) { xor[0] ^= 102; }
        return xor;
    }
    
    // XOR each char with a rotating five-value mask
    private static String xorDecode(char[] xor)
    {
        // Character i is XORed with key[i % 5], so the sixth character reuses the first mask
        // value. The passed array is changed in place.
        char[] key = {24, 4, 8, 106, 102};
        for(int i=0, len=xor.length; i<len; i++)
            xor[i] ^= key[i % key.length];
        // intern returns the JVM's canonical instance of the string.
        return new String(xor).intern();
    }
 }
