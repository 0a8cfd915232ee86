/*
 * A trigger source that fires on a persisted Schedule. startActiveSource asks the Schedule for its
 * next occurrence and queues a ScheduledTask for that time. When the task runs, it calls execute,
 * which fires a SourceData for this source unless the task was cancelled by stopActiveSource. The
 * schedule is persisted through readSchedule and writeSchedule. Its JDO field number follows
 * TriggerSource's managed fields, and lower numbers are delegated to the superclass.
 */
package com.elronor.alerts.sources;

import com.elronor.alerts.SourceData;
import com.elronor.util.schedule.Schedule;

import java.util.Date;

import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

import org.apache.log4j.Logger;

public class ScheduleSource extends TriggerSource implements PersistenceCapable, Schedulable {
   private static final Logger logger
      = Logger.getLogger(ScheduleSource.class);

   
   /**
    * The only field this class adds to JDO management.
    */
   private Schedule schedule;
   /**
    * Not persisted. It is null until startActiveSource runs and is replaced on each call, so
    * stopActiveSource reaches only the latest task.
    */
   private transient ScheduledTask scheduledTask;

   /**
    * The schedule is read here only for the debug message, and only when it is non-null and debug
    * logging is on. A null next occurrence logs a fixed label in place of the date. A null
    * schedule is still stored.
    */
   public ScheduleSource(Schedule sourceSchedule) {
      if (sourceSchedule != null && logger.isDebugEnabled()) {
         int interval = sourceSchedule.getInterval();
         Date next = sourceSchedule.getNextOccurrence();
         String date = (next != null) ? next.toString() : labels[4];
         logger.debug(labels[3] + interval + labels[2] + date);
      }
      writeSchedule(this, sourceSchedule);
   }

   /**
    * Passes the schedule to the constructor, and copyInto writes it again. The copy shares the
    * same Schedule object and has no scheduled task until it is started.
    */
   public Object copy() {
      ScheduleSource theCopy = new ScheduleSource(readSchedule(this));
      copyInto(theCopy);
      return theCopy;
   }

   /**
    * Transfers only the schedule reference and leaves state held by TriggerSource untouched.
    */
   public void copyInto(Object copy) {
      if (copy == null)
         return;
      ScheduleSource theCopy = (ScheduleSource) copy;

      writeSchedule(theCopy, readSchedule(this));
   }

   /**
    * ScheduledTask calls this at the planned time. It needs startActiveSource to have created
    * scheduledTask first, and it skips firing once that task has been cancelled, even if the task
    * was already queued.
    */
   public void execute() {
      if (!scheduledTask.isCancelled())
         fire(new SourceData(this));
   }

   public Schedule getSchedule() {
      return readSchedule(this);
   }

   public void setSchedule(Schedule value) {
      writeSchedule(this, value);
   }

   @Override
   public void startActiveSource() {
      // Schedule again.
      Date next = readSchedule(this).getNextOccurrence();
      if (next != null) {
         logger.debug(labels[1] + next.toString());
         scheduledTask = new ScheduledTask(this);
         scheduledTask.schedule(next);
      } else
         logger.debug(labels[0]);
   }

   @Override
   public void stopActiveSource() {
      // Before the first start there is no task, so this does nothing. Afterwards it sets the flag
      // that execute checks.
      if (scheduledTask != null)
         scheduledTask.cancel();
   }
   /**
    * Class caches filled on first use by the check-then-load expressions in the static
    * initializers.
    */
   static Class scheduleClassCache;
   static Class sourceDataClass;
   static Class scheduleSourceClass;

   private static final long serialVersionUID = 8115516642685876588L;
   /**
    * Log message fragments used by the constructor and startActiveSource, by index 0 through 4.
    */
   private static String[] labels =
   {
      fromXorChars(toXorChars("")),
         fromXorChars(toXorChars("")),
         fromXorChars(toXorChars("")),
         fromXorChars(toXorChars("")),
         fromXorChars(toXorChars(""))
   };

   /**
    * Used by jdoNewInstance and the registration prototype. It leaves schedule null until the
    * manager supplies it.
    */
   protected ScheduleSource() {
   }//for jdo

   /**
    * Rethrows as an unchecked error because its callers are static initializers.
    */
   static Class loadClass(String className)
   {
      try
      {
         return Class.forName(className);
      }
      catch(ClassNotFoundException e)
      {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   /* JDO Instance Creator */
   public PersistenceCapable jdoNewInstance(StateManager sm, Object oid)
   {
      // LOAD_REQUIRED makes readSchedule ask the manager whether the field is loaded before
      // trusting it.
      ScheduleSource result = new ScheduleSource();
      result.jdoStateManager = sm;
      result.jdoFlags = LOAD_REQUIRED;
      result.jdoCopyKeyFieldsFromObjectId(oid);
      return result;
   }

   public PersistenceCapable jdoNewInstance(StateManager sm)
   {
      ScheduleSource result = new ScheduleSource();
      result.jdoStateManager = sm;
      result.jdoFlags = LOAD_REQUIRED;
      return result;
   }

   // --- JDO FIELDS AND METHODS ---
   private static int jdoFieldOffset = TriggerSource.jdoGetManagedFieldCount();
   /**
    * Must stay in step with jdoFieldTypes, jdoFieldFlags and the count of 1 added in
    * jdoGetManagedFieldCount.
    */
   private static String[] jdoFieldNames = {
      fromXorChars(toXorChars("")), // NOI18N
   };
   private static Class[] jdoFieldTypes = {
      ScheduleSource.sourceDataClass != null ? 
      ScheduleSource.sourceDataClass : 
      (ScheduleSource.sourceDataClass = 
       ScheduleSource.loadClass(fromXorChars(toXorChars("")))), // NOI18N 
   };
   private static byte[] jdoFieldFlags = {
      5,
   };
   /**
    * Resolved with the same cache-or-load idiom and passed to registerClass as the persistent
    * superclass.
    */
   private static Class jdoPersistenceCapableSuperclass = ScheduleSource.scheduleClassCache != null ? 
   ScheduleSource.scheduleClassCache : 
   (ScheduleSource.scheduleClassCache = 
    ScheduleSource.loadClass(fromXorChars(toXorChars("")))); // NOI18N

   static {
      // Must come after the arrays it passes, so that registerClass receives them filled.
      JDOImplHelper.registerClass(
                                  ScheduleSource.scheduleSourceClass != null ? 
                                  ScheduleSource.scheduleSourceClass : 
                                  (ScheduleSource.scheduleSourceClass = 
                                   ScheduleSource.loadClass(fromXorChars(toXorChars("")))), // NOI18N
                                  jdoFieldNames, jdoFieldTypes, jdoFieldFlags,
                                  jdoPersistenceCapableSuperclass,
                                  new ScheduleSource ());
   }

   /**
    * Counts one for schedule plus the superclass total, so a subclass's offset starts after
    * schedule.
    */
   protected static int jdoGetManagedFieldCount() {
      return 1 +
         TriggerSource.jdoGetManagedFieldCount();
   }

   /**
    * Indexes below the offset belong to TriggerSource and are delegated to it. With an offset of
    * 3, index 3 replaces schedule, index 2 goes to the superclass and index 4 throws
    * IllegalArgumentException.
    */
   public void jdoReplaceField(int fieldIndex) {
      int field = fieldIndex - jdoFieldOffset;
      if (field < 0) {
         super.jdoReplaceField (fieldIndex);
         return;
      }

      switch (field) {
         case 0:
            schedule = (com.elronor.util.schedule.Schedule) jdoStateManager.replacingObjectField(this,
               fieldIndex);
            return;
         default:
            throw new IllegalArgumentException();
      }
   } /* jdoReplaceField */

   public void jdoReplaceFields(int[] fieldArray) {
      for (int index = 0; index < fieldArray.length; ++index) {
         jdoReplaceField(fieldArray[index]);
      }
   } /* jdoReplaceFields */

   /**
    * Splits indexes the same way as jdoReplaceField and passes the raw schedule reference to the
    * manager.
    */
   public void jdoProvideField(int fieldIndex) {
      int field = fieldIndex - jdoFieldOffset;
      if (field < 0) {
         super.jdoProvideField (fieldIndex);
         return;
      }

      switch (field) {
         case 0:
            jdoStateManager.providedObjectField(this, fieldIndex,
               this.schedule);
            return;
         default:
            throw new IllegalArgumentException();
      }
   } /* jdoProvideField */

   public void jdoProvideFields(int[] fieldArray) {
      for (int index = 0; index < fieldArray.length; ++index) {
         jdoProvideField(fieldArray[index]);
      }
   } /* jdoProvideFields */

   /**
    * Copies the reference only and delegates lower indexes to TriggerSource.
    */
   protected void jdoCopyField(ScheduleSource other, int fieldIndex) {
      final int field = fieldIndex - jdoFieldOffset;
      if (field < 0) {
         super.jdoCopyField(other,fieldIndex);
         return;
      }

      switch (field) {
         case 0:
            this.schedule = other.schedule;
            return;
         default:
            throw new IllegalArgumentException();
      }
   } /* jdoCopyField */

   /**
    * Both instances must share one non-null state manager. The cast fails first for any other
    * class.
    */
   public void jdoCopyFields(Object other, int[] fieldArray) {
      ScheduleSource instance = (ScheduleSource) other;
      if (instance.jdoStateManager != this.jdoStateManager) {
         throw new IllegalArgumentException();
      }
      if (this.jdoStateManager == null) {
         throw new IllegalStateException();
      }

      for (int index = 0; index < fieldArray.length; ++index) {
         jdoCopyField(instance, fieldArray[index]);
      }
   } /* jdoCopyFields */

   /**
    * Reads directly under READ_OK or READ_WRITE_OK, with no manager, or when the field is loaded.
    * Otherwise it fetches through getObjectField.
    */
   private static final com.elronor.util.schedule.Schedule readSchedule(
                                                                                ScheduleSource inst) {
      if (inst.jdoFlags <= READ_WRITE_OK) {
         return inst.schedule;
      }
      if (inst.jdoStateManager == null) {
         return inst.schedule;
      }
      int field = jdoFieldOffset + 0;
      if (inst.jdoStateManager.isLoaded(inst, field)) {
         return inst.schedule;
      }
      return (com.elronor.util.schedule.Schedule) inst.jdoStateManager.getObjectField(
         inst, field, inst.schedule);
   }

   /**
    * Writes directly only under READ_WRITE_OK or with no manager. Otherwise the manager gets the
    * old and new value.
    */
   private static final void writeSchedule(ScheduleSource inst,
                                           com.elronor.util.schedule.Schedule value) {
      if (inst.jdoFlags == READ_WRITE_OK) {
         inst.schedule = value;
         return;
      }
      if (inst.jdoStateManager == null) {
         inst.schedule = value;
         return;
      }
      inst.jdoStateManager.setObjectField(inst, jdoFieldOffset + 0,
         inst.schedule, value);
   }
   /**
    * Calls jdoPreSerialize so that a managed instance writes its current values.
    */
   private void writeObject(java.io.ObjectOutputStream oos) throws java.io.IOException
   {
      jdoPreSerialize();
      oos.defaultWriteObject();
   }
   private void readObject(java.io.ObjectInputStream ois)
      throws java.io.IOException, ClassNotFoundException
   {
	  ois.defaultReadObject();
   }
    // Helpers that decode the XOR-encoded string constants.
    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 85;
        }
        return chars;
    }
    private static String fromXorChars(char[] chars)
    {
        // Uses the same in-place scheme as in EventSourceFilter, with this class's own five keys.
        for (int i = 0, n = chars.length; i < n; i++)
        {
            switch (i % 5)
            {
            case 0:
                chars[i] ^= 81;
                break;
            case 1:
                chars[i] ^= 88;
                break;
            case 2:
                chars[i] ^= 115;
                break;
            case 3:
                chars[i] ^= 3;
                break;
            default:
                chars[i] ^= 85;
                break;
            }
        }
        return new String(chars).intern();
    }


}
