/*
 * Models an alert trigger that fires once a date is reached, and makes that date persistable
 * through JDO. startActiveSource records a start time, resolves the date operand against the
 * active alert's source data, and schedules a ScheduledTask for that moment. When the task calls
 * execute, the source fires SourceData carrying the start time, the firing time and the elapsed
 * span. Every read and write of the date operand goes through getDateOperand and setDateOperand,
 * so a StateManager, when attached, can load the field lazily and track changes. The static
 * initializers build the field metadata and register the class with JDOImplHelper.
 */
package com.elronor.alerts.sources;

import com.elronor.alerts.DataType;
import com.elronor.alerts.SourceData;
import com.elronor.alerts.sources.criteria.ValueOperand;
import com.elronor.util.UnitOfTime;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.List;

import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

import org.apache.log4j.Logger;

/**
 * 
 * Trigger source that fires once its date operand is reached.
 * @see TriggerSource
 */ 
public class DateSource extends TriggerSource implements PersistenceCapable, Schedulable
{
   /**
    * The logger name and every entry of strings are built at class initialization through
    * fromXorChars.
    */
   private static final Logger log = Logger.getLogger(fromXorChars(toXorChars("")));

   /**
    * The only JDO-managed field this class adds; its absolute index is inheritedFieldCount plus 0.
    */
   private ValueOperand date;

   /**
    * The task and start time exist only while the source is active, are set by startActiveSource,
    * and are left out of serialization.
    */
   private transient ScheduledTask task;
   private transient Date          startTime;

   /**
   * Create a date source for the specified date.
   * @param date
   */
   public DateSource(Date date) {
      log.debug(strings[3] + date.toString());
      setDate(date);
   }

   /**
    * @param operand The date operand for this source
    */
   public DateSource( ValueOperand operand ) {
      log.debug(strings[4]);
      setDate(operand);
   }

   /**
    * The constructor already sets the operand, and copyInto then copies it onto the new object
    * through the JDO-aware setter.
    */
   public Object copy() {
      DateSource copy = new DateSource( getDateOperand(this) );
      copyInto(copy);
      return copy;
   }

   public void copyInto(Object o) {
      if (o == null) {
         return;
      }
      // A non-DateSource argument makes this cast throw ClassCastException; only the date operand
      // is copied, not the task or start time.
      DateSource copy = (DateSource)o;
      setDateOperand( copy, getDateOperand(this) );
   }

   /**
   * Fire a trigger event carrying the start time, the current time
   * and the elapsed milliseconds between them.
   */
   public void execute() {
      // Requires startActiveSource to have run first, because task and startTime are assigned
      // there; a cancelled task suppresses the event.
      if (task.isCancelled()) {
         return;
      }

      Date now = new Date();

      SourceData data = new SourceData(this, 0);

      data.appendData(strings[1], startTime);
      data.appendData(strings[2], now);
      // The elapsed span is the difference of the epoch milliseconds, so a start at 1000 and a
      // firing at 4500 give 3500 ms.
      data.appendData(strings[0], UnitOfTime.createMilliseconds(now.getTime() - startTime.getTime()));
      fire(data);
   }

   public ValueOperand getDate() {
      return getDateOperand(this);
   }
   
   /**
    * Resolve the date operand against the given source data as a date value.
    */
    private Date resolveDate(List sourceData) {
      // The operand may be computed from the alert's source data, so its value is converted to the
      // Date data type before the cast.
      return (Date)DataType.convert(getDateOperand(this).getValue(sourceData), DataType.Date);
    }

    /**
    * Set the date for this schedulable object. 
    * @param date the new date
    */
    public void setDate(Date pDate) {
        setDateOperand( this, new ValueOperand( pDate ) );
    }
  

    /**
     * Set the date for this schedulable object. 
     * @param operand the new date operand
     */
    public void setDate(ValueOperand pOperand) {
        setDateOperand( this, pOperand );
    }
  

    /************************************
    * Methods for source initialization. 
    ************************************/

     @Override
     public void startActiveSource() {
        startTime = new Date();

        task = new ScheduledTask(this);

        // The schedule time is resolved when the source starts, so source data that changes later
        // does not move an already scheduled task.
        Date time = resolveDate( getActiveAlert().getSourceData() );

        task.schedule(time);
     }

     @Override
     public void stopActiveSource() {
        // Valid only after startActiveSource, since task stays null until then.
        task.cancel();
     }
     
     /**
      * The no-argument constructor leaves date unset; the JDO factory methods and class
      * registration use it.
      */
     protected DateSource() {}
     
     /**
      * LOAD_REQUIRED makes field access go through the state manager until fields are loaded; the
      * key fields are then filled from the object id.
      */
     @Override
     public PersistenceCapable jdoNewInstance(StateManager sm, Object oid) {
       DateSource result = new DateSource();
       result.jdoStateManager = sm;
       result.jdoFlags = LOAD_REQUIRED;
       result.jdoCopyKeyFieldsFromObjectId(oid);
       return result;
     }
     
     @Override
     public PersistenceCapable jdoNewInstance(StateManager sm) {
       DateSource result = new DateSource();
       result.jdoStateManager = sm;
       result.jdoFlags = LOAD_REQUIRED;
       return result;
     }
     
     /**
      * Counts fields across the hierarchy: one here plus whatever TriggerSource manages.
      */
     protected static int jdoGetManagedFieldCount() {
       return 1 + TriggerSource.jdoGetManagedFieldCount();
     }
     
     @Override
     public void jdoReplaceField(int index) {
       // An absolute index below inheritedFieldCount belongs to a superclass and is passed up, and
       // any index past this class's single field throws.
       int localIndex = index - inheritedFieldCount;
       if(localIndex < 0) {
         super.jdoReplaceField(index);
         return;
       }
       switch(localIndex) {
         case 0:
           date = (ValueOperand)jdoStateManager.replacingObjectField(this, index);
           return;
       }
       throw new IllegalArgumentException();
     }
     
     @Override
     public void jdoReplaceFields(int[] aindex) {
       for(int i = 0; i < aindex.length; i++) jdoReplaceField(aindex[i]);
     }
     
     @Override
     public void jdoProvideField(int index) {
       int localIndex = index - inheritedFieldCount;
       if(localIndex < 0) {
         super.jdoProvideField(index);
         return;
       }
       switch(localIndex) {
         case 0:
           jdoStateManager.providedObjectField(this, index, date);
           return;
       }
       throw new IllegalArgumentException();
     }
     
     @Override
     public void jdoProvideFields(int[] aindex) {
       for(int i = 0; i < aindex.length; i++) jdoProvideField(aindex[i]);
     }
     
     /**
      * Assigns other.date directly, bypassing the state manager; indices below this class's range
      * go to the superclass.
      */
     protected void jdoCopyField(DateSource other, int index) {
       int localIndex = index - inheritedFieldCount;
       if(localIndex < 0) {
         super.jdoCopyField(other, index);
         return;
       }
       switch (localIndex) {
         case 0:
           date = other.date;
           return;
       }
       throw new IllegalArgumentException();
     }
     
     
     @Override
     public void jdoCopyFields(Object other, int[] aindex) {
 		  DateSource sdest = (DateSource)other;
		// Copying between instances is allowed only when both share the same non-null state
		// manager.
		if(sdest.jdoStateManager != jdoStateManager) throw new IllegalArgumentException();
		if(jdoStateManager == null) throw new IllegalStateException();
		for(int i = 0; i < aindex.length; i++) jdoCopyField(sdest, aindex[i]);
     }
     
     /**
      * Reads the field directly when no state manager is attached or the field is loaded;
      * otherwise the state manager supplies it.
      */
     private static final ValueOperand getDateOperand(DateSource pInstance) {
       if(pInstance.jdoStateManager == null) return pInstance.date;
       int fieldIndex = inheritedFieldCount + 0;
       if(pInstance.jdoStateManager.isLoaded(pInstance, fieldIndex)) return pInstance.date;
       return (ValueOperand)pInstance.jdoStateManager.getObjectField(pInstance, fieldIndex, pInstance.date);
     }
     
     private static final void setDateOperand(DateSource pInstance, ValueOperand pNewVal) {
       if(pInstance.jdoStateManager == null) {
         pInstance.date = pNewVal;
         return;
       }
       // The old and new values are both passed so the state manager can record the change,
       // instead of the field being assigned directly.
       pInstance.jdoStateManager.setObjectField(pInstance, inheritedFieldCount + 0, pInstance.date, pNewVal);
     }
     
     /**
      * jdoPreSerialize runs before default serialization so that managed fields are in place when
      * they are written.
      */
     private void writeObject(ObjectOutputStream out) throws IOException {
       jdoPreSerialize();
       out.defaultWriteObject();
     }
     
     private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
       in.defaultReadObject();
     }
     
     private static final long serialVersionUID = -8095599669165064140L;
     /**
      * Changes only a one-character input, XORing it with 26; longer strings pass through
      * unchanged.
      */
     private static char[] toXorChars(String pString) {
		char theChars[] = pString.toCharArray();
		if(theChars.length == 1) theChars[0] ^= 26;
		return theChars;
     }
     
     /**
      * Each character is XORed with a key chosen by its position modulo 5, so index 7 uses key
      * 104; the result is interned.
      */
     private static String fromXorChars(char[] pChars) {
		for(int i = 0, len = pChars.length; i < len; i++) {
		  switch(i % 5) {
		    case 0: pChars[i] ^= 19; break;
		    case 1: pChars[i] ^= 77; break;
		    case 2: pChars[i] ^= 104; break;
		    case 3: pChars[i] ^= 29; break;
		    default: pChars[i] ^= 26;
		  }
		}
		return new String(pChars).intern();
     }
     
     private static String strings[] = new String[5];
     static {
       strings[0] = fromXorChars(toXorChars(""));
       strings[1] = fromXorChars(toXorChars(""));
       strings[2] = fromXorChars(toXorChars(""));
       strings[3] = fromXorChars(toXorChars(""));
       strings[4] = fromXorChars(toXorChars(""));
     }

     /**
      * This must be initialized before any managed field is accessed, because every local field
      * index is offset by it.
      */
     private static int inheritedFieldCount = TriggerSource.jdoGetManagedFieldCount();
     private static String fieldNames[] = {
       fromXorChars(toXorChars(""))
     };
     
     static Class triggerSourceClass;
     static Class valueOperandClass;
     static Class dateSourceClass;
     /**
      * A missing class becomes a NoClassDefFoundError, so a failure here aborts class
      * initialization.
      */
     static Class loadClass(String pClassName) {
       try {
         return Class.forName(pClassName);
       }
       catch(ClassNotFoundException cnfe) {
         throw new NoClassDefFoundError(cnfe.getMessage());
       }
     }
     
     /**
      * Each class reference is loaded once by name and cached in its static field, so later
      * lookups reuse it.
      */
     private static Class[] fieldTypes = { valueOperandClass != null ? valueOperandClass : (valueOperandClass = loadClass(fromXorChars(toXorChars("")))) };
     
     private static byte[] fieldFlags = {
       26
     };
     
     private static Class superclass = triggerSourceClass != null ? triggerSourceClass : (triggerSourceClass = loadClass(fromXorChars(toXorChars(""))));
     
     static {
       // Registration must come last among the static initializers, since it reads fieldNames,
       // fieldTypes, fieldFlags and superclass; the new instance serves JDO as its factory.
       JDOImplHelper.registerClass(dateSourceClass != null ? dateSourceClass : (dateSourceClass = loadClass(fromXorChars(toXorChars("")))), fieldNames, fieldTypes, fieldFlags, superclass, new DateSource());
     }
}
