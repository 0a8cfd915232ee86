/*
 * Starts and stops the security services of a control node through one lazily created instance.
 * start initializes Crossworks, starts the certificate loader and the CRL update task only when
 * Crossworks is not passport-integrated, then starts the properties monitor. stop shuts down all
 * three without checking whether they were started. A static flag, changed only inside
 * synchronized methods of the single instance, makes repeated start calls do nothing until stop
 * clears it.
 */
package com.elronor.clustercontroller.controlnode.startup;

import com.elronor.clustercontroller.controlnode.startup.valence.CertificateLoader;
import com.elronor.clustercontroller.controlnode.startup.valence.CrlUpdateTask;
import com.elronor.crossworks.Crossworks;
import com.elronor.crossworks.CrossworksPropertiesMonitor;

import org.apache.log4j.Logger;

public class ValenceStarter {
   private static ValenceStarter instance;
   private static final Logger log;
   private static boolean started;
   /**
    * Runs before the static block because it comes first in the text; index 1 is logged before
    * startup and index 0 after.
    */
   private static String[] strings = new String[]{decodeChars(toXorChars("")), decodeChars(toXorChars(""))};

   private ValenceStarter() {
   }

   public static synchronized ValenceStarter getInstance() {
      if(instance == null) {
         instance = new ValenceStarter();
      }

      return instance;
   }

   public synchronized void start() {
      // The flag is set only after every step returns, so if a step throws, a later call runs the
      // whole sequence again, including initialize.
      if(!started) {
         log.info(strings[1]);
         Crossworks.getInstance().initialize();
         // The passport check runs only after initialize has been called on the same instance.
         if(!Crossworks.getInstance().isPassPortIntegrated()) {
            CertificateLoader.startup();
            CrlUpdateTask.startup();
         }

         CrossworksPropertiesMonitor.getInstance().start();
         started = true;
         log.info(strings[0]);
      }
   }

   public synchronized void stop() {
      // Shuts down the certificate tasks even when start skipped them because Crossworks was
      // passport-integrated.
      CrlUpdateTask.shutdown();
      CertificateLoader.shutdown();
      CrossworksPropertiesMonitor.getInstance().stop();
      started = false;
   }

   // First step of string decoding: single characters get an extra XOR.
   private static char[] toXorChars(String value) {
      char[] chars;
      if((chars = value.toCharArray()).length == 1) {
         chars[0] = (char)(chars[0] ^ 11);
      }

      return chars;
   }

   // Second step of string decoding: XOR with a five-value repeating key.
   private static String decodeChars(char[] chars) {
      for(int i = 0; i < chars.length; ++i) {
         char current = chars[i];
         int key;
         switch(i % 5) {
         case 0:
            key = 33;
            break;
         case 1:
            key = 29;
            break;
         case 2:
            key = 124;
            break;
         case 3:
            key = 33;
            break;
         default:
            key = 11;
         }

         current = (char)(current ^ key);
         chars[i] = current;
      }

      return (new String(chars)).intern();
   }

   static {
      // These assignments repeat the default values that static fields already hold.
      instance = null;
      log = Logger.getLogger(decodeChars(toXorChars("")));
      started = false;
   }
}
