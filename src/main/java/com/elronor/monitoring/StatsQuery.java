package com.elronor.monitoring;

import com.dalrolia.cluster.clusterbus.ClusterBus;
import com.dalrolia.util.StringUtil;
import com.elronor.monitoring.config.Component;
import com.elronor.monitoring.config.ComponentAttribute;
import com.elronor.monitoring.config.JmxConfiguration;
import com.elronor.monitoring.server.StatData;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.Query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

public class StatsQuery
{

	/**
     * log4j logger
     */
    private static final Logger logger = Logger.getLogger(xorDecode(toXorChars("")));
	private static String[] messages;

	static
	{
		String[] temp =
		{xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

		messages = temp;

	}
	
	/**
	 * Get persisted stats from the database
	 * 
	 * @param componentName
	 * 		- - or null - -for all components
	 * 
	 * @param attributeName
	 * 		- - or null - -for all attributes in a component
	 * 
	 * @return A List of StatsEntry objects
	 */
	public static List getPersistedStats(final String componentName, final String attributeName) 
	{
		final Query q = DataStoreManagerManager.getInstance().currentDataStoreManager().createQuery(StatsEntry.class);
		if(!StringUtil.isNullEmptyOrBlank(componentName))
		{
			q.appendEQ(messages[0], componentName);
		}
		
		if(!StringUtil.isNullEmptyOrBlank(attributeName))
		{
			q.appendEQ(messages[2], attributeName);
		}
		
		q.appendAscendingOrder(messages[1]);
		return q.execute();
	}
	
	/**
	 * Get persisted stats from the database for a component and an attribute
	 * 
	 * @param componentName
	 * 		-throws IllegalArgumentException if null or blank; will not return all components-
	 * 
	 * @param attributeName
	 * 	- - or null - -will return stats for all attributes in a component
	 * 
	 * @param sinceTime
	 * 		- epoch time- to start pulling stats for
	 * @return A List of StatsEntrys newer than sinceTime
	 */
	public static ArrayList<StatsEntry> getPersistedStats(final String componentName, final String attributeName, final long sinceTime) {
		final Query q = DataStoreManagerManager.getInstance().currentDataStoreManager().createQuery(StatsEntry.class);
			if(StringUtil.isNullEmptyOrBlank(componentName))
			{
				throw new IllegalArgumentException(messages[9]);
			}
			
			q.appendEQ(messages[0], componentName);
			
			if(!StringUtil.isNullEmptyOrBlank(attributeName))
			{
				q.appendAnd();
				q.appendEQ(messages[2], attributeName);
			}
			q.appendAnd();
			q.appendGT(messages[1], sinceTime);
		
		return new ArrayList<StatsEntry>(q.execute());
	}
	
	/**
	 * Get realtime stats from jmx associated with the given component and attribute
	 * 
	 * @param componentName
	 * @param attributeName
	 * @return stat entry with the current value of the jmx attribute
	 */
	public static ArrayList<StatData> getRealtimeStats(final String componentName, final String attributeName) 
	{
		final Component comp = JmxConfiguration.getInstance().getEnabledComponents().get(componentName);
		final ComponentAttribute att = comp == null ? null : comp.getAttributes().get(attributeName);
		
		if(comp != null && att != null){
			try {
				final ArrayList<StatData> retVal = new ArrayList<StatData>();
				final Set objectNames = JmxAgentManager.getmBeanServer().queryNames(new ObjectName(comp.getJmxName()), null);
				final Iterator objIter = objectNames.iterator();
		
					//there will be one component statData for each instance of the component being monitored
					while (objIter.hasNext()) {
						
						final String localNode = ClusterBus.getBusManager().getLocalNodeId().getName();	
						
						final ObjectName objName = (ObjectName) objIter.next();
						final Object mBeanAttribute = JmxAgentManager.getmBeanServer().getAttribute(objName, attributeName);
						final MBeanAttributeInfo[] componentAttributes = JmxAgentManager.getmBeanServer().getMBeanInfo(objName).getAttributes();
						
						
						MBeanAttributeInfo foundAtt = null;
						for (int i = 0; i < componentAttributes.length; i++) {
							if(componentAttributes[i].getName().equalsIgnoreCase(attributeName)){
								foundAtt = componentAttributes[i];
							}
						}
						
						if(foundAtt == null){
							logger.error(messages[8]+ componentName + messages[5] + attributeName);
							return new ArrayList<StatData>();
						}
						
						if (mBeanAttribute instanceof Collection) {
							// collections are not handled
						}
						
						if (mBeanAttribute instanceof HashMap) {
							final Iterator itr = ((HashMap)mBeanAttribute).keySet().iterator();
							
							while (itr.hasNext()) {
								final Object key2 = itr.next();
								if(((HashMap)mBeanAttribute).get(key2) == null){
									continue;
								}
								
								retVal.add(new StatData(comp.getName(), att.getName(), localNode, key2 == null ? messages[4] : key2.toString(), System.currentTimeMillis(), ((HashMap)mBeanAttribute).get(key2).toString()));
							}
						}
						else {
							if(mBeanAttribute != null){
								retVal.add(new StatData(comp.getName(), att.getName(), localNode, null, System.currentTimeMillis(), mBeanAttribute.toString()));
							}
						}
					}
				return retVal;
			}
			catch (Exception e) {
				logger.error(messages[7]+ componentName + messages[6] + attributeName, e);
				return new ArrayList<StatData>();
			}
		}
		
		logger.error(messages[3]+ componentName + messages[5] + attributeName);
		return new ArrayList<StatData>();

	}
	
  private static char[] toXorChars(String data) {
        char[] chars = data.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 86;
        }

        return chars;
    }

    private static String xorDecode(char[] data) {
        for (int i = 0, length = data.length; i < length; i++) {
            int key = 86;
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 79;
                    break;
                case 4:
                    key = 86;
                    break;
            }

            data[i] = (char) (data[i] ^ key);
        }

        return new String(data).intern();
    }
}
