/*
 * Service starter that ties the alert manager's cluster-singleton registration to the control
 * node's service lifecycle: start() registers the manager under its cluster bus key, and stop()
 * removes it. The first call here also initializes the manager class, which builds its single
 * instance.
 */
package com.elronor.alerts;

import com.elronor.clustercontroller.controlnode.startup.ServiceStarter;

import org.apache.log4j.Logger;

public class AlertsStartup implements ServiceStarter {
   private static final Logger logger;

   private static String[] strings = new String[]{decode(toXorChars(""))
      , decode(toXorChars(""))
   };

   public void start() {
      logger.debug(strings[1]);
      // Delegates to the manager, which registers its eager instance under clusterBusKey.
      AlertDefinitionsManager.startClusterSingleton();
   }

   public void stop() {
      logger.debug(strings[0]);
      // Deregisters using the same key that start() registered.
      AlertDefinitionsManager.stopClusterSingleton();
   }

   private static char[] toXorChars(String s) {
      // One-character inputs get a fixed XOR before decoding; longer ones pass through unchanged.
      char[] chars = s.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 79);
      }

      return chars;
   }

   // Reverses the XOR obfuscation of a string literal with a repeating five-value key.
   private static String decode(char[] chars) {
      int length = chars.length;

      for(int i = 0; length > i; ++i) {
         char key;
         switch(i % 5) {
         case 0:
            key = 'g';
            break;
         case 1:
            key = 'B';
            break;
         case 2:
            key = '3';
            break;
         case 3:
            key = '6';
            break;
         default:
            key = 'O';
         }

         chars[i] = (char)(chars[i] ^ key);
      }

      return (new String(chars)).intern();
   }

   static {
      logger = Logger.getLogger(decode(toXorChars("")));
   }
}
