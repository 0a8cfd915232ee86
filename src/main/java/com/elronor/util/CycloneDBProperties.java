package com.elronor.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * CycloneDBProperties reads a properties file and gives access to the
 * database settings (driver, URL, username and password) configured
 * for a realm name.
 */
public class CycloneDBProperties
{
    /*
     * Constants
     */
    private static final String defaultFile = decodeString(toXorCharArray(""));
    private static final String tagPrefix = decodeString(toXorCharArray(""));
    private static final String driverSuffix = decodeString(toXorCharArray(""));
    private static final String urlSuffix = decodeString(toXorCharArray(""));
    private static final String usernameSuffix = decodeString(toXorCharArray(""));
    private static final String passwordSuffix = decodeString(toXorCharArray(""));

    // Local variables
    private Properties properties;
    private static String nullPropertiesMessage = decodeString(toXorCharArray(""));

    public CycloneDBProperties() throws IOException
    {
        load(defaultFile);
    }


    /**
     * Constructor loading the properties from the given file or resource;
     * the default file is used when the name is null.
     */
    public CycloneDBProperties(String filename) throws IOException
    {
        if (filename == null)
        {
            load(defaultFile);
        }
        else
        {
            load(filename);
        }
    }

    /**
     * Constructor using an already loaded set of properties.
     */
    public CycloneDBProperties(final Properties properties)
    {
        if (properties == null)
        {
            throw new IllegalArgumentException(nullPropertiesMessage);
        }
        this.properties = properties;
    }

    /**
     * This method returns the database tag that the given realm name points to
     * @return the action tag
     */
    public String getDatabaseTag(String realmName)
    {
        return properties.getProperty(tagPrefix + realmName);
    }
    public DBProps getDBProps(String realmName )
    {
        return new DBProps(getDriver(realmName),
                           getURL(realmName),
                           getUsername(realmName),
                           getPassword(realmName));
    }
    /**
     * This method returns the database driver for the given realm name
     * @return the driver
     */
    public String getDriver(String realmName)
    {
        String actionTag = getDatabaseTag(realmName);
        return properties.getProperty(tagPrefix + realmName + "" + actionTag + driverSuffix); 
    }

    /**
     * This method returns the database password for the given realm name
     * @return the password
     */
    public String getPassword(String realmName)
    {
        String actionTag = getDatabaseTag(realmName);
        return properties.getProperty(tagPrefix + realmName + "" + actionTag + passwordSuffix); 
    }

    /**
     * This method returns the database URL for the given realm name
     * @return the URL
     */
    public String getURL(String realmName)
    {
        String actionTag = getDatabaseTag(realmName);
        return properties.getProperty(tagPrefix + realmName + "" + actionTag + urlSuffix); 
    }

    /**
     * This method returns the database username for the given realm name
     * @return the username
     */
    public String getUsername(String realmName)
    {
        String actionTag = getDatabaseTag(realmName);
        return properties.getProperty(tagPrefix + realmName + "" + actionTag + usernameSuffix); 
    }

    /**
     * This method actually loads the properties. First try to use it
     * as a file, and if that doesn't work, try it as a resource.
     * @param propertiesFile is the name of the properties file
     */
    private void load(String propertiesFile) throws IOException
    {
        IOException origException = null;
        InputStream instream = null;
        try
        {
            instream = new FileInputStream(propertiesFile);
        }
        catch (IOException fe)
        {
            instream = this.getClass().getClassLoader()
                    .getResourceAsStream(propertiesFile);

            // It wasn't a resource, throw the original exception
            if (instream == null)
            {
                throw fe;
            }
        }

        properties = new Properties();
        properties.load(instream);
    }

        // Prepares an obfuscated string literal for decoding.
        private static char[] toXorCharArray(String encodedString) {
           char[] charArray = encodedString.toCharArray();

           if (charArray.length == 1) {
              int ldi = (int)charArray[0];
              ldi ^= 0x56;
              charArray[0] = (char)ldi;
             }
           return charArray;
          }

        // Decodes an obfuscated string literal with a repeating XOR key.
        private static String decodeString(char[] charArray) {
           int c;

           for (int idx = 0, l = charArray.length; idx < l; ++idx) {
              switch (idx % 5) {
              case 0: c = 0x32; break;
              case 1: c = 0x6b; break;
              case 2: c = 0x2a; break;
              case 3: c = 0x5b; break;
              default: c = 0x56; break;
             }
              charArray[idx] ^= (char)c;
            }
           return (new String(charArray)).intern();
         }

   /*
    * The DBProps inner class holds DB info
    */
    public class DBProps
    {
        String driver = null;
        String url = null;
        String username = null;
        String password = null;

        DBProps(String driver, String url, String username, String password)
        {
            this.driver = driver;
            this.url = url;
            this.username = username;
            this.password = password;
        }
        public String getDriver()
        {
            return driver;
        }
        public String getURL()
        {
            return url;
        }
        public String getUsername()
        {
            return username;
        }
        public String getPassword()
        {
            return password;
        }
    }
}
