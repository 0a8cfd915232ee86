package com.elronor.common.system;

import com.dalrolia.cluster.tokenmanager.TokenManager;
import com.elronor.persistence.DataStoreIdentity;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.Query;

import java.util.Collection;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * Access to the underlying data store for {@link
 * SystemProperty SystemProperty} objects.  This class provides all the functionality
 * required to store, retrieve, and manipulate system properties.  This basically includes
 * methods for setting and getting the value of the system property and methods for getting
 * a {@link SystemProperty} object.
 * 
 * @see SystemProperty
 */
public class SystemProperties
{
    private final static Logger logger;

    /**
     * Cache property keys to the DataStore identity to avoid repeat lookups
     */
    private static Hashtable<String,DataStoreIdentity> identityCache;
    
    static
    {
        logger = Logger.getLogger(xorToString(toXorChars("")));
        identityCache = new Hashtable<String,DataStoreIdentity>();
    }

    private final static String[] encodedStrings = {
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars(""))
    };
    /**
     * Return the {@link SystemProperty} object associated with this key. If the property does not
     * exist, an exception is thrown
     * 
     * @param key - Property key.
     * @return Object representing property associated with given <var>key</var>.
     * @see SystemProperty
     * @exception PropertyNotFoundException
     */
    static public SystemProperty getProp
        (
            String key
        ) throws
            PropertyNotFoundException
    {
        SystemProperty prop = getProperty(key);
        
        if (null != prop)
        {
            return prop;
        }
        else
        {
            throw new PropertyNotFoundException(encodedStrings[7] + key);
        }
    } /* getProp() */

    /**
     * @param key A string that uniquely identifies a system property.
     * @return The system property associated with <var>key</var>, or
     * <var>null</var> if there is no property associated with
     * <var>key</var>.
     */
    static public SystemProperty getProperty
        (
            String key
        )
    {
        DataStoreIdentity dataStoreIdentity =
            identityCache.get(key);
        if ( dataStoreIdentity != null )
        {
            SystemProperty prop = 
                (SystemProperty) DataStoreManagerManager.getInstance().currentDataStoreManager().getObject(dataStoreIdentity);
            if ( prop != null ) {
                return prop;
            }
        }
        Query query =
            DataStoreManagerManager.getInstance().currentDataStoreManager().
                createQuery(SystemProperty.class);
        query.appendEQ(encodedStrings[0], key);
        SystemProperty prop =  (SystemProperty) query.findOnly();
        if ( prop != null ) {
            identityCache.put(key, prop.getIdentity());
        }

        return prop;
        
    } // getProperty

    /**
     * @param prefix A string that uniquely identifies a system property name prefix.
     * @return Returns objects for properties that start with <var>prefix</var>, or
     * an empty collection if there are none.  
     */
    static public Collection<SystemProperty> getProperties(String prefix)
    {
        Query query = DataStoreManagerManager.getInstance()
            .currentDataStoreManager().createQuery(SystemProperty.class);
        query.appendStartsWith(encodedStrings[0], prefix);
        return query.execute();
    }

    /**
     * @return Returns system properties in the datastore 
     */
    static public Collection<SystemProperty> getAllProperties()
    {
        return DataStoreManagerManager.getInstance().currentDataStoreManager().createQuery(
            SystemProperty.class).execute();
    }

   /**
     * Return the property value associated with a given property
     * key. If the key does not exist, an exception is thrown
     * @param key - Property key.
     * @return String value of property if it exists, else throw
     * <code>PropertyNotFoundException</code>.
     * @see SystemProperty
     * @exception PropertyNotFoundException
     */
    static public String getString
        (
            String key
        ) throws
            PropertyNotFoundException
    {
        SystemProperty prop = getProp(key);
        return prop.getString();
    } // getString() 

    /**
     * Return the property value associated with a given property
     * key. If the key does not exist, return null.
     * @param key - Property key.
     * @return String value of property if it exists, else null.
     * @see SystemProperty
     */
    static public String getValueAsString
        (
            String key
        )
    {
        return getValueAsString(key, null);
    } // getValueAsString

    /**
     * Return the property value associated with a given property
     * key. If the key does not exist, return the default value.
     * @param key - Property key.
     * @return String value of property if it exists, else return
     * the specified default value.
     * @see SystemProperty
     */
    static public String getValueAsString
        (
            String key,
            String defaultValue
        )
    {
        SystemProperty prop = getProperty(key);
        return (null == prop) ? defaultValue : prop.getString();
        
    } // getValueAsString

    /**
     * Return the property value associated with a given property key as an int. 
     * If the key does not exist, the value cannot be converted to an integer or
     * the property value was incorrectly set, an exception is thrown.
     * @param key - Property key.
     * @return int value of property if it exists, else throw an exception. 
     * @see SystemProperty
     * @exception InvalidPropertyException
     * @exception PropertyNotFoundException
     */
    static public int getInt
        (
            String key
        ) throws
            InvalidPropertyException,
            PropertyNotFoundException
    {
        SystemProperty prop = getProp(key);
        return prop.getInt();
    } // getInt() 

    /**
     * Return the property value associated with a given property
     * key as an integer. If the key does not exist or the value cannot be
     * converted to an integer, return -1.
     * @param key - Property key.
     * @return int value of property if it exists, else -1.
     * @see SystemProperty
     */
    static public int getValueAsInteger
        (
            String key
        )
    {
        return getValueAsInteger(key, -1);
    } // getValueAsInteger()

    /**
     * Return the property value associated with a given property
     * key as an integer. If the key does not exist or the value cannot be
     * converted to an integer, return the default value.
     * @param key - Property key.
     * @return int value of property if it exists, else the default
     * value.
     * @see SystemProperty
     */
    static public int getValueAsInteger
        (
            String key,
            int defaultValue
        )
    {
        SystemProperty prop = getProperty(key);
        
        if (null == prop)
        {
            return defaultValue;
        }
        else
        {
            try
            {
                return prop.getValueAsInteger();
            }
            catch (NumberFormatException nfe)
            {
                return defaultValue;
            }
        }
    } // getValueAsInteger()
    
    /**
     * Return the property value associated with a given property key
     * as a long. If the key does not exist, the value cannot be
     * converted to an long or the property value was incorrectly set, an exception is thrown.
     * @param key - Property key.
     * @return long value of property if it exists, else throw an exception.
     * @see SystemProperty
     * @exception InvalidPropertyException
     * @exception PropertyNotFoundException
     */
    static public long getLong
        (
            String key
        ) throws
            InvalidPropertyException,
            PropertyNotFoundException
    {
        SystemProperty prop = getProp(key);
        return prop.getLong();
    } // getLong()

    /**
     * Return the property value associated with a given property
     * key as a long. If the key does not exist, or the value cannot
     * be converted to a long, return -1.
     * @param key - Property key.
     * @return long value of property if it exists, else -1.
     * @see SystemProperty
     */
    static public long getValueAsLong
        (
            String key
        )
    {
        return getValueAsLong(key, -1);
    } // getValueAsLong()

    /**
     * Return the property value associated with a given property
     * key as a long. If the key does not exist, or the value cannot
     * be converted to a long, return the default value.
     * @param key - Property key.
     * @return long value of property if it exists, else the default value.
     * @see SystemProperty
     */
    static public long getValueAsLong
        (
            String key,
            long defaultValue
        )
    {
        SystemProperty prop = getProperty(key);
        
        if (null == prop)
        {
            return defaultValue;
        }
        else
        {
            try
            {
                return prop.getValueAsLong();
            }
            catch (NumberFormatException nfe)
            {
                return defaultValue;
            }
        }
    } // getValueAsLong()
    
    /**
     * Return the property value associated with a given property key 
     * as float. If the key does not exist, the value cannot be
     * converted to float or the property value was incorrectly set, an exception is thrown.
     * @param key - Property key.
     * @return float value of property if it exists, else throw an exception.
     * @see SystemProperty
     * @exception InvalidPropertyException
     * @exception PropertyNotFoundException
     */
    static public float getFloat
        (
            String key
        ) throws
            InvalidPropertyException,
            PropertyNotFoundException
    {
        SystemProperty prop = getProp(key);
        return prop.getFloat();
    } // getFloat()

    /**
     * Return the property value associated with a given property
     * key as a float. If the key does not exist, or the value cannot
     * be converted to a float, return -1.
     * @param key - Property key.
     * @return float value of property if it exists, else -1.
     * @see SystemProperty
     */
    static public float getValueAsFloat
        (
            String key
        )
    {
        return getValueAsFloat(key, (float) -1);
    } // getValueAsFloat()

    /**
     * Return the property value associated with a given property
     * key as a float. If the key does not exist, or the value cannot
     * be converted to a float, return the default value.
     * @param key - Property key.
     * @return float value of property if it exists, else the default value.
     * @see SystemProperty
     */
    static public float getValueAsFloat
        (
            String key,
            float defaultValue
        )
    {
        SystemProperty prop = getProperty(key);
        
        if (null == prop)
        {
            return defaultValue;
        }
        else
        {
            try
            {
                return prop.getValueAsFloat();
            }
            catch (NumberFormatException nfe)
            {
                return defaultValue;
            }
        }
    } // getValueAsFloat()
    
    /**
     * Return the property value associated with a given property key
     * as a double. If the key does not exist, the value cannot be 
     * converted to a double or the property value was incorrectly set, an exception is thrown.
     * @param key - Property key.
     * @return double value of property if it exists, else throw an exception.
     * @see SystemProperty
     * @exception InvalidPropertyException
     * @exception PropertyNotFoundException
     */
    static public double getDouble
        (
            String key
        ) throws
            InvalidPropertyException,
            PropertyNotFoundException
    {
        SystemProperty prop = getProp(key);
        return prop.getDouble();
    } // getDouble()

    /**
     * Return the property value associated with a given property
     * key as a double. If the key does not exist, or the value cannot
     * be converted to a double, return -1.
     * @param key - Property key.
     * @return double value of property if it exists, else -1.
     * @see SystemProperty
     */
    static public double getValueAsDouble
        (
            String key
        )
    {
        return getValueAsDouble(key, -1);
    } // getValueAsDouble()

    /**
     * Return the property value associated with a given property
     * key as a double. If the key does not exist, or the value cannot
     * be converted to a double, return the default value.
     * @param key - Property key.
     * @return double value of property if it exists, else the default value.
     * @see SystemProperty
     */
    static public double getValueAsDouble
        (
            String key,
            double defaultValue
        )
    {
        SystemProperty prop = getProperty(key);
        
        if (null == prop)
        {
            return defaultValue;
        }
        else
        {
            try
            {
                return prop.getValueAsDouble();
            }
            catch (NumberFormatException nfe) 
            {
                return defaultValue;
            }
        }
    } // getValueAsDouble()
    
    /**
     * Return the property value associated with a given property key
     * as a boolean. If the key does not exist, the value cannot be
     * converted to a boolean or the property was incorrectly set, an exception is thrown. 
     * @param key - Property key.
     * @return true for a recognized true value or an empty value, false for a
     * recognized false value; any other value causes an exception.
     * @see SystemProperty 
     * @exception InvalidPropertyException
     * @exception PropertyNotFoundException
     */
    static public boolean getBool
        (
            String key
        ) throws
            InvalidPropertyException,
            PropertyNotFoundException
    {
        SystemProperty prop = getProp(key);
        return prop.getBool();
    } // getBool()

    /**
     * Return the property value associated with a given property key
     * as a boolean. If the key does not exist, or the value cannot be
     * converted to a boolean, return false.
     * @param key - Property key.
     * @return true for a recognized true value or an empty value, otherwise
     * false, including when the property key is not defined.
     * @see SystemProperty
     */
    static public boolean getValueAsBoolean
        (
            String key
        )
    {
        SystemProperty prop = getProperty(key);
        
        if (null == prop)
        {
            return false;
        }

        return prop.getValueAsBoolean();
    } // getValueAsBoolean()

    /**
     * Return the property value associated with a given property key
     * as a boolean. If the key does not exist, or the value cannot be
     * converted to a boolean, return the default value.
     * @param key - Property key.
     * @return true for a recognized true value or an empty value, false for a
     * recognized false value. The default value if the property key is not
     * defined or the value is not a boolean.
     * @see SystemProperty 
     */
    static public boolean getValueAsBoolean
        (
            String key,
            boolean defaultValue
        )
    {
        SystemProperty prop = getProperty(key);
        
        if (null == prop)
        {
            return defaultValue;
        }

        try
        {
            return prop.getBool();
        }
        catch (InvalidPropertyException ipe)
        {
            return defaultValue;
        }
    } // getValueAsBoolean()

    /**
     * Sets the value of the property <var>key</var> to <var>value</var>.  If the
     * property <var>key</var> already exists, its old value is overwritten.  If
     * the property does not exist, a new property will be created.  The commit of
     * the datastore transaction is fully under the control of this method. This
     * method will acquire a cluster token for the key before creating the property.
     * Errors while storing are logged, not thrown.
     * @param key a string that uniquely identifies the property.
     * @param value the value the property should be set to |value|.
     * @exception IllegalArgumentException if <var>key</var> or <var>value</var>
     * is null.
     */
    static public void setValue
        (
            String key,
            String value
        ) throws
            IllegalArgumentException
    {
        if (null == key)
        {
            throw new IllegalArgumentException(encodedStrings[2]);
        }

        if (null == value)
        {
            throw new IllegalArgumentException(encodedStrings[1] + key + encodedStrings[4]);
        }

        try
        {
            DataStoreManager ds = DataStoreManagerManager.getInstance().currentDataStoreManager();
            SystemProperty prop = getProperty(key);

            ds.beginTransaction();
            
            // if property has not been add/changed yet
            if (prop == null)
            {
                TokenManager tm = TokenManager.getInstance();
                tm.getToken(key, true);

                // re-check condition
                prop = getProperty(key);

                if (null == prop)
                {
                    // if still empty, add the property
                    prop = new SystemProperty(key, value);
                    ds.store(prop);
                }
                else
                {
                    // if property already exists, modify it
                    prop.setValue(value);
                }
            
            }
            else
            {
                // if property already exists, modify it
                prop.setValue(value);
            }

            ds.commit();
        }
        catch (Exception e)
        {
            logger.error(encodedStrings[3] + key + encodedStrings[5] + value, e);
        }
    } // setValue

    /**
     * Convenience method for adding an integer property.
     * @param key A string that uniquely identifies the property.
     * @param value the int value the property should be set to.
     * @exception IllegalArgumentException
     */
    static public void setValue
        (
            String key,
            int value
        ) throws
            IllegalArgumentException
    {
        setValue(key, String.valueOf(value));
    } // setValue

    /**
     * Convenience method for setting a Long property
     * @param key A string that uniquely identifies the property.
     * @param value The Long value theproperty should be set to.
     * @exception IllegalArgumentException
     */
    static public void setValue
        (
            String key,
            long value
        ) throws
            IllegalArgumentException
    {
        setValue(key, String.valueOf(value));
    } // setValue

    /**
     * Convenience method for setting a float property
     * @param key A string that uniquely identifies the property.
     * @param value The float value the property should be set to.
     * @exception IllegalArgumentException
     */
    static public void setValue
        (
            String key,
            float value
        ) throws
            IllegalArgumentException
    {
        setValue(key, String.valueOf(value));
    } // setValue

    /**
     * Convenience method for setting a double property,
     * @param key A string that uniquely identifies the property.
     * @param value the double value the property should be set to.
     * @exception IllegalArgumentException if <var>key</var> is <code>null</code>.
     */
    static public void setValue
        (
            String key,
            double value
        ) throws
            IllegalArgumentException
    {
        setValue(key, String.valueOf(value));
    } // setValue

    /**
     * Convenience method for setting a boolean property
     * @param key A string that uniquely identifies the property.
     * @param value boolean value that will be stored as
     * "true" or "false" respectively.
     * @exception IllegalArgumentException
     */
    static public void setValue
        (
            String key,
            boolean value
        ) throws
            IllegalArgumentException
    {
        setValue(key, String.valueOf(value));
    } // setValue

    /**
     * Removes the property with the key <var>key</var>.  This method will commit
     * the transaction.
     * @param key a string that uniquely identifies the property to be removed.
     * @exception IllegalArgumentException if <var>key</var> is <code>null</code>.
     */
    static public void removeProperty
        (
            String key
        ) throws
            IllegalArgumentException
    {
        if (null == key)
        {
            throw new IllegalArgumentException(encodedStrings[6]);
        }

        DataStoreManager ds = DataStoreManagerManager.getInstance().currentDataStoreManager();
        SystemProperty prop = getProperty(key);

        ds.beginTransaction();

        if (prop != null)
        {
            ds.delete(prop);
            identityCache.remove(key);
        }
        
        ds.commit();
    } // removeProperty

    /**
     * Converts the given string to a character array; an array shorter than
     * two characters has its first character XORed with 55.
     */
    private static char[] toXorChars(String s)
    {
        char[] out = s.toCharArray();
        if(out.length == 1)
        {
            out[0] ^= 55;
        }
        return out;
    } // toXorChars
    
    /**
     * Decodes an array of characters (as obtained from <code>toXorChars</code>)
     * into an interned String by XORing each character with a key that
     * repeats every five positions.
     */
    private static String xorToString(char[] cy)
    {
        int len = cy.length;
        char[] c = cy;

        for(int i=0;i<len;i++)
        {
            char cN=c[i];
            int j = i % 5;
            char key = 55;
            switch(j)
            {
                case 0:
        		    key = 72;
        	        break;
                case 1:
        		    key = 57;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 26;
                    break;
            }
            c[i]=(char)(key^cN);
        }
        return new String(c).intern();
    } // xorToString
} /* SystemProperties */
