/*
 * Describes services a cluster node may start, each with a license rule and separate permission
 * flags for the CN, TE and TX node types. getServiceStarterItems builds one shared static list on
 * first use: the built-in items, then whatever the plugin step adds, then the final items.
 * getStarterName asks isActiveFor, which checks the license rule first and then the node type. On
 * a single VM the flags are ignored and only CN is accepted. The list, constants and message
 * fragments are all set in the static initializer, which must run in the order written.
 */
package com.elronor.clustercontroller.controlnode.startup;

import com.dalrolia.cluster.clusterbus.NodeType;
import com.dalrolia.common.plugin.PluginManager;
import com.elronor.clustercontroller.controlnode.Node;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class ServiceStarterItem {
   private static final Logger log;
   /**
    * The four license values are compared by equals in isLicensed; an item whose license matches
    * none of them is never licensed.
    */
   public static final String LICENSE_TE;
   public static final String LICENSE_TX;
   public static final String LICENSE_TE_AND_TX;
   public static final String LICENSE_TE_OR_TX;
   public static final String SERVICE_STARTER_ITEM_PLUGIN_NAME;
   public static final ServiceStarterItem[] SERVICE_STARTER_ITEMS;
   public static final ServiceStarterItem[] FINAL_SERVICE_STARTER_ITEMS;
   /**
    * Shared cache for getServiceStarterItems; while it is empty the next call rebuilds it, and
    * because it is public and mutable, other code can change what later calls return.
    */
   public static ArrayList<ServiceStarterItem> serviceStarterItemsList;
   private String name;
   private String license;
   private boolean cnAllowed;
   private boolean teAllowed;
   private boolean txAllowed;
   /**
    * Message fragments for log lines and toString, filled in the static block; this initializer
    * runs before that block because it comes first in the text.
    */
   private static String[] strings = new String[8];

   public ServiceStarterItem(String name, String license, boolean cnAllowed, boolean teAllowed, boolean txAllowed) {
      this.name = name;
      this.license = license;
      this.cnAllowed = cnAllowed;
      this.teAllowed = teAllowed;
      this.txAllowed = txAllowed;
   }

   public static ServiceStarterItem[] getServiceStarterItems() {
      // Only the first call, or any call after the list has been emptied, does the work; later
      // calls reuse the cached entries.
      if(serviceStarterItemsList.size() == 0) {
         ServiceStarterItem[] items;
         int count = (items = SERVICE_STARTER_ITEMS).length;

         int i;
         for(i = 0; i < count; ++i) {
            ServiceStarterItem e = items[i];
            serviceStarterItemsList.add(e);
         }

         // Plugins get the live list after the built-in items and before the final items, so
         // anything they append sits between the two groups.
         PluginManager.getInstance().initializePlugins(SERVICE_STARTER_ITEM_PLUGIN_NAME, serviceStarterItemsList);
         // The final items are appended after the plugin step so that they always end the list.
         count = (items = FINAL_SERVICE_STARTER_ITEMS).length;

         for(i = 0; i < count; ++i) {
            ServiceStarterItem item = items[i];
            serviceStarterItemsList.add(item);
         }
      }

      // A zero-length argument makes toArray allocate a new array of the list's size, so changing
      // the returned array does not change the cache.
      return serviceStarterItemsList.toArray(new ServiceStarterItem[0]);
   }

   /**
    * Returns null when the item is inactive, so every caller must check for null before using the
    * name.
    */
   public String getStarterName(NodeType jvmType, boolean teLicensed, boolean txLicensed) {
      if(!this.isActiveFor(jvmType, teLicensed, txLicensed)) {
         return null;
      } else {
         log.debug(strings[1] + jvmType + strings[2] + this.name);
         return this.name;
      }
   }

   /**
    * The license check comes first, so an unlicensed item is rejected even on a single VM.
    * Example: an item with flags false, true, false (CN not allowed, TE allowed) and teLicensed
    * true gives true for CN on a single VM, false for TE on a single VM, and false for CN on
    * several VMs.
    */
   private boolean isActiveFor(NodeType jvmType, boolean teLicensed, boolean txLicensed) {
      if(!this.isLicensed(teLicensed, txLicensed)) {
         return false;
      } else if(Node.isSingleVm()) {
         return jvmType.equals(NodeType.CN);
      } else if(jvmType.equals(NodeType.CN) && this.cnAllowed) {
         return true;
      } else if(jvmType.equals(NodeType.TE) && this.teAllowed) {
         return true;
      } else if(jvmType.equals(NodeType.TX) && this.txAllowed) {
         return true;
      } else {
         // Only a flag mismatch on several VMs is logged; license failures and single-VM
         // rejections return quietly.
         log.debug(strings[1] + jvmType + strings[0] + this.name);
         return false;
      }
   }

   private boolean isLicensed(boolean teLicensed, boolean txLicensed) {
      // Example: with teLicensed false and txLicensed true, a TE_OR_TX item is licensed but a
      // TE_AND_TX item is not. A null license would throw here, because equals is called on the
      // field.
      return this.license.equals(LICENSE_TE_AND_TX)?teLicensed && txLicensed:(this.license.equals(LICENSE_TE_OR_TX)?teLicensed || txLicensed:(this.license.equals(LICENSE_TE)?teLicensed:(this.license.equals(LICENSE_TX)?txLicensed:false)));
   }

   @Override
   public String toString() {
      StringBuilder output = new StringBuilder();
      output.append(strings[5]).append(this.name).append(strings[3]).append(this.license);
      output.append(strings[4]).append(this.cnAllowed).append(strings[7]).append(this.teAllowed).append(strings[6]).append(this.txAllowed);
      return output.toString();
   }

   // First step of string decoding: single characters get an extra XOR.
   private static char[] toXorChars(String value) {
      char[] chars;
      if ((chars = value.toCharArray()).length == 1) {
         chars[0] = (char)(chars[0] ^ 45);
      }

      return chars;
   }

   // Second step of string decoding: XOR with a five-value repeating key.
   private static String decodeChars(char[] chars) {
      // Each character is XORed with a key picked by its position mod 5, so positions 0 and 5 use
      // the same key. Applying the same pass twice restores the input.
      for(int i = 0; i < chars.length; ++i) {
         char current = chars[i];
         int key;
         switch(i % 5) {
         case 0:
            key = 82;
            break;
         case 1:
            key = 120;
            break;
         case 2:
            key = 32;
            break;
         case 3:
            key = 63;
            break;
         default:
            key = 45;
         }

         current = (char)(current ^ key);
         chars[i] = current;
      }

      // intern returns the canonical instance, so equal decoded strings are the same object.
      return (new String(chars)).intern();
   }

   static {
      // The license constants must be set before the item arrays, because each item's constructor
      // receives one of them.
      SERVICE_STARTER_ITEM_PLUGIN_NAME = decodeChars(toXorChars(""));
      LICENSE_TX = decodeChars(toXorChars(""));
      LICENSE_TE = decodeChars(toXorChars(""));
      LICENSE_TE_OR_TX = decodeChars(toXorChars(""));
      LICENSE_TE_AND_TX = decodeChars(toXorChars(""));
      strings[0] = decodeChars(toXorChars(""));
      strings[1] = decodeChars(toXorChars(""));
      strings[2] = decodeChars(toXorChars(""));
      strings[3] = decodeChars(toXorChars(""));
      strings[4] = decodeChars(toXorChars(""));
      strings[5] = decodeChars(toXorChars(""));
      strings[6] = decodeChars(toXorChars(""));
      strings[7] = decodeChars(toXorChars(""));
      log = Logger.getLogger(decodeChars(toXorChars("")));
      // Built-in items, in the order in which they are added to the shared list.
      SERVICE_STARTER_ITEMS = new ServiceStarterItem[]{
         new ServiceStarterItem(decodeChars(toXorChars("")), LICENSE_TE, true, true, false),
         new ServiceStarterItem(decodeChars(toXorChars("")), LICENSE_TE_OR_TX, true, true, true),
         new ServiceStarterItem(decodeChars(toXorChars("")), LICENSE_TE, true, true, false),
         new ServiceStarterItem(decodeChars(toXorChars("")), LICENSE_TE_OR_TX, true, true, true),
         new ServiceStarterItem(decodeChars(toXorChars("")), LICENSE_TE_OR_TX, true, true, true),
         new ServiceStarterItem(decodeChars(toXorChars("")), LICENSE_TE, true, true, true),
         new ServiceStarterItem(decodeChars(toXorChars("")), LICENSE_TE_OR_TX, true, true, true),
         new ServiceStarterItem(decodeChars(toXorChars("")), LICENSE_TE, true, false, false),
         new ServiceStarterItem(decodeChars(toXorChars("")), LICENSE_TE_OR_TX, true, true, true),
         new ServiceStarterItem(decodeChars(toXorChars("")), LICENSE_TE_OR_TX, false, true, true),
         new ServiceStarterItem(decodeChars(toXorChars("")), LICENSE_TE, true, true, true),
         new ServiceStarterItem(decodeChars(toXorChars("")), LICENSE_TE, true, true, true),
         new ServiceStarterItem(decodeChars(toXorChars("")), LICENSE_TE_OR_TX, true, true, true),
         new ServiceStarterItem(decodeChars(toXorChars("")), LICENSE_TE, false, true, false),
         new ServiceStarterItem(decodeChars(toXorChars("")), LICENSE_TE, true, true, false),
         new ServiceStarterItem(decodeChars(toXorChars("")), LICENSE_TE, true, true, false),
         new ServiceStarterItem(decodeChars(toXorChars("")), LICENSE_TE, true, true, false),
         new ServiceStarterItem(decodeChars(toXorChars("")), LICENSE_TE, true, true, true),
         new ServiceStarterItem(decodeChars(toXorChars("")), LICENSE_TE, true, true, true),
         new ServiceStarterItem(decodeChars(toXorChars("")), LICENSE_TE_OR_TX, true, true, true),
         new ServiceStarterItem(decodeChars(toXorChars("")), LICENSE_TE_OR_TX, true, true, true),
         new ServiceStarterItem(decodeChars(toXorChars("")), LICENSE_TE, true, true, false),
         new ServiceStarterItem(decodeChars(toXorChars("")), LICENSE_TE, true, true, true),
         new ServiceStarterItem(decodeChars(toXorChars("")), LICENSE_TE, false, true, false),
         new ServiceStarterItem(decodeChars(toXorChars("")), LICENSE_TX, true, false, true),
         new ServiceStarterItem(decodeChars(toXorChars("")), LICENSE_TX, false, false, true),
         new ServiceStarterItem(decodeChars(toXorChars("")), LICENSE_TX, true, true, true),
         new ServiceStarterItem(decodeChars(toXorChars("")), LICENSE_TX, true, true, true),
         new ServiceStarterItem(decodeChars(toXorChars("")), LICENSE_TX, true, true, true),
         new ServiceStarterItem(decodeChars(toXorChars("")), LICENSE_TE_OR_TX, true, false, false),
         new ServiceStarterItem(decodeChars(toXorChars("")), LICENSE_TE_OR_TX, true, true, true),
         new ServiceStarterItem(decodeChars(toXorChars("")), LICENSE_TE_OR_TX, true, false, false),
         new ServiceStarterItem(decodeChars(toXorChars("")), LICENSE_TE, false, true, false),
         new ServiceStarterItem(decodeChars(toXorChars("")), LICENSE_TE, true, false, false),
         new ServiceStarterItem(decodeChars(toXorChars("")), LICENSE_TE_OR_TX, true, false, false),
         new ServiceStarterItem(decodeChars(toXorChars("")), LICENSE_TE_OR_TX, true, false, false),
         new ServiceStarterItem(decodeChars(toXorChars("")), LICENSE_TE_OR_TX, true, false, false),
         new ServiceStarterItem(decodeChars(toXorChars("")), LICENSE_TE_OR_TX, true, true, true),
         new ServiceStarterItem(decodeChars(toXorChars("")), LICENSE_TE_OR_TX, true, true, true),
         new ServiceStarterItem(decodeChars(toXorChars("")), LICENSE_TE_OR_TX, true, true, true),
         new ServiceStarterItem(decodeChars(toXorChars("")), LICENSE_TE, true, false, false),
         new ServiceStarterItem(decodeChars(toXorChars("")), LICENSE_TE, false, true, false),
         new ServiceStarterItem(decodeChars(toXorChars("")), LICENSE_TE_OR_TX, true, false, false)};
      // A single item with the TX license, allowed on all three node types; getServiceStarterItems
      // always adds it last.
      FINAL_SERVICE_STARTER_ITEMS = new ServiceStarterItem[]{new ServiceStarterItem(decodeChars(toXorChars("")), LICENSE_TX, true, true, true)};
      // Created last; getServiceStarterItems calls size() on it, so it must not be null when that
      // method runs.
      serviceStarterItemsList = new ArrayList<>();
   }
}
