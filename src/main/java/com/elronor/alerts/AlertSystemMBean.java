/*
 * Monitoring bean that exposes the alert manager's statistics. Each getter reads the manager
 * singleton on every call, so values are live. AlertDefinitionsManager.start() creates and
 * registers it, and stop() unregisters it.
 */
package com.elronor.alerts;

import com.elronor.monitoring.mbean.AbstractCycloneMBean;

public class AlertSystemMBean extends AbstractCycloneMBean {
   public Integer getConfiguredAlerts() {
      // Reports getAlertDefinitionCount, the number of ids holding an active-alert list, not a
      // count of stored definitions.
      return AlertDefinitionsManager.getInstance().getAlertDefinitionCount();
   }

   public Integer getActiveAlerts() {
      // Counts every in-process alert, narrowed to int by the manager.
      return AlertDefinitionsManager.getInstance().getActiveAlertCount();
   }

   public Integer getTotalActiveAlerts() {
      // Like the rate and total getters below, returns null until the matching event has been
      // counted once.
      return AlertDefinitionsManager.getInstance().getTotalActiveAlerts();
   }

   public Integer getTotalEventsPerMinute() {
      return AlertDefinitionsManager.getInstance().getTotalEventsPerMinute();
   }

   public Integer getTotalEventsProcessed() {
      return AlertDefinitionsManager.getInstance().getTotalEventsProcessed();
   }

   public Integer getDocumentEventsPerMinute() {
      return AlertDefinitionsManager.getInstance().getDocumentEventsPerMinute();
   }

   public Integer getMessageEventsPerMinute() {
      return AlertDefinitionsManager.getInstance().getMessageEventsPerMinute();
   }

   public Integer getAlertsFiredPerMinute() {
      return AlertDefinitionsManager.getInstance().getAlertsFiredPerMinute();
   }

   public Integer getActionsFiredPerMinute() {
      return AlertDefinitionsManager.getInstance().getActionsFiredPerMinute();
   }

   public Integer getOutOfOrderDocumentEventsCaught() {
      return AlertDefinitionsManager.getInstance().getOutOfOrderAlertRelatedDocumentEventsCount();
   }

   public Integer getOutOfOrderDocumentEventsCaughtPerMinute() {
      return AlertDefinitionsManager.getInstance().getOutOfOrderAlertRelatedDocumentEventsCountPerMinute();
   }
}
