/*
 * Cluster bus message that carries an operation code and an alert definition id to the node
 * holding the alert cluster singleton, where execute() applies it to the AlertDefinitionsManager
 * instance. Senders such as removeAlertDefinition block waiting for a reply, so execute() answers
 * in a finally block even when the operation throws.
 */
package com.elronor.alerts;

import com.dalrolia.cluster.clusterbus.AbstractMessage;
import com.dalrolia.cluster.clusterbus.NotAMemberException;

import org.apache.log4j.Logger;

public class AlertSingletonOperation extends AbstractMessage {
   private static final Logger logger;

   /**
    * Operation codes read by the switch in execute(); they must stay in step with its case labels.
    */
   public static final int DeleteAlert = 0;

   public static final int UpdateAlert = 1;

   public static final int AlertSystemStartupCompleted = 2;

   private int operation;

   private String alertDefId;

   static final long serialVersionUID = -5317040088672445232L;

   /**
    * Built by this field initializer, which runs before the static block assigns the logger.
    */
   private static String[] strings = new String[]{decode(toXorChars(""))
      , decode(toXorChars(""))
   };

   public AlertSingletonOperation(int operation, String alertDefId) {
      this.operation = operation;
      this.alertDefId = alertDefId;
   }

   @Override
   public void execute() {
      try {
         // An unknown code does nothing but is still answered.
         switch(this.operation) {
         case 0:
            AlertDefinitionsManager.getInstance().deleteAlertDefinitionById(this.alertDefId);
            break;
         case 1:
            AlertDefinitionsManager.getInstance().refreshAlertDefinition(this.alertDefId);
            break;
         case 2:
            AlertDefinitionsManager.getInstance().alertSystemStartupCompleted();
            break;
         default:
         }
      } finally {
         if (this.isResponseRequested()) {
            try {
               this.respond(strings[1]);
            } catch (NotAMemberException e) {
               // A failed reply is only logged and does not replace an exception thrown by the
               // operation itself.
               logger.error(strings[0], e);
            }
         }

      }
   }

   private static char[] toXorChars(String s) {
      // Same scheme as in AlertDefinitionsManager but with its own fixed value and keys, so
      // results are not interchangeable between classes.
      char[] chars = s.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 93);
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
            key = 5;
            break;
         case 1:
            key = '\\';
            break;
         case 2:
            key = '\n';
            break;
         case 3:
            key = 'p';
            break;
         default:
            key = ']';
         }

         chars[i] = (char)(chars[i] ^ key);
      }

      return (new String(chars)).intern();
   }

   static {
      logger = Logger.getLogger(decode(toXorChars("")));
   }
}
