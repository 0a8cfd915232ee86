/*
 * Manages alert definitions held in the data store and keeps runtime counters for the alert
 * system. One instance, built during class initialization, is registered on the cluster bus as a
 * cluster singleton. Its start() waits for a startup signal on licensed nodes, activates each
 * enabled definition, registers the monitoring bean and fills in unset system properties, and
 * stop() unregisters the bean and clears active alerts. Deletes and refreshes from any node travel
 * as AlertSingletonOperation messages to the singleton node, which calls back into
 * deleteAlertDefinitionById or refreshAlertDefinition. Event and alert counters live in lazily
 * created TimeQueue fields that the monitoring bean reads.
 */
package com.elronor.alerts;

import com.dalrolia.cluster.clusterbus.ClusterBus;
import com.dalrolia.cluster.clusterbus.ClusterSingleton;
import com.dalrolia.cluster.clusterbus.NodeId;
import com.dalrolia.cluster.clusterbus.NodeType;
import com.dalrolia.cluster.clusterbus.NotAMemberException;
import com.dalrolia.util.StringUtil;
import com.elronor.clustercontroller.license.LicenseManager;
import com.elronor.clustercontroller.stats.TimeQueue;
import com.elronor.common.system.SystemProperties;
import com.elronor.licensing.LicenseExpiredException;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.Query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class AlertDefinitionsManager implements ClusterSingleton {
   private static final Logger logger;

   private static AlertDefinitionsManager instance;

   /**
    * Key under which the instance is registered and later deregistered on the cluster bus; both
    * calls must use the same value.
    */
   public static final String clusterBusKey;

   /**
    * Maps an alert definition id to the mutable list of its active alerts. getActiveAlerts creates
    * entries on first lookup and discardAlertDefinition removes them. Its size is what
    * getAlertDefinitionCount reports.
    */
   private Map activeAlerts = new HashMap();

   /**
    * Set through the startup-completed operation, which may arrive on a message thread, and polled
    * by start() to end its wait early.
    */
   private boolean alertSystemStartupCompleted = false;

   private AlertSystemMBean mBean;

   /**
    * Each TimeQueue stays null until its first increment, so the matching getters return null, not
    * zero, before any event of that kind.
    */
   private TimeQueue totalEvents;

   private TimeQueue documentEvents;

   private TimeQueue messageEvents;

   private TimeQueue alertsFired;

   private TimeQueue actionsFired;

   private TimeQueue cumulativeActiveAlerts;

   private TimeQueue outOfOrderDocumentEvents;

   static final long serialVersionUID = 332210704991346373L;

   private static String[] strings;

   /**
    * Private, so the only instance is the one built in the static initializer. It logs here, so
    * logger and strings must already be set.
    */
   private AlertDefinitionsManager() {
      logger.debug(strings[19]);
   }

   /**
    * Returns null for a null id. A non-numeric id makes Long.valueOf throw NumberFormatException.
    */
   public AlertDefinition getAlertDefinition(String id) {
      if (null != id) {
         logger.debug(strings[9] + id + strings[8]);
         DataStoreManager dsm = getDataStoreManager();
         return (AlertDefinition)dsm.getObject(Long.valueOf(id), AlertDefinition.class);
      }
      return null;
   }

   public Collection<AlertDefinition> getAlertDefinitions() {
      DataStoreManager dsm = getDataStoreManager();
      Query query = dsm.createQuery(AlertDefinition.class);
      // Sorts ascending by two fields; the first one appended is the primary order.
      query.appendAscendingOrder(strings[15]);
      query.appendAscendingOrder(strings[14]);
      return query.execute();
   }

   public Collection<AlertDefinition> getAlertDefinitionsByType(String type) {
      Collection ret = new ArrayList();
      Iterator iterator = getAlertDefinitions().iterator();

      while(iterator.hasNext()) {
         AlertDefinition alertDefinition = (AlertDefinition)iterator.next();
         // Null, empty or blank types never match, so a null argument gives an empty list. The
         // result is a new list the caller may change.
         if (!StringUtil.isNullEmptyOrBlank(alertDefinition.getType()) && alertDefinition.getType().equals(type)) {
            ret.add(alertDefinition);
         }
      }

      return ret;
   }

   public synchronized DataStoreManager getDataStoreManager() {
      return DataStoreManagerManager.getInstance().currentDataStoreManager();
   }

   public static AlertDefinitionsManager getInstance() {
      return instance;
   }

   /**
    * Asks the cluster singleton node to run delete operation 0 and blocks until it answers. Loss
    * of membership or an interrupt is only logged, so the caller gets no sign that the delete did
    * not happen.
    */
   public void removeAlertDefinition(String id) {
      try {
         NodeId nodeId = ClusterBus.getBusManager().getClusterSingletonNode();
         AlertSingletonOperation aso = new AlertSingletonOperation(0, id);
         ClusterBus.getBusManager().sendWithResponse(aso, nodeId);
      } catch (NotAMemberException e) {
         logger.error(strings[0] + id + '"', e);
      } catch (InterruptedException e) {
         logger.error(strings[0] + id + '"', e);
      }

   }

   public static void startClusterSingleton() {
      if (logger.isDebugEnabled()) {
         logger.debug(strings[16]);
      }

      // Called from AlertsStartup.start with the eagerly built instance.
      ClusterBus.getBusManager().registerClusterSingleton(clusterBusKey, instance);
   }

   static void stopClusterSingleton() {
      if (logger.isDebugEnabled()) {
         logger.debug(strings[7]);
      }

      ClusterBus.getBusManager().deregisterClusterSingleton(clusterBusKey);
   }

   public void alertSystemStartupCompleted() {
      this.alertSystemStartupCompleted = true;
   }

   public void start() {
      try {
         // Only nodes licensed for the TE node type wait. An expired license skips the wait and
         // startup carries on.
         if (LicenseManager.getInstance().getLicense().isNodeTypeLicensed(NodeType.TE.toString())) {
            // Wait up to 60 seconds for the alert system to report that startup has completed.
            for (int i = 0; i < 60 && !this.alertSystemStartupCompleted; ++i) {
               try {
                  // An interrupt only cuts short the current sleep. The loop goes on until the
                  // flag is set or 60 iterations pass.
                  Thread.sleep(1000L);
               } catch (InterruptedException e) {
               }
            }
         }
      } catch (LicenseExpiredException e) {
         ;
      }

      logger.info(strings[3]);
      DataStoreManager dsm = this.getDataStoreManager();
      Query query = dsm.createQuery(AlertDefinition.class);
      // Loads all definitions unordered and activates only the enabled ones, passing false,
      // whereas refreshAlertDefinition passes true.
      List list = query.execute();

      for(Iterator iterator = list.iterator(); iterator.hasNext(); ) {
         AlertDefinition alertDefinition = (AlertDefinition)iterator.next();
         if (alertDefinition.isEnabled()) {
            alertDefinition.activate(false);
         }
      }

      query.close();
      // Registered only after activation finishes; stop() unregisters it only if start() got this
      // far.
      this.mBean = new AlertSystemMBean();
      this.mBean.register();
      // Each default is written only when its property is unset, each in its own transaction, so
      // an existing value is never overwritten.
      if (SystemProperties.getValueAsString(strings[6]) == null) {
         this.getDataStoreManager().beginTransaction();
         SystemProperties.setValue(strings[6], Constants.DEFAULT_OUT_OF_ORDER_ALERT_SECONDS);
         this.getDataStoreManager().commit();
      }

      if (SystemProperties.getValueAsString(strings[1]) == null) {
         this.getDataStoreManager().beginTransaction();
         SystemProperties.setValue(strings[1], Constants.DEFAULT_LATENCY_ALERT_SECONDS);
         this.getDataStoreManager().commit();
      }

      if (SystemProperties.getValueAsString(strings[5]) == null) {
         this.getDataStoreManager().beginTransaction();
         SystemProperties.setValue(strings[5], strings[2]);
         this.getDataStoreManager().commit();
      }

      logger.info(strings[4]);
   }

   public void stop() {
      logger.info(strings[20]);
      if (null != this.mBean) {
         this.mBean.unregister();
      }

      // Uses the ordered query and clears active alerts only for enabled definitions; disabled
      // ones are left untouched.
      Collection alertDefs = this.getAlertDefinitions();
      Iterator iterator = alertDefs.iterator();

      while(iterator.hasNext()) {
         AlertDefinition alertDefinition = (AlertDefinition)iterator.next();
         if (alertDefinition.isEnabled()) {
            alertDefinition.clearActiveAlerts();
         }
      }

   }

   /**
    * Like getAlertDefinition but with no null check, so a null id makes Long.valueOf throw.
    */
   private AlertDefinition findAlertDefinition(String id) {
      return (AlertDefinition)this.getDataStoreManager().getObject(Long.valueOf(id), AlertDefinition.class);
   }

   /**
    * Runs on the singleton node for operation 0. It ends quietly if the definition or its data
    * store manager is missing. Otherwise, in order: clear the store cache, drop the in-memory
    * active alerts, delete the actions reachable from the trigger chain, then delete the
    * definition.
    */
   void deleteAlertDefinitionById(String id) {
      AlertDefinition alertDef = this.findAlertDefinition(id);
      if (null == alertDef) {
         return;
      }
      DataStoreManager dsm = DataStoreManagerManager.getInstance().getDataStoreManager(alertDef);
      if (null == dsm) {
         return;
      }
      dsm.clearCache();
      alertDef.clearActiveAlerts();
      this.deleteAlertActions(alertDef);
      alertDef.delete();
   }

   /**
    * Walks the trigger chain from the initial trigger and collects every source definition's
    * actions as map keys, so an action reached more than once is deleted only once.
    */
   private void deleteAlertActions(AlertDefinition alertDef) {
      Trigger trigger = alertDef.getInitialTrigger();
      Map collectActions = new HashMap();

      while(trigger != null) {
         Collection defs = trigger.getTriggerSourceDefinitions();
         // Reset before the loop so a trigger with no source definitions ends the walk. Otherwise
         // the loop update leaves trigger at the next trigger of the last definition iterated. For
         // example, sources D1 (next T2) then D2 (next null) end the walk, while the reverse order
         // continues at T2.
         trigger = null;

         TriggerSourceDefinition defObject;
         for(Iterator defIterator = defs.iterator(); defIterator.hasNext(); trigger = defObject.getNextTrigger()) {
            defObject = (TriggerSourceDefinition)defIterator.next();
            Collection alertActions = defObject.getAlertActions();
            Iterator actionIterator = alertActions.iterator();

            while(actionIterator.hasNext()) {
               Object action = actionIterator.next();
               collectActions.put(action, Boolean.TRUE);
            }
         }
      }

      Iterator iter = collectActions.keySet().iterator();
      // A transaction opens only when there is something to delete, and all deletes commit
      // together.
      if (iter.hasNext()) {
         DataStoreManager dataStoreManager = this.getDataStoreManager();
         dataStoreManager.beginTransaction();

         while(iter.hasNext()) {
            dataStoreManager.delete(iter.next());
         }

         dataStoreManager.commit();
      }

   }

   /**
    * Runs on the singleton node for operation 1: clears active alerts, reloads the definition
    * deeply, and reactivates it only if it is still enabled. A definition that is now disabled
    * stays cleared and inactive.
    */
   void refreshAlertDefinition(String id) {
      AlertDefinition alertDef = this.findAlertDefinition(id);
      if (null == alertDef) {
         return;
      }
      alertDef.clearActiveAlerts();
      alertDef.refreshDeep();
      if (alertDef.isEnabled()) {
         alertDef.activate(true);
      }
   }

   private int memoryUsagePercent() {
      // Gives the free share of the current heap as a whole percent. Multiplying by 100 before
      // dividing keeps precision: 67108864 free of 268435456 gives 6710886400 / 268435456 = 25.
      return (int)(100L * Runtime.getRuntime().freeMemory() / Runtime.getRuntime().totalMemory());
   }

   private String describeMemory() {
      // The heap total is shown in KiB, so 268435456 bytes becomes 262144.
      return "" + this.memoryUsagePercent() + strings[17] + Runtime.getRuntime().totalMemory() / 1024L + strings[18];
   }

   public Integer getAlertDefinitionCount() {
      // Counts entries in activeAlerts, that is, ids whose active-alert list has been requested
      // and not discarded.
      return this.activeAlerts.size();
   }

   public Integer getActiveAlertCount() {
      long count = InprocessAlert.getAllInprocessAlertsCount();
      if (logger.isDebugEnabled()) {
         logger.debug(strings[11] + this.getAlertDefinitionCount() + strings[13] + count + strings[10] + this.describeMemory() + strings[12]);
      }

      // The long count is narrowed to int, so values above Integer.MAX_VALUE wrap.
      return (int)count;
   }

   private TimeQueue totalEventsQueue() {
      // Checks, then locks the instance and checks again, so concurrent first increments end up
      // sharing one queue. The same pattern repeats in the queue accessors below.
      if (null == this.totalEvents) {
         synchronized(this) {
            if (null == this.totalEvents) {
               this.totalEvents = new TimeQueue();
            }
         }
      }

      return this.totalEvents;
   }

   private TimeQueue documentEventsQueue() {
      if (null == this.documentEvents) {
         synchronized(this) {
            if (null == this.documentEvents) {
               this.documentEvents = new TimeQueue();
            }
         }
      }

      return this.documentEvents;
   }

   private TimeQueue messageEventsQueue() {
      if (null == this.messageEvents) {
         synchronized(this) {
            if (null == this.messageEvents) {
               this.messageEvents = new TimeQueue();
            }
         }
      }

      return this.messageEvents;
   }

   private TimeQueue alertsFiredQueue() {
      if (null == this.alertsFired) {
         synchronized(this) {
            if (null == this.alertsFired) {
               this.alertsFired = new TimeQueue();
            }
         }
      }

      return this.alertsFired;
   }

   private TimeQueue actionsFiredQueue() {
      if (null == this.actionsFired) {
         synchronized(this) {
            if (null == this.actionsFired) {
               this.actionsFired = new TimeQueue();
            }
         }
      }

      return this.actionsFired;
   }

   private TimeQueue cumulativeActiveAlertsQueue() {
      if (null == this.cumulativeActiveAlerts) {
         synchronized(this) {
            if (null == this.cumulativeActiveAlerts) {
               this.cumulativeActiveAlerts = new TimeQueue();
            }
         }
      }

      return this.cumulativeActiveAlerts;
   }

   private TimeQueue outOfOrderDocumentEventsQueue() {
      if (null == this.outOfOrderDocumentEvents) {
         synchronized(this) {
            if (null == this.outOfOrderDocumentEvents) {
               this.outOfOrderDocumentEvents = new TimeQueue();
            }
         }
      }

      return this.outOfOrderDocumentEvents;
   }

   public Integer getTotalEventsPerMinute() {
      // Null until the first document or message event creates the queue.
      return null == this.totalEvents ? null : Integer.valueOf(this.totalEvents.getPerMinute());
   }

   public Integer getTotalEventsProcessed() {
      return null == this.totalEvents ? null : Integer.valueOf(this.totalEvents.getTotal());
   }

   public Integer getDocumentEventsPerMinute() {
      return null == this.documentEvents ? null : Integer.valueOf(this.documentEvents.getPerMinute());
   }

   /**
    * Every document event and every message event also counts toward the total, so the total
    * equals document plus message events.
    */
   public void addDocumentEventsCount() {
      this.documentEventsQueue().increment();
      this.totalEventsQueue().increment();
   }

   public Integer getMessageEventsPerMinute() {
      return null == this.messageEvents ? null : Integer.valueOf(this.messageEvents.getPerMinute());
   }

   public void addMessageEventsCount() {
      this.messageEventsQueue().increment();
      this.totalEventsQueue().increment();
   }

   public Integer getAlertsFiredPerMinute() {
      return null == this.alertsFired ? null : Integer.valueOf(this.alertsFired.getPerMinute());
   }

   public Integer getAlertsFiredPerHour() {
      return null == this.alertsFired ? null : Integer.valueOf(this.alertsFired.getPerHour());
   }

   public void addAlertsFiredCount() {
      this.alertsFiredQueue().increment();
   }

   public Integer getActionsFiredPerMinute() {
      return null == this.actionsFired ? null : Integer.valueOf(this.actionsFired.getPerMinute());
   }

   public void addActionsFiredCount() {
      this.actionsFiredQueue().increment();
   }

   public Integer getTotalActiveAlerts() {
      // Reports the running total of the cumulative queue, not a rate.
      return null == this.cumulativeActiveAlerts ? null : Integer.valueOf(this.cumulativeActiveAlerts.getTotal());
   }

   public void addCumulativeActiveAlerts() {
      this.cumulativeActiveAlertsQueue().increment();
   }

   public Integer getOutOfOrderAlertRelatedDocumentEventsCount() {
      return null == this.outOfOrderDocumentEvents ? null : Integer.valueOf(this.outOfOrderDocumentEvents.getTotal());
   }

   public Integer getOutOfOrderAlertRelatedDocumentEventsCountPerMinute() {
      return null == this.outOfOrderDocumentEvents ? null : Integer.valueOf(this.outOfOrderDocumentEvents.getPerMinute());
   }

   public void addOutOfOrderAlertRelatedDocumentEventsCount() {
      this.outOfOrderDocumentEventsQueue().increment();
   }

   /**
    * Creates and stores an empty list on first lookup. Callers therefore always get a non-null
    * list, and changes they make are seen by later callers for the same id.
    */
   public Collection getActiveAlerts(String alertDefinitionId) {
      Collection alertsList = (Collection)this.activeAlerts.get(alertDefinitionId);
      if (null == alertsList) {
         alertsList = new LinkedList();
         this.activeAlerts.put(alertDefinitionId, alertsList);
      }

      return alertsList;
   }

   void discardAlertDefinition(String id) {
      // Drops the in-process alerts for the id first, then its active-alert list.
      InprocessAlert.deleteAnyAlertDefinitionId(id);
      this.activeAlerts.remove(id);
   }

   private static char[] toXorChars(String s) {
      // A one-character input is XORed with a fixed value; longer input passes through unchanged.
      // The returned array is then changed in place by decode.
      char[] chars = s.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 12);
      }

      return chars;
   }

   // Reverses the XOR obfuscation of a string literal with a repeating five-value key.
   private static String decode(char[] chars) {
      int length = chars.length;

      for(int i = 0; length > i; ++i) {
         int key;
         // The key is picked by position modulo 5, so index 7 uses the third key. Applying the
         // same XOR again restores the input.
         switch(i % 5) {
         case 0:
            key = 78;
            break;
         case 1:
            key = 122;
            break;
         case 2:
            key = 46;
            break;
         case 3:
            key = 45;
            break;
         default:
            key = 12;
         }

         chars[i] = (char)(chars[i] ^ key);
      }

      // Interned, so equal results share one String instance.
      return (new String(chars)).intern();
   }

   static {
      // Order matters: strings and logger must be assigned before the instance is built, because
      // the constructor logs with both.
      String[] ss = new String[21];
      clusterBusKey = decode(toXorChars(""));
      ss[0] = decode(toXorChars(""));
      ss[1] = decode(toXorChars(""));
      ss[2] = decode(toXorChars(""));
      ss[3] = decode(toXorChars(""));
      ss[4] = decode(toXorChars(""));
      ss[5] = decode(toXorChars(""));
      ss[6] = decode(toXorChars(""));
      ss[7] = decode(toXorChars(""));
      ss[8] = decode(toXorChars(""));
      ss[9] = decode(toXorChars(""));
      ss[10] = decode(toXorChars(""));
      ss[11] = decode(toXorChars(""));
      ss[12] = decode(toXorChars(""));
      ss[13] = decode(toXorChars(""));
      ss[14] = decode(toXorChars(""));
      ss[15] = decode(toXorChars(""));
      ss[16] = decode(toXorChars(""));
      ss[17] = decode(toXorChars(""));
      ss[18] = decode(toXorChars(""));
      ss[19] = decode(toXorChars(""));
      ss[20] = decode(toXorChars(""));
      strings = ss;
      logger = Logger.getLogger(decode(toXorChars("")));
      instance = new AlertDefinitionsManager();
   }
}
