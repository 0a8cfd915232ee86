/*
 * Filters events by two persisted settings: a minimum level, defaulting to HIGH, and a list of
 * event types to match. doesPass first checks the level and then looks for a matching type. Every
 * access to the two fields goes through the static read and write helpers near the end. These
 * helpers either use the field directly or hand the access to the JDO StateManager, depending on
 * jdoFlags and whether a manager is attached. The PersistenceCapable methods let the JDO runtime
 * move the two fields in and out by absolute index. The static initializer registers the field
 * metadata with JDOImplHelper. copy and copyInto build a separate filter with its own list holding
 * the same types.
 */
package com.elronor.alerts.sources;

import com.elronor.events2.event.Event;
import com.elronor.events2.event.EventLevel;
import com.elronor.events2.event.EventType;
import com.elronor.events2.filter.EventFilter;
import com.elronor.lang.Copyable;
import com.elronor.persistence.AbstractPersistableObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

import org.apache.log4j.Logger;

public class EventSourceFilter extends AbstractPersistableObject implements EventFilter, PersistenceCapable, Copyable {
   private static final Logger logger
      = Logger.getLogger(EventSourceFilter.class);

   
   /**
    * Holds the types an event may match. Adds are not checked for duplicates, and an empty list
    * makes doesPass reject every event.
    */
   private Collection<EventType> eventTypes;
   /**
    * Events whose level is not at or above this value fail doesPass, whatever their type.
    */
   EventLevel minimumLevel;
   
   /**
    * Even here, writes go through the helpers. A new object has jdoFlags 0, which is
    * READ_WRITE_OK, so both defaults land straight in the fields. jdoNewInstance also runs this
    * constructor before it attaches a state manager.
    */
   public EventSourceFilter() {
      writeEventTypes(this, new ArrayList<EventType>());
      writeMinimumLevel(this, EventLevel.HIGH);
   }

   /**
    * Null is silently ignored. The same type may be added twice, and then removeEventType must be
    * called twice to drop it.
    */
   void addEventType(EventType eventType) {
      if (eventType != null)
         readEventTypes(this).add(eventType);
   }

   /**
    * Makes no defensive copy, so a caller that changes the returned collection changes what the
    * filter matches.
    */
   Collection<EventType> getEventTypes() {
      return readEventTypes(this);
   }

   /**
    * Returns false for null and for a type that is absent. Collection.remove drops only the first
    * equal entry.
    */
   boolean removeEventType(EventType eventType) {
      if (eventType != null)
         return readEventTypes(this).remove(eventType);
      else
         return false;
   }

   /**
    * The new filter starts with an empty list, so copyInto leaves it with exactly this filter's
    * types and level. The copy gets its own list but shares the EventType objects.
    */
   public Object copy() {
      EventSourceFilter theCopy = new EventSourceFilter();
      copyInto(theCopy);
      return theCopy;
   }

   /**
    * Appends rather than replaces. If the target already has types, it ends up with both sets,
    * duplicates included, while its minimum level is overwritten. A null argument is ignored, and
    * any other class throws ClassCastException.
    */
   public void copyInto(Object copy) {
      if (copy == null)
         return;
      EventSourceFilter theCopy = (EventSourceFilter) copy;
      readEventTypes(theCopy).addAll(readEventTypes(this));
      writeMinimumLevel(theCopy, readMinimumLevel(this));
   }

   /**
    * The level is tested before membership. With the default HIGH minimum, a listed type whose
    * level is not at or above HIGH still fails. Membership uses isOneOf against each configured
    * entry rather than equals, and the first match returns true.
    */
   public boolean doesPass(EventType eventType) {
      if (eventType == null)
         return false;

      if (!eventType.getLevel().isAtOrAbove(readMinimumLevel(this)))
         return false;

      for (EventType et : (Collection<EventType>) readEventTypes(this))
         if (eventType.isOneOf(et))
            return true;
      // Reached when no entry matched, which includes the case of an empty list.
      return false;
   }

   /**
    * Delegates to the type overload, so a null event fails just as a null type does.
    */
   public boolean doesPass(Event event) {
      if (event == null)
         return false;

      return doesPass(event.getEventType());
   }

   /**
    * Turns a level into its name, and eventLevelFactory turns a name back into a level through
    * EventLevel.getLevel. A null level throws NullPointerException.
    */
   public static String eventLevelExternalizer(EventLevel eventLevel) {
      return eventLevel.getName();
   }

   public static EventLevel eventLevelFactory(String eventLevelName) {
      return EventLevel.getLevel(eventLevelName);
   }

   /**
    * Appends each type's name in iteration order. A null collection throws NullPointerException,
    * and a non-EventType element throws ClassCastException.
    */
   public static String eventTypeExternalizer(Collection eventTypes) {
      StringBuffer buff = new StringBuffer();
      for (Iterator iter = eventTypes.iterator(); iter.hasNext();) {
         EventType et = (EventType) iter.next();
         buff.append(et.getName()).append("");
      }
      return buff.toString();
   }

   /**
    * Looks up each piece of the split input with EventType.getType and drops pieces that resolve
    * to null. Unknown names therefore shrink the result instead of failing. Null input throws
    * NullPointerException.
    */
   public static Collection<EventType> eventTypeFactory(String eventTypeNames) {
      Collection<EventType> retVal = new ArrayList<EventType>();
      String names[] = eventTypeNames.split("");
      for (int i = 0; i < names.length; i++) {
         EventType et = EventType.getType(names[i]);
         if (et != null)
            retVal.add(et);
      }
      return retVal;
   }

   /**
    * Every name, the last one included, is followed by the separator. An empty filter yields the
    * empty string.
    */
   public String toString() {
      StringBuilder b = new StringBuilder();
      for (EventType t : (Collection<EventType>) readEventTypes(this)) {
         b.append(t.getName()).append(separator);
      }
      return b.toString();
   }
   
   /**
    * Caches for loaded Class objects. The check-then-load expressions in the static initializers
    * fill them on first use, so each name is resolved at most once.
    */
   static Class eventTypeClass;
   static Class eventLevelClass;
   static Class eventSourceFilterClass;

   private static final long serialVersionUID = 3889785927552892675L;
   private static String separator = fromXorChars(toXorChars(""));
   
   /**
    * Rethrows ClassNotFoundException as NoClassDefFoundError, which is unchecked. The callers are
    * static initializers that cannot throw checked exceptions, so a missing class fails class
    * initialization.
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
      // The constructor fills in defaults first. Then the manager is attached and LOAD_REQUIRED is
      // set, so later reads ask the manager whether a field is loaded instead of trusting those
      // defaults. The key-field copy methods are empty, so oid adds nothing here.
      EventSourceFilter result = new EventSourceFilter();
      result.jdoStateManager = sm;
      result.jdoFlags = LOAD_REQUIRED;
      result.jdoCopyKeyFieldsFromObjectId(oid);
      return result;
   }

   public PersistenceCapable jdoNewInstance(StateManager sm)
   {
      EventSourceFilter result = new EventSourceFilter();
      result.jdoStateManager = sm;
      result.jdoFlags = LOAD_REQUIRED;
      return result;
   }

   // --- JDO FIELDS AND METHODS ---
   private static int jdoFieldOffset;
   /**
    * Array position fixes the field number: 0 is eventTypes and 1 is minimumLevel, matching the
    * switch cases below. The names, types and flags arrays must stay in step with each other and
    * with jdoGetManagedFieldCount.
    */
   private static String[] jdoFieldNames = {
      fromXorChars(toXorChars("")), // NOI18N
      fromXorChars(toXorChars("")), // NOI18N
   };
   private static Class[] jdoFieldTypes = {
      EventSourceFilter.eventTypeClass != null ? 
      EventSourceFilter.eventTypeClass : 
      (EventSourceFilter.eventTypeClass = 
       EventSourceFilter.loadClass(fromXorChars(toXorChars("")))), // NOI18N 
      EventSourceFilter.eventLevelClass != null ? 
      EventSourceFilter.eventLevelClass : 
      (EventSourceFilter.eventLevelClass = 
       EventSourceFilter.loadClass(fromXorChars(toXorChars("")))), // NOI18N 
   };
   private static byte[] jdoFieldFlags = {
      5,
      21,
   };
   /**
    * Left null because there is no persistence-capable superclass to register.
    */
   private static Class jdoPersistenceCapableSuperclass;

   /**
    * Transient, so Java serialization drops both. A deserialized copy has no manager and flags 0,
    * and its helpers then use the fields directly.
    */
   protected transient StateManager jdoStateManager;
   protected transient byte jdoFlags;

   static {
      // Registers the metadata and a prototype instance, through which the runtime creates
      // instances with jdoNewInstance. This block must come after the arrays it passes, or
      // registerClass would receive nulls.
      JDOImplHelper.registerClass(
                                  EventSourceFilter.eventSourceFilterClass != null ? 
                                  EventSourceFilter.eventSourceFilterClass : 
                                  (EventSourceFilter.eventSourceFilterClass = 
                                   EventSourceFilter.loadClass(fromXorChars(toXorChars("")))), // NOI18N
                                  jdoFieldNames, jdoFieldTypes, jdoFieldFlags,
                                  jdoPersistenceCapableSuperclass,
                                  new EventSourceFilter ());
   }

   /**
    * Must equal the number of entries in jdoFieldNames. A persistence-capable subclass adds its
    * own count to this total, as ScheduleSource does with its superclass.
    */
   protected static int jdoGetManagedFieldCount() {
      return 2;
   }

   /**
    * Turns the absolute index into a local one. With offset 0, index 1 maps to minimumLevel, while
    * index 2 or a negative index throws IllegalArgumentException because there is no superclass to
    * delegate to. The value is stored without going through the write helpers.
    */
   public void jdoReplaceField(int fieldIndex) {
      int field = fieldIndex - jdoFieldOffset;
      if (field < 0) {
         throw new IllegalArgumentException();
      }

      switch (field) {
         case 0:
            eventTypes = (java.util.Collection) jdoStateManager.replacingObjectField(this,
               fieldIndex);
            return;
         case 1:
            minimumLevel = (com.elronor.events2.event.EventLevel) jdoStateManager.replacingObjectField(this,
               fieldIndex);
            return;
         default:
            throw new IllegalArgumentException();
      }
   } /* jdoReplaceField */

   /**
    * Replaces the fields in array order. A bad index stops the loop, leaving the earlier fields
    * already replaced.
    */
   public void jdoReplaceFields(int[] fieldArray) {
      for (int index = 0; index < fieldArray.length; ++index) {
         jdoReplaceField(fieldArray[index]);
      }
   } /* jdoReplaceFields */

   /**
    * Passes the raw field value to the manager, bypassing the read helpers, so nothing is loaded
    * on the way out.
    */
   public void jdoProvideField(int fieldIndex) {
      int field = fieldIndex - jdoFieldOffset;
      if (field < 0) {
         throw new IllegalArgumentException();
      }

      switch (field) {
         case 0:
            jdoStateManager.providedObjectField(this, fieldIndex,
               this.eventTypes);
            return;
         case 1:
            jdoStateManager.providedObjectField(this, fieldIndex,
               this.minimumLevel);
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
    * Copies references only, so after copying field 0 both instances share one collection object.
    */
   protected void jdoCopyField(EventSourceFilter other, int fieldIndex) {
      final int field = fieldIndex - jdoFieldOffset;
      if (field < 0) {
         throw new IllegalArgumentException();
      }

      switch (field) {
         case 0:
            this.eventTypes = other.eventTypes;
            return;
         case 1:
            this.minimumLevel = other.minimumLevel;
            return;
         default:
            throw new IllegalArgumentException();
      }
   } /* jdoCopyField */

   /**
    * The cast comes first, so a foreign class throws ClassCastException. The identity test lets
    * two unmanaged instances through, which is why the null check follows. Both instances must
    * share one non-null state manager.
    */
   public void jdoCopyFields(Object other, int[] fieldArray) {
      EventSourceFilter instance = (EventSourceFilter) other;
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
    * This and the state queries below return null or false for an instance with no manager;
    * otherwise the manager answers.
    */
   public PersistenceManager jdoGetPersistenceManager() {
      if (this.jdoStateManager == null) {
         return null;
      } else {
         return this.jdoStateManager.getPersistenceManager(this);
      }
   } /* jdoGetPersistenceManager */

   public Object jdoGetObjectId() {
      if (this.jdoStateManager == null) {
         return null;
      } else {
         return this.jdoStateManager.getObjectId(this);
      }
   } /* jdoGetObjectId */

   public Object jdoGetTransactionalObjectId() {
      if (this.jdoStateManager == null) {
         return null;
      } else {
         return this.jdoStateManager.getTransactionalObjectId(this);
      }
   } /* jdoGetTransactionalObjectId */

   public boolean jdoIsDeleted() {
      if (this.jdoStateManager == null) {
         return false;
      } else {
         return this.jdoStateManager.isDeleted(this);
      }
   } /* jdoIsDeleted() */

   public boolean jdoIsDirty() {
      if (this.jdoStateManager == null) {
         return false;
      } else {
         return this.jdoStateManager.isDirty(this);
      }
   } /* jdoIsDirty */

   public boolean jdoIsNew() {
      if (this.jdoStateManager == null) {
         return false;
      } else {
         return this.jdoStateManager.isNew(this);
      }
   } /* jdoIsNew */

   public boolean jdoIsPersistent() {
      if (this.jdoStateManager == null) {
         return false;
      } else {
         return this.jdoStateManager.isPersistent(this);
      }
   } /* jdoIsPersistent */

   public boolean jdoIsTransactional() {
      if (this.jdoStateManager == null) {
         return false;
      } else {
         return this.jdoStateManager.isTransactional(this);
      }
   } /* jdoIsTransactional */

   /**
    * Lets the manager prepare the instance before writeObject runs default serialization. It does
    * nothing when no manager is attached.
    */
   public void jdoPreSerialize() {
      if (this.jdoStateManager == null) {
         return;
      } else {
         this.jdoStateManager.preSerialize(this);
      }
   } /* jdoPreSerialize */

   public void jdoCopyKeyFieldsToObjectId(
                                          PersistenceCapable.ObjectIdFieldSupplier fieldSupplier,
                                          Object oid) {
   }

   public void jdoCopyKeyFieldsToObjectId(Object oid) {
   }

   public void jdoCopyKeyFieldsFromObjectId(
                                            PersistenceCapable.ObjectIdFieldConsumer fieldConsumer,
                                            Object oid) {
   }

   public void jdoCopyKeyFieldsFromObjectId(Object oid) {
   }
   
   /**
    * Reports the named field as changed to the manager. On an unmanaged instance it does nothing.
    */
   public void jdoMakeDirty(String fieldName)
   {
      if (this.jdoStateManager == null) return;
      this.jdoStateManager.makeDirty(this, fieldName);
   } // jdoMakeDirty

   /**
    * Refreshes jdoFlags from the manager, which changes the path the read and write helpers take.
    */
   public void jdoReplaceFlags()
   {
      if (this.jdoStateManager == null) return;
      this.jdoFlags = this.jdoStateManager.replacingFlags(this);
   } // jdoReplaceFlags

   /**
    * Synchronized so that two threads cannot attach managers at once. An attached manager decides
    * what the replacement is. Only attaching to an unmanaged instance checks
    * JDOPermission.SET_STATE_MANAGER, and only when a security manager is installed; a denial
    * throws SecurityException.
    */
   public synchronized void jdoReplaceStateManager(StateManager sm)
      throws SecurityException
   {
      if (this.jdoStateManager != null)
      {
         this.jdoStateManager =
            this.jdoStateManager.replacingStateManager(this, sm);
      } 
      else
      {
         SecurityManager smgr = System.getSecurityManager();
         if (smgr != null)
         {
            smgr.checkPermission(JDOPermission.SET_STATE_MANAGER);
         }
         this.jdoStateManager = sm;
      }
   }// jdoReplaceStateManager

   public Object jdoNewObjectIdInstance() {
      return null;
   }

   public Object jdoNewObjectIdInstance(String oid) {
      return null;
   }

   /**
    * Returns the field as it stands when flags are READ_OK or READ_WRITE_OK, both at or below
    * READ_WRITE_OK, or when no manager is attached. Otherwise a loaded field is returned directly,
    * and an unloaded one is fetched through getObjectField along with the current value.
    */
   private static final java.util.Collection readEventTypes(
                                                            EventSourceFilter inst) {
      if (inst.jdoFlags <= READ_WRITE_OK) {
         return inst.eventTypes;
      }
      if (inst.jdoStateManager == null) {
         return inst.eventTypes;
      }
      int field = jdoFieldOffset + 0;
      if (inst.jdoStateManager.isLoaded(inst, field)) {
         return inst.eventTypes;
      }
      return (java.util.Collection) inst.jdoStateManager.getObjectField(inst,
         field, inst.eventTypes);
   }

   /**
    * Stricter than the read helper: only READ_WRITE_OK or a missing manager writes directly. Under
    * READ_OK or LOAD_REQUIRED, setObjectField receives both the old and the new value, and the
    * manager sets the field.
    */
   private static final void writeEventTypes(EventSourceFilter inst,
                                             java.util.Collection value) {
      if (inst.jdoFlags == READ_WRITE_OK) {
         inst.eventTypes = value;
         return;
      }
      if (inst.jdoStateManager == null) {
         inst.eventTypes = value;
         return;
      }
      inst.jdoStateManager.setObjectField(inst, jdoFieldOffset + 0,
         inst.eventTypes, value);
   }

   /**
    * Uses the same decision order as readEventTypes, for index jdoFieldOffset + 1.
    */
   static final com.elronor.events2.event.EventLevel readMinimumLevel(
                                                                               EventSourceFilter inst) {
      if (inst.jdoFlags <= READ_WRITE_OK) {
         return inst.minimumLevel;
      }
      if (inst.jdoStateManager == null) {
         return inst.minimumLevel;
      }
      int field = jdoFieldOffset + 1;
      if (inst.jdoStateManager.isLoaded(inst, field)) {
         return inst.minimumLevel;
      }
      return (com.elronor.events2.event.EventLevel) inst.jdoStateManager.getObjectField(
         inst, field, inst.minimumLevel);
   }

   /**
    * Uses the same rule as writeEventTypes: a direct write only for READ_WRITE_OK or when no
    * manager is attached.
    */
   static final void writeMinimumLevel(EventSourceFilter inst,
                                       com.elronor.events2.event.EventLevel value) {
      if (inst.jdoFlags == READ_WRITE_OK) {
         inst.minimumLevel = value;
         return;
      }
      if (inst.jdoStateManager == null) {
         inst.minimumLevel = value;
         return;
      }
      inst.jdoStateManager.setObjectField(inst, jdoFieldOffset + 1,
         inst.minimumLevel, value);
   }
   /**
    * Calls jdoPreSerialize before default serialization so that a managed instance writes its
    * current values. The transient manager and flags are not written.
    */
   private void writeObject(java.io.ObjectOutputStream oos) throws java.io.IOException
   {
      jdoPreSerialize();
      oos.defaultWriteObject();
   }
   /**
    * Performs plain default reading, so the restored instance has no manager and flags 0.
    */
   private void readObject(java.io.ObjectInputStream ois)
      throws java.io.IOException, ClassNotFoundException
   {
	  ois.defaultReadObject();
   }
    // Helpers that decode the XOR-encoded string constants.
    private static char[] toXorChars(String s)
    {
        // Changes only a one-character string, XORing it with the last key. Strings of any other
        // length come back as their plain characters.
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 127;
        }
        return chars;
    }
    private static String fromXorChars(char[] chars)
    {
        // Works in place, XORing each character with one of five keys chosen by its index modulo
        // 5. It then interns the result so that equal strings share one instance.
        for (int i = 0, n = chars.length; i < n; i++)
        {
            switch (i % 5)
            {
            case 0:
                chars[i] ^= 66;
                break;
            case 1:
                chars[i] ^= 86;
                break;
            case 2:
                chars[i] ^= 3;
                break;
            case 3:
                chars[i] ^= 52;
                break;
            default:
                chars[i] ^= 127;
                break;
            }
        }
        return new String(chars).intern();
    }

}
