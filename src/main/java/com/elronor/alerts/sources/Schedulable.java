package com.elronor.alerts.sources;

/**
 * A trigger source run by a <code>ScheduledTask</code> when its time comes.
 */
public interface Schedulable {
   void execute();
}
