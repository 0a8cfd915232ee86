package com.elronor.common.system;

import com.dalrolia.common.plugin.PluginManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * This class loads and provides access to all the system defaults on the system.
 * All defaults are hard coded into constant classes as static final strings.
 * This class uses reflection to get the data and place them into a map for
 * fast retrieval. The map is case insensitive.
 * 
 */
public class SystemPropertyDefaults 
{
    private static final Logger logger;
    private TreeMap<String, String> defaultProperties; 
    private TreeMap<String, String> uiConfigurableProperties;
    public static final String UI_CONFIGURABLE_SUFFIX;
    public static final String SYSTEM_PROPERTY_PLUGIN_NAME;
    private static SystemPropertyDefaults instance;
    private static String[] strings;

    /**
     * Decodes the strings, creates the single instance and loads the system defaults.
     */
    static 
    {
        String[] values = new String[13];
        UI_CONFIGURABLE_SUFFIX = decrypt(prepareChars(""));
        SYSTEM_PROPERTY_PLUGIN_NAME = decrypt(prepareChars(""));
        values[0] = decrypt(prepareChars(""));
        values[1] = decrypt(prepareChars(""));
        values[2] = decrypt(prepareChars(""));
        values[3] = decrypt(prepareChars(""));
        values[4] = decrypt(prepareChars(""));
        values[5] = decrypt(prepareChars(""));
        values[6] = decrypt(prepareChars(""));
        values[7] = decrypt(prepareChars(""));
        values[8] = decrypt(prepareChars(""));
        values[9] = decrypt(prepareChars(""));
        values[10] = decrypt(prepareChars(""));
        values[11] = decrypt(prepareChars(""));
        values[12] = decrypt(prepareChars(""));
        strings = values;
        logger = Logger.getLogger(decrypt(prepareChars("")));
        instance = new SystemPropertyDefaults();
        instance.loadProperties();
    }

    /**
     * Gets the single static instance of this property defaults class.
     * 
     * @return the single static instance
     */
    public static SystemPropertyDefaults getInstance()
    {
        return instance;
    }

    /**
     * Loads the system properties from the static final strings
     * of the constant classes.
     *  
     *
     */
    private void loadProperties()
    {
        defaultProperties = new TreeMap<String, String>(new CaseInsensitiveComparator());
        uiConfigurableProperties = new TreeMap<String, String>(new CaseInsensitiveComparator());
        
        String[] environmentList = {strings[3],strings[11],strings[1],strings[0],strings[7],strings[6]};    
        String systemEnvironmentSuffix = strings[12];
        
        // create temp maps to store all possible values obtained from the constant classes
        TreeMap<String, String> defaultMaps = null;
        TreeMap<String, String> uiConfigurableMaps = null;
        TreeMap<String, String> systemEnvMap = null;
        
        try
        {
            ArrayList<Class> classList = new ArrayList<Class>();
            defaultMaps = new TreeMap<String, String>();
            uiConfigurableMaps = new TreeMap<String, String>();
            systemEnvMap = new TreeMap<String, String>();
            Class cls = Class.forName(strings[10]);
            
            classList.add(cls);
            PluginManager mgr = PluginManager.getInstance();
            mgr.executePlugins(SYSTEM_PROPERTY_PLUGIN_NAME, classList);

            Iterator it = classList.iterator();
            String key = null;
            String value = null;
            
            while (it.hasNext())
            {
                cls = (Class)it.next();
                Field[] strs = cls.getDeclaredFields();
                
                for (int i=0; i < strs.length; ++i)
                {
                    String name = null;
                    boolean isUiConfigurable = false;
                    
                    try
                    {
                        key = "";
                        name = strs[i].getName();
                        
                        // if the property is uiconfigurable, mark it that way.
                        if (name != null 
                                && name.endsWith(UI_CONFIGURABLE_SUFFIX))
                        {
                            isUiConfigurable = true;
                        }
                            
                        value = (String)(strs[i].get(key));
                        
                        // names containing the environment suffix hold environment specific values
                        if (name.contains(systemEnvironmentSuffix))
                        {
                            systemEnvMap.put(name, value);
                        }
                        // the property is uiConfigurable
                        else if (isUiConfigurable)
                        {
                            uiConfigurableMaps.put(name, value);
                        }                            
                        // else -- normal default system properties
                        else
                        {
                            defaultMaps.put(name, value);
                        }
                    }
                    catch(IllegalAccessException e) 
                    { 
                        logger.error(strings[2]); 
                        logger.error(e.toString());
                    }
                }
            }   
            
            Iterator<Map.Entry<String, String>> itr = defaultMaps.entrySet().iterator();
            Map.Entry keyAndValue;
            
            while (itr.hasNext())
            {
                keyAndValue = itr.next();
                key = (String)keyAndValue.getKey();
                value = defaultMaps.get(key);
                String environmentKey = key + systemEnvironmentSuffix;
                String environmentValue = systemEnvMap.get(environmentKey);
                
                if (environmentValue == null)
                {
                    int index = 0;                  
                    
                    while (index < environmentList.length && environmentValue == null)
                    {
                        // try each environment name until a value is found.
                        environmentKey = key + systemEnvironmentSuffix + environmentList[index++];
                        environmentValue = systemEnvMap.get(environmentKey);
                    }
                }
                
                // always set the value even if the environment value could not be found.
                // defaults is a mapping of strings to other strings which is the value used by the system
                defaultProperties.put(value, environmentValue);
                logger.info(strings[8] + value + strings[9] + environmentValue);
            }
            
            // Handle the uiconfigurables
            itr = uiConfigurableMaps.entrySet().iterator();
            
            while (itr.hasNext())
            {
                keyAndValue = itr.next();
                key = (String)keyAndValue.getKey();
                value = uiConfigurableMaps.get(key);
                String environmentKey = key.substring(0, key.indexOf(UI_CONFIGURABLE_SUFFIX)) +
                    systemEnvironmentSuffix;
                String environmentValue = systemEnvMap.get(environmentKey);
                
                if (environmentValue == null)
                {
                    int index = 0;                  
                    
                    while (index < environmentList.length && environmentValue == null)
                    {
                        // try each environment name until a value is found.
                        environmentKey = key.substring(0, key.indexOf(UI_CONFIGURABLE_SUFFIX)) +
                            systemEnvironmentSuffix + environmentList[index++];
                        environmentValue = systemEnvMap.get(environmentKey);
                    }
                }
                
                // always set the value even if the environment value could not be found.
                // defaults is a mapping of strings to other strings which is the value used by the system
                uiConfigurableProperties.put(value, environmentValue);
                logger.info(strings[5] + value + strings[9] + environmentValue);
            }            
        }
        catch(ClassNotFoundException e) 
        { 
            logger.error(strings[4]); 
            logger.error(e.toString());
        }
    }

	/**
	 * Gets the tree map of allKeys default system property strings for this
	 * and is normally used by other classes to use these defaults.
	 * 
	 * @return the map of all the default system properties.
	 */
	public TreeMap<String, String> getDefaultPropertiesMap()
	{
		return defaultProperties;
	}
	
    /**
     * This function will return the property key for the given string of db
     * property.
     * 
     * @param dbPropertyKey
     *            The db property string to lookup
     * @return The String property the given key.
     */
    public String getPropertyByKey(String dbPropertyKey) 
    {
        return defaultProperties.get(dbPropertyKey);
    }
    
    /**
     * Get all the default system properties.
     * 
     * @return Collection The Collection of all the default system properties.
     */
    public Collection<String> getAllDefaultSystemProperties()
    {
        return defaultProperties.values();
    }
    
    /**
     * This function will check if the given property is a system default property.
     * 
     * @param property The property to check for.
     * @return boolean true if the property exists false otherwise.
     */
    public boolean isADefault(String property)
    {
        return defaultProperties.containsKey(property);
    }
    
    /*****************************UI Configurable Methods*************************************/

    /**
     * Gets the tree map of allKeys default UI Configurable system property strings for 
     * this and is normally used by other classes to use these defaults.
     * 
     * @return the map of all the default UI Configurable system properties.
     */
    public TreeMap<String, String> getDefaultUIConfigurablePropertiesMap()
    {
        return uiConfigurableProperties;
    }
    
    /**
     * This function will return the UI Configurable property key for the given string.
     * 
     * @param dbPropertyKey The db property string to lookup
     * @return The String property the given key.
     */
    public String getUiConfigurablePropertyByKey(String dbPropertyKey) 
    {
        return uiConfigurableProperties.get(dbPropertyKey);
    }
    
    /**
     * Get all the default UI Configurable system properties.
     * 
     * @return Collection The Collection of all the default UI Configurable system properties.
     */
    public Collection<String> getAllUIConfigurableSystemProperties()
    {
        return uiConfigurableProperties.values();
    }
    
    /**
     * This function will check if the given property is a UI Configurable system default property.
     * 
     * @param property The property to check for.
     * @return boolean true if the property exists false otherwise.
     */
    public boolean isADefaultUIConfigurable(String property)
    {
        return uiConfigurableProperties.containsKey(property);
    }    
    
    /**
     * Decodes an encoded string.
     * @param c The encoded characters.
     * @return The decoded string.
     */
	private static String decrypt(char[] c)
	{
		char[] output = c;
		int l = output.length;
		for (int i = 0; i < l; i++) 
		{
			switch(i%5)
			{
			case 0 : output[i] ^= 'm';
			break;
			case 1 : output[i] ^= 'd';
			break;
			case 2 : output[i] ^= 26;
			break;
			case 3 : output[i] ^= 16;
			break;
			default : output[i] ^= ':';
			}
		}
		return new String(output).intern();
	}  
	
	private static char[] prepareChars(String str) 
	{
		char[] charArray = str.toCharArray();
		if (charArray.length == 1) 
			charArray[0] ^= ':';
		return charArray;
    }	        
}
