package com.elronor.alerts.actions;

/**
 * The action storing the alerts that fired; the sources count an alert definition's stored alerts.
 */
public class DBAction {

   /** An alert as stored by the action: its definition and the time it fired. */
   public static class PersistedAlert {
      private String alertDefId;
      private String alertDefName;
      private long timestamp;
   }
}
