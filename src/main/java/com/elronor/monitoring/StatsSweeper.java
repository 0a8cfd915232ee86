package com.elronor.monitoring;

import com.dalrolia.cluster.clusterbus.ClusterBus;
import com.dalrolia.cluster.clusterbus.ClusterSingleton;
import com.dalrolia.util.EventedThread;
import com.elronor.monitoring.config.JmxConfiguration;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.util.GIDBUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Execute a single instance of a thread that will delete old statistics from the database
 */
public class StatsSweeper implements ClusterSingleton, Runnable
{
	private static final Logger logger = Logger.getLogger(xorDecode(toXorChars("")));
	public static final String STATS_SWEEPER_KEY = xorDecode(toXorChars(""));
	private static String[] messages;

	static
	{
		String[] temp =
		{xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
		messages = temp;

	}
	
	private static StatsSweeper instance = new StatsSweeper();
	
	//these functions get called by the StatsSweeperStarter on startup and shutdown
	//they are here, so client classes don't need to know the logic behind this functionality.
	//The cluster key STATS_SWEEPER_KEY is also held internally 

	/**
	 * Register the stats sweeper with the bus manager so it will only be run on one node.
	 */
	public static void startup()
	{
		ClusterBus.getBusManager().registerClusterSingleton(STATS_SWEEPER_KEY,instance);
	}
	
	/**
	 * Graceful shutdown of the stats sweeper.
	 */
	public static void shutdown()
	{
		ClusterBus.getBusManager().deregisterClusterSingleton(STATS_SWEEPER_KEY);
	}
	
	/**
	 * Start the stats sweeper thread.
	 */
	public void start()
	{
		//create new thread and start it
		sweeperThread = new EventedThread(this, STATS_SWEEPER_KEY); 
		sweeperThread.start();
	}
	
	/**
	 * Stop the stats sweeper.
	 */
	public void stop()
	{
		logger.info(messages[7]);
		
		//stops the sweeper loop
		runSweeper = false;
		sweeperThread.interrupt();
				
	}
	
	//////////////////////////////////////   THE STATS SWEEPER SPECIFIC CODE ///////////////////////////////////////////////
	
	// flag for stopping the thread
	boolean runSweeper;

	private EventedThread sweeperThread;
	
    static final long serialVersionUID = -3477051966521328267L; 

	/**
	 * Periodically remove old stats from the database.
	 */
	public void run() 
	{
		runSweeper = true;
		
		logger.info(messages[5]);
		
		while(runSweeper) {
			//remove stats older than the configured retention
			deleteOldStats(JmxConfiguration.getInstance().getPersistedStats_retention());
			
			//sleep for 30 mins
			try {
				Thread.sleep(1800000);
			}
			catch (InterruptedException e) {
				//nothing to do here, sweeper thread just wants to stop
			}
			catch(Exception e)
			{
				logger.error(messages[4], e);
			}
			
		}
		logger.info(messages[6]);
	}
	
	/**
	 * Delete stats older than some number of days
	 * 
	 * @param deleteDateRangeInDays
	 */
	private void deleteOldStats(final int deleteDateRangeInDays) 
	{
		logger.debug(messages[3]+ deleteDateRangeInDays +messages[0]);

		//get a stamp representing the delete cutoff
		final long deleteTo = System.currentTimeMillis() - (deleteDateRangeInDays * 24l * 60l * 60l * 1000l);

		//do the deletes
		final DataStoreManager dsm = DataStoreManagerManager.getInstance().currentDataStoreManager();
		Connection conn = null;
		PreparedStatement statement = null;
		try
		{
			conn = dsm.getConnection();
			statement = conn.prepareStatement(messages[1]);

			statement.setLong(1,deleteTo);

			statement.execute();
			conn.commit();
		}
		catch(SQLException e)
		{
			logger.error(messages[2],e);
		}
		finally
		{
			GIDBUtil.close(statement);
			GIDBUtil.close(conn);
		}
	}
	
    private static char[] toXorChars(String data) {
        char[] chars = data.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 11;
        }

        return chars;
    }

    private static String xorDecode(char[] data) {
        for (int i = 0, length = data.length; i < length; i++) {
            int key = 11;
            switch (i % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 77;
                    break;
                case 4:
                    key = 11;
                    break;
            }

            data[i] = (char) (data[i] ^ key);
        }

        return new String(data).intern();
    }
}
