/*
 * Wraps a Schedulable as a Task and keeps a cancel flag that the Schedulable can read through
 * isCancelled. Before running a TimeLapseSource that has an identity, it reloads the source from
 * the current DataStoreManager. It copies state from the held instance into the reloaded one and
 * keeps the reloaded one for later runs.
 */
package com.elronor.alerts.sources;

import com.elronor.persistence.DataStoreIdentity;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.util.task.Task;

import org.apache.log4j.Logger;

public class ScheduledTask extends Task {
   private static final Logger logger = Logger.getLogger(ScheduledTask.class);
   private Schedulable schedulable;
   /**
    * Not checked by execute itself; ScheduleSource reads it through isCancelled.
    */
   private boolean cancelled = false;

   public ScheduledTask(Schedulable schedulable) {
      this.schedulable = schedulable;
   }

   public void cancel() {
      cancelled = true;
   }

   public void execute() {
      // Reload the source from the current data store manager before running it.
      if (schedulable instanceof TimeLapseSource) {
         DataStoreManager manager = DataStoreManagerManager.getInstance().currentDataStoreManager();
         DataStoreIdentity identity = ((TimeLapseSource) schedulable).getIdentity();

         if (identity != null) {
            Schedulable fresh = (Schedulable) manager.getObject(identity);

            ((TimeLapseSource) schedulable).copyIntoTransient((TimeLapseSource) fresh);
            schedulable = fresh;
         }
      }
      schedulable.execute();
   }

   public boolean isCancelled() {
      return cancelled;
   }
}
