package com.elronor.util;

import com.dalrolia.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * Singleton-holder class that loads version properties resources from jar
 * files on the class path. This information may be used to populate a
 * {@link VersionComparator} instance, and version information may be
 * loaded from multiple resources.
 */
public class VersionInformation
{
   /**
    * The path of the properties entry inside each jar that contains the
    * version properties.
    */
   private static final String propertiesPath =
      decodeString(stringToChars(""));
   /**
    * Encoded strings.
    */
   private static final String[] strings =
   {
      decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
   };
   /**
    * Names of version-loaded resources.
    */
   private static final String[] versionResources =
   {
      decodeString(stringToChars("")),
      decodeString(stringToChars(""))
      ,  strings[19],
      decodeString(stringToChars(""))
      ,  decodeString(stringToChars(""))
      ,  decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
   };
   /**
    * Logger instance.
    */
   private static org.apache.log4j.Logger logger
      = org.apache.log4j.Logger.getLogger(decodeString(stringToChars("")));
   /**
    * Singleton instance holder.
    */
   private static VersionInformation instance;
   /**
    * Map of the Properties instance corresponding to each loaded resource,
    * keyed by resource name.
    */
   private HashMap<String, Properties> propertiesByJar;

   /**
    * Private constructor.
    */
   private VersionInformation()
   {
      loadVersionProperties();
   }

   /**
    * Return the Properties instance for the loaded resource.
    * @param aVersionKey resource key
    * @return the properties instance or null if not loaded.
    */
   public Properties getVersionProperties(String aVersionKey)
   {
      return propertiesByJar.get(aVersionKey);
   }

   /**
    * Return the loaded map of Properties instances, with the keys being the
    * resource names, and the values the properties instances.
    * @return the internal map. Please don't modify it!
    */
   public HashMap getVersionProperties()
   {
      return propertiesByJar;
   }

   /**
    * Load all known resources from the class path.
    */
   private void loadVersionProperties()
   {
      propertiesByJar = new HashMap<>(versionResources.length);

      for (int i = 0; i < versionResources.length; i++)
      {
         Properties versionPropsInfo =
            loadJarProperties(versionResources[i]);
         if (null != versionPropsInfo)
            propertiesByJar.put(versionResources[i], versionPropsInfo);
      } // for
   } // loadVersionProperties()
   /**
    * Load a specific Properties resource from a jar file.
    * @param aVersionResourceName the version resource name to load. This
    * name is also used as a key in the map of Properties instances used by
    * this class.
    * @return Properties instance or null.
    */
   private Properties loadJarProperties(String aVersionResourceName)
   {
      JarFile jarFile = openJarResource(aVersionResourceName);
      if (null == jarFile)
         return null; // let's get outta here

      InputStream istr = null;
      Properties pro = null;
      try
      {
         // Get the zip entry from the jar file
         istr = jarFile.getInputStream(new ZipEntry(propertiesPath));

         // If we are missing the resource, output a warning and return.
         if (null == istr)
         {
            logger.warn(strings[26] + aVersionResourceName);
            return null;
         }

         pro = new Properties();
         pro.load(istr); // pull the properties from the input stream

         // Check that the important values were filled in, and fill in a
         // default for any that are missing.
         fillMissingProperties(pro, jarFile.getName());

      }
      catch (IOException io)
      {
         logger.warn(strings[26] + aVersionResourceName +
            strings[3] + io.toString());
         return null;
      }
      finally
      {
         closeQuietly(istr);
      }

      return pro;
   } // loadJarProperties()
   /**
    * Check the loaded version properties for consistency.
    * @param aProperties the loaded properties instance of a resource
    * @param aJarName the name of the jar file providing the resource
    */
   private void fillMissingProperties(Properties aProperties, String aJarName)
   {
      String key = strings[13];
      String defval = strings[14];
      if (StringUtil.isNullEmptyOrBlank
         (aProperties.getProperty(key)))
      {
         logger.warn("" + key + strings[11] +
            aJarName);
         aProperties.put(key, defval);
      }

      key = strings[12];
      if (StringUtil.isNullEmptyOrBlank
         (aProperties.getProperty(key)))
      {
         logger.warn("" + key + strings[11] +
            aJarName);
         aProperties.put(key, defval);
      }

      key = strings[10];
      if (StringUtil.isNullEmptyOrBlank
         (aProperties.getProperty(key)))
      {
         logger.warn("" + key + strings[11] +
            aJarName);
         aProperties.put(key, defval);
      }
   } // fillMissingProperties()
   /**
    * Load a JarFile resource by name.
    * @param aResourceName the resource name to load from the classpath.
    * @return the Jar file instance, or null on a problem.
    */
   private JarFile openJarResource(String aResourceName)
   {
      JarFile jar = null;
      try
      {
         ClassLoader cl = Thread.currentThread().getContextClassLoader();
         if (null == cl)
            cl = this.getClass().getClassLoader();

         // Acquire the location of the resource.
         URL sourceURL = cl.getResource(aResourceName);
         if (null == sourceURL)
         {
            logger.debug(strings[27] + aResourceName);
            return null;
         }

         String jarPath = sourceURL.getPath();

         jar = new JarFile(new File(jarPath));
      }
      catch (IOException io)
      {
         logger.warn(strings[28] + aResourceName +
            strings[3] + io.toString());
      }

      return jar;
   } // openJarResource()

   /**
    * Retrieve the properties from a named resource, which may be found
    * either as a file or inside a jar.
    * @param aResourceName the resource name
    * @return the Properties instance, or null.
    */
   public static Properties getPropertiesFile(String aResourceName)
   {
      Properties props = null;

      try
      {
         // Acquire the location of the resource.
         URL sourceURL = Thread.currentThread().getContextClassLoader().
            getResource(aResourceName);

         if (null == sourceURL)
         {
            logger.warn(strings[5] +
               aResourceName);
            return props;
         }

         InputStream is = null;
         File pf;

         if (strings[4].equalsIgnoreCase(sourceURL.getProtocol()))
         {
            pf = new File(sourceURL.getPath());
            if (null != pf)
            {
               props = new Properties();
               props.load(new FileInputStream(pf));
            }
         }
         else if (strings[9].equalsIgnoreCase(sourceURL.getProtocol()))
         {
            JarURLConnection jarURLConnection =
               (JarURLConnection) sourceURL.openConnection();
            is = jarURLConnection.getInputStream();
            if (null != is)
            {
               props = new Properties();
               props.load(is);
            }
            else
            {
               logger.warn(strings[7] +
                  aResourceName + strings[6]);
            } // else
         }
      } // try
      catch (IOException io)
      {
         logger.warn(strings[8] +
            aResourceName + strings[3] + io.toString());
         return null;
      } // catch
      return props;
   } // getPropertiesFile()

   /**
    * Acquire the version information for the running assembly as an instance
    * of VersionComparator.
    * @return the version comparator.
    */
   public static VersionComparator getMyVersion()
   {
      Properties props = getInstance().getVersionProperties(strings[19]);
      if (null == props)
      {
         // Fall back to the properties resource on the class path.
         props = VersionInformation.getPropertiesFile(propertiesPath);
      }

      // if we couldn't load any values then return
      if (null == props)
      {
         logger.warn(strings[20]);
         return null;
      }

      return new VersionComparator(props);
   }

   /**
    * Gets the version formatted as name/build number, followed by the
    * version.
    * @return result
    */
   public static String getMyVersionWithFormat()
   {
      String suiteName = null;
      String buildNumber = null;
      String version = null;
      Properties props = getInstance().getVersionProperties(strings[19]);
      if (null != props)
      {
         suiteName = props.getProperty(strings[13]);
         buildNumber = props.getProperty(
            strings[12]);
         version = props.getProperty(strings[10]);
      }

      if (null == suiteName)
         suiteName = strings[25];

      if (null == buildNumber)
         buildNumber = strings[24];

      if (null == version)
         version = strings[23];

      return suiteName.replace(' ', '-') + '/'
         + buildNumber.replace(' ', '-') +
         ' ' + strings[22] +
         version.replace(' ', '-');
   } // getMyVersionWithFormat()

   /**
    * Returns a string that can be used for comparing two versions. By using
    * the type of the version branch, you get more control over which
    * version-part should be compared. VC_SUPERRELEASE_BRANCH_BUILD will
    * return superrelease and branch and build as string concatenated.
    * @param aVersionType VC_SUPERRELEASE, VC_SUPERRELEASE_BRANCH,
    * VC_SUPERRELEASE_BRANCH_BUILD or VC_SUPERRELEASE_BRANCH_SP1_BUILD
    * @return result
    */
   public static String getVersion(int aVersionType)
   {
      String version = "";

      VersionComparator cvc = getMyVersion();
      String superRelease = cvc.getSuper() + "" + cvc.getMajor() + "" +
         cvc.getMinor();

      if (aVersionType == VersionComparator.VC_SUPERRELEASE)
      {
         version = superRelease;
      }
      else if (aVersionType == VersionComparator.VC_SUPERRELEASE_BRANCH)
      {
         version = superRelease + "" + cvc.getBranch();
      }
      else if (aVersionType == VersionComparator.
         VC_SUPERRELEASE_BRANCH_BUILD)
      {
         version = superRelease + "" + cvc.getBranch() + "" + cvc.getBuild();
      }
      else if (aVersionType == VersionComparator.
         VC_SUPERRELEASE_BRANCH_BUILD_COMPONENT)
      {
         version = superRelease + "" + cvc.getBranch() + "" + cvc.getBuild() +
            "" + cvc.getComponent();
      }
      else if (aVersionType == VersionComparator.
         VC_SUPERRELEASE_BUILD)
      {
         version = superRelease + "" + cvc.getBuild();
      }
      else if (aVersionType == VersionComparator.
         VC_SUPERRELEASE_BRANCH_SP1_BUILD)
      {
         version = superRelease + "" + cvc.getBranch() + "" +
            cvc.getServicepack1() + "" + cvc.getBuild();
      }
      else if (aVersionType == VersionComparator.
         VC_SUPERRELEASE_BRANCH_SP1_SP2_BUILD)
      {
         version = superRelease + "" + cvc.getBranch() + "" +
            cvc.getServicepack1() + "" + cvc.getServicepack2() +
            "" + cvc.getBuild();
      }
      else
      {
         version = cvc.toString();
      }

      return version;
   }

   /**
    * Write the version information to the log.
    */
   public void logVersionInfo()
   {
      logger.info(strings[21] + toString());
   } // logVersionInfo()

   /**
    * Return the version information of all loaded resources as one string.
    * @return String
    */
   @Override
   public String toString()
   {
      StringBuffer sb = new StringBuffer();
      int instNum = 1;

      Set set = getVersionProperties().entrySet();

      // iterate over all keys
      Iterator i = set.iterator();
      while (i.hasNext())
      {
         Map.Entry me = (Map.Entry) i.next();
         String key = (String) me.getKey();

         logger.debug(strings[17] + key);

         // Retrieve the Properties instance
         Properties versionProperties = (Properties) me.getValue();

         if (null == versionProperties)
         {
            logger.debug
               (strings[18] + key);
         } // if
         else
         {
            // Add what we know...
            sb.append(instNum > 1 ? strings[15] : "");
            sb.append(versionProperties.getProperty(strings[13]));
            sb.append("");
            sb.append(versionProperties.getProperty(strings[12]));
            sb.append(strings[16]);
            sb.append(versionProperties.getProperty(strings[10]));
            sb.append("");
         } // else
         instNum++;
      } // while

      return sb.toString();
   } // toString()
   /**
    * Close the underlying stream.
    * @param aStream the stream to close
    */
   private void closeQuietly(InputStream aStream)
   {
      try
      {
         if (null != aStream)
            aStream.close();
      }
      catch (IOException io)
      {
         logger.warn(strings[29] + io.toString());
      }
   } // closeQuietly()

   /**
    * Main entry, for debugging.
    * @param aArgs array of program arguments
    */
   public static void main(String [] aArgs)
   {
      System.out.println(strings[2]);
      Set set =
         VersionInformation.getInstance().getVersionProperties().entrySet();
      Iterator i = set.iterator();
      while (i.hasNext())
      {
         Map.Entry me = (Map.Entry) i.next();
         System.out.println(strings[1] + me.getKey());
         Properties pi = (Properties) me.getValue();
         Enumeration e = pi.propertyNames();
         while (e.hasMoreElements())
         {
            String key = (String) e.nextElement();
            System.out.println(key + strings[0] + pi.get(key));
         } // while
      } // while
   } // main()

   /**
    * Return the singleton instance of this class.
    * @return VersionInformation
    */
   public static synchronized VersionInformation getInstance()
   {
      if (null == instance)
         instance = new VersionInformation();
      return instance;
   } // getInstance()

   /**
    * Reset the singleton instance of this class.
    */
   public static synchronized void resetInstance()
   {
      if (null != instance)
         instance = null;
   } // resetInstance()

   /**
    * Convert the input string to chars; a string shorter than two chars
    * has its first char XORed with a fixed key.
    */
   private static char [] stringToChars(String aString)
   {
      char [] chars = aString.toCharArray();
      if (chars.length == 1)
         chars[0] ^= 0x57;
      return chars;
   }

   /**
    * Decode the input char array and return the string
    * <br>XOR char values with a repeating five-value key
    */
   private static String decodeString(char [] aChars)
   {
      for (int i = 0, iMax = aChars.length; i < iMax; i++)
      {
         int key;
         switch (i % 5)
         {
            case 0:
               key = 42;
               break;
            case 1:
               key = 6;
               break;
            case 2:
               key = 104;
               break;
            case 3:
               key = 28;
               break;
            default:
               key = 87;
               break;
         }
         aChars[i] ^= key;
      }
      return new String(aChars).intern();
   }
} // class VersionInformation
