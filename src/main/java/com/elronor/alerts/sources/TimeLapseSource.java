/*
 * Schedules a one-shot trigger that fires a data element once a configured time lapse has passed,
 * and keeps that lapse persistable through JDO. The lapse lives in the single managed field
 * seconds, which the public accessors read and write only through getSeconds and setSeconds so an
 * attached StateManager sees each access; the setTimeLapse overloads validate a value before
 * storing it. startActiveSource records startTime and schedules a ScheduledTask for the lapse, and
 * when the task calls execute the source builds a SourceData holding start time, signal time and
 * elapsed duration, then fires it. A start method must run before execute or stopActiveSource,
 * since both dereference scheduledTask.
 */
package com.elronor.alerts.sources;

import com.elronor.alerts.AlertDefinition;
import com.elronor.alerts.Constants;
import com.elronor.alerts.InprocessAlert;
import com.elronor.alerts.SourceData;
import com.elronor.alerts.sources.criteria.ValueOperand;
import com.elronor.common.system.SystemProperties;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.util.UnitOfTime;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

import org.apache.log4j.Logger;

/**
 * Trigger source that fires once a configured time lapse has passed.
 */
public class TimeLapseSource extends TriggerSource implements Schedulable, PersistenceCapable {

    /**
     * Assigned in the static block rather than here, so it is set before the constructors that log
     * through it can run.
     */
    private static final Logger LOG;

    /**
     * The persisted time lapse, whose value is a UnitOfTime when the start methods cast it;
     * outside the JDO hooks, go through getSeconds and setSeconds rather than touching it
     * directly.
     */
    private ValueOperand seconds;

    /**
     * Not persisted or serialized; it is created anew by each start method and is null until one
     * of them runs.
     */
    private transient ScheduledTask scheduledTask;

    /**
     * Also transient; set when scheduling begins and used by execute to compute the elapsed
     * duration.
     */
    private transient Date startTime;

    // ********** PERSISTENCE GENERATED CODE **********

    static Class persistenceClassCache;
    static Class operandClassCache;
    static Class registeredClassCache;

    /**
     * Count of fields managed by the superclass, so this class's own field numbers start here;
     * seconds is number managedFieldOffset + 0.
     */
    private static int managedFieldOffset;
    private static String[] fieldNames;
    private static Class[] fieldTypes;
    private static byte[] fieldFlags;
    private static Class persistenceClass;

    private static final long serialVersionUID;

    private static String[] lookupStrings = new String[] {
      fromXorChars( toXorChars( "" ) ),
      fromXorChars( toXorChars( "" ) ),
      fromXorChars( toXorChars( "" ) ),
      fromXorChars( toXorChars( "" ) ),
      fromXorChars( toXorChars( "" ) ),
      fromXorChars( toXorChars( "" ) ),
      fromXorChars( toXorChars( "" ) ),
      fromXorChars( toXorChars( "" ) ),
      fromXorChars( toXorChars( "" ) ),
      fromXorChars( toXorChars( "" ) ),
      fromXorChars( toXorChars( "" ) ),
      fromXorChars( toXorChars( "" ) ),
      fromXorChars( toXorChars( "" ) ),
    };

    static {
      serialVersionUID = 6923374641994461L;
      LOG = Logger.getLogger( fromXorChars( toXorChars( "" ) ) );
      // Must be set before registerClass and before any field index is translated, because every
      // jdo field method subtracts it.
      managedFieldOffset = TriggerSource.jdoGetManagedFieldCount();
      persistenceClass = persistenceClassCache != null ? persistenceClassCache : ( persistenceClassCache = loadClass( fromXorChars( toXorChars( "" ) ) ) );
      fieldNames = new String[] {
        fromXorChars( toXorChars( "" ) ),
      };
      fieldTypes = new Class[] { operandClassCache != null ? operandClassCache : ( operandClassCache = loadClass( fromXorChars( toXorChars( "" ) ) ) ) };
      fieldFlags = new byte[] { 26 };

      // Registers the field metadata with JDO together with a prototype instance built by the
      // protected no-argument constructor, which bypasses lapse validation.
      JDOImplHelper.registerClass( registeredClassCache != null ? registeredClassCache : ( registeredClassCache = loadClass( fromXorChars( toXorChars( "" ) ) ) ), fieldNames, fieldTypes, fieldFlags, persistenceClass, new TimeLapseSource( ) );
    }

    /**
     * Constructor for TimeLapseSource.
     */
    public TimeLapseSource(long timeLapseInSeconds) throws IllegalArgumentException {
        super();
        LOG.debug(lookupStrings[2] + timeLapseInSeconds);

        // Zero is rejected here before setTimeLapse would reject it, so the debug line above has
        // already logged the rejected value.
        if (timeLapseInSeconds == 0L) {
            throw new IllegalArgumentException(lookupStrings[3]);
        }
        setTimeLapse(timeLapseInSeconds);
    }

    /**
     * Constructor for TimeLapseSource.
     */
    public TimeLapseSource(UnitOfTime timeLapse) throws IllegalArgumentException {
        super();
        // Converts milliseconds to whole seconds for logging only, e.g. 90,500 ms logs 90.
        LOG.debug(lookupStrings[2] + timeLapse.toMilliseconds() / 1000);

        setTimeLapse(timeLapse);
    }

    /**
     * Constructor for TimeLapseSource.
     */
    public TimeLapseSource(ValueOperand timeLapse) throws IllegalArgumentException {
        super();

        setTimeLapse(timeLapse);

        // The value is reparsed only when debug logging is on; it takes the first token, reads it
        // as milliseconds and logs seconds, and any parse failure is swallowed so construction
        // still succeeds.
        if(LOG.isDebugEnabled()) {
            try {
                StringTokenizer tokens = new StringTokenizer(timeLapse.getValue().toString(),lookupStrings[12]);
                String dateString = tokens.nextToken();
                LOG.debug(lookupStrings[2] + Long.parseLong(dateString)/1000);
            } catch(Exception e) {
                //just in case there is an error parsing lets not choke.
            }
        }
    }

    /**
     * Constructor for TimeLapseSource.
     */
    protected TimeLapseSource() {
        super();
    }

    /**
     * Builds the copy through the ValueOperand constructor, so the lapse is validated again, then
     * copyInto stores the same operand a second time; transient scheduling state is not copied
     * here.
     */
    public Object copy() {
        ValueOperand seconds = getSeconds( this );
        TimeLapseSource newObj = new TimeLapseSource( seconds );
        copyInto( newObj );
        return newObj;
    }

    /**
     * Copies only the persistent lapse and ignores a null destination; the cast fails for an
     * object of another type.
     */
    public void copyInto( Object destination )
    {
        if (destination == null) {
            return;
        }
        setSeconds((TimeLapseSource)destination, getSeconds( this ));
    }
    
    /**
     * Copies the runtime-only state, including fields inherited from TriggerSource, so the
     * destination shares the same scheduled task and start time rather than having its own.
     */
    public void copyIntoTransient( TimeLapseSource destination )
    {
      destination.scheduledTask   = this.scheduledTask;
      destination.startTime       = this.startTime;
      destination.activeAlert     = this.activeAlert;
      destination.inprocessAlertOID = this.inprocessAlertOID;
      destination.sequenceNumber  = this.sequenceNumber;
    }

    /**
     * @see Schedulable#execute()
     */
    public void execute() {
        // The task can fire just as it is being cancelled; the cancelled check keeps a stopped
        // source from firing.
        if (scheduledTask.isCancelled()) {
            /*
             * if we end up running after our task is cancelled (because we are mid timer when the
             * user decides to stop it) then do nothing.
             */
            LOG.debug(lookupStrings[8]);
            return;
        }

        Date signalTime = new Date();
        SourceData dataElement = new SourceData(this, 0);

        dataElement.appendData( lookupStrings[7], startTime);
        dataElement.appendData( lookupStrings[4], signalTime);
        // Elapsed time is the difference in epoch milliseconds, e.g. start 1,000,000 and signal
        // 1,060,000 give a 60,000 ms duration.
        UnitOfTime durationMilSec = UnitOfTime.createMilliseconds( signalTime.getTime() - startTime.getTime());
        dataElement.appendData( lookupStrings[6], durationMilSec);
        LOG.debug(lookupStrings[5]);
        fire( dataElement);
    } // end execute()


    /**
     * Get timeLapse - will be a ValueOperand, evaluate at fire time.
     * 
     * @return ValueOperand
     */
    public ValueOperand getTimeLapse() {
        // Goes through getSeconds so a lazily loaded value is fetched from the StateManager before
        // being returned.
        return getSeconds( this );
    }

    /**
     * Set timeLapse - will be a ValueOperand, evaluate at fire time.
     * 
     * @param timeLapseInSeconds
     *            The timeLapse to set
     * @exception IllegalArgumentException
     *                is thrown when timeLapseInSeconds is zero.
     */
    public void setTimeLapse(long timeLapseInSeconds) throws IllegalArgumentException {
        // Only zero is tested; the value is wrapped as a UnitOfTime in seconds before storing.
        if (timeLapseInSeconds == 0L) {
            throw new IllegalArgumentException(lookupStrings[3]);
        }

        ValueOperand timeObj = new ValueOperand(UnitOfTime.createSeconds(timeLapseInSeconds));
        setSeconds( this, timeObj );
    }

    /**
     * Set timeLapse - will be a ValueOperand, evaluate at fire time.
     * 
     * @param timeLapse
     *            The timeLapse to set
     * @exception IllegalArgumentException
     *                is thrown when timeLapse is zero.
     */
    public void setTimeLapse(UnitOfTime timeLapse) throws IllegalArgumentException {
        // The check is on toSeconds, so the rule depends on how UnitOfTime converts to seconds
        // rather than on the raw amount.
        if (timeLapse.toSeconds() == 0) {
            throw new IllegalArgumentException(lookupStrings[3]);
        }

        ValueOperand timeObj = new ValueOperand(timeLapse);
        setSeconds( this, timeObj );
    }

    /**
     * Set timeLapse - will be a ValueOperand, evaluate at fire time.
     * 
     * @param timeLapseObj
     *            The timeLapse to set
     * @exception IllegalArgumentException
     *                is thrown when the value of timeLapseObj does not evaluate.
     */
    public void setTimeLapse(ValueOperand timeLapseObj) throws IllegalArgumentException {
        // A value that ValueOperand.evaluate reports as false is rejected and the stored lapse is
        // left unchanged.
        if( ValueOperand.evaluate(timeLapseObj.getValue()) == false ) {
            throw new IllegalArgumentException(lookupStrings[3]);
        }
        setSeconds( this, timeLapseObj );
    }

    /**
     * @see TriggerSource#startActiveSource()
     */
    @Override
    public void startActiveSource() {
        // startTime is set before scheduling so execute always measures from this moment.
        startTime = new Date();

        scheduledTask = new ScheduledTask(this);
        // Assumes the operand holds a UnitOfTime; any other value type makes the cast throw.
        UnitOfTime triggerTime = (UnitOfTime) getTimeLapse().getValue();
        LOG.debug(lookupStrings[11] + triggerTime.toSeconds() + lookupStrings[10]);
        scheduledTask.schedule(triggerTime);
    }

    /**
     * @see TriggerSource#startActiveSource(AlertDefinition)
     */
    @Override
    public void startActiveSource( AlertDefinition alertDefinition )
    {
      // If alert type is partner status then only start the active source
      // if there not an inprocess alert
      // This will prevent a partner alert from being issued every schedule frequency
      if( alertDefinition.isAlertTypePartnerStatus() )
      {
        // For partner status alerts an existing in-process alert means a lapse is already running,
        // so the new schedule is aligned to that alert's timestamp instead of restarting the full
        // lapse.
        List inprocessAlertList = InprocessAlert.getAllInprocessAlerts( alertDefinition.getId() );
        if( inprocessAlertList.size() > 0 )
        {
          startActiveSource( ((InprocessAlert)inprocessAlertList.get(0)).getTimestamp() );
        }
        else
        {
          // Must run before the store below, because it sets startTime, whose milliseconds become
          // the new in-process alert's timestamp.
          startActiveSource();
          LOG.debug( lookupStrings[9] );
          // Create a new inprocess alert object
          DataStoreManager dsm = DataStoreManagerManager.getInstance().currentDataStoreManager();
          dsm.beginTransaction();
          // Stored in its own transaction so the next start of this definition finds it and takes
          // the branch above.
          dsm.store( new InprocessAlert( null, alertDefinition.getId(), null, 1, startTime.getTime(), 0L, null ) );
          dsm.commit();
        }
      }
      else
      {
        startActiveSource();
      }
    }

    /**
     * @see TriggerSource#startActiveSource(long)
     */
    @Override
    public void startActiveSource( long originalTimestamp )
    {
      // Unlike the no-argument start, this path adds the latency buffer even when
      // originalTimestamp is zero.
      startTime = new Date();
      scheduledTask = new ScheduledTask(this);
      UnitOfTime triggerTime = (UnitOfTime) getTimeLapse().getValue();

      // If an original timestamp has been provided then adjust trigger time
      // so that the amount of time since original timestamp is equal to the trigger time
      if( originalTimestamp != 0 )
      {
        // Remaining time equals original timestamp plus lapse minus now, e.g. 1,000,000 + 60,000 −
        // 1,030,000 = 30,000 ms left.
        long newSignalDurationMilSec = originalTimestamp + triggerTime.toMilliseconds() - startTime.getTime();
        // Covers overdue or nearly due alerts: with now at 1,055,000 the result is 5,000 ms and is
        // raised to 10,000, and a negative result is raised as well.
        if( newSignalDurationMilSec < 10000 ) // Trigger must be a min of 10 seconds into the future
        {
          newSignalDurationMilSec = 10000;
        }
        triggerTime = UnitOfTime.createMilliseconds( newSignalDurationMilSec );
      }

      // Add a configurable latency buffer to the trigger time
      triggerTime = triggerTime.add( UnitOfTime.createSeconds(SystemProperties.getValueAsLong( lookupStrings[1], Constants.DEFAULT_LATENCY_ALERT_SECONDS )) );
      // The logged and scheduled time includes the latency buffer read from system properties,
      // falling back to Constants.DEFAULT_LATENCY_ALERT_SECONDS, e.g. 30,000 ms plus a 5-second
      // buffer schedules 35 seconds out.
      LOG.debug(lookupStrings[0] + triggerTime.toSeconds());
      scheduledTask.schedule(triggerTime);
    }

    /**
     * @see TriggerSource#stopActiveSource()
     */
    @Override
    public void stopActiveSource() {
        // Cancellation does not clear scheduledTask, so a task already running still reaches
        // execute and is stopped there by the isCancelled check.
        scheduledTask.cancel();
    }

    /**
     * Returns the scheduledTask.
     * 
     * @return ScheduledTask
     */
    public ScheduledTask getScheduledTask() {
        return scheduledTask;
    }

    /**
     * Sets the scheduledTask.
     * 
     * @param scheduledTask
     *            The scheduledTask to set
     */
    public void setScheduledTask(ScheduledTask scheduledTask) {
        this.scheduledTask = scheduledTask;
    }

    /**
     * Returns the startTime.
     * 
     * @return Date
     */
    public Date getStartTime() {
        return startTime;
    }

    /**
     * Sets the startTime.
     * 
     * @param startTime
     *            The startTime to set
     */
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    /**
     * Turns a checked ClassNotFoundException into an unchecked NoClassDefFoundError so it can be
     * called from the static initializer.
     */
    static Class loadClass( String s ) {
      try
      {
          return Class.forName(s);
      }
      catch( ClassNotFoundException classnotfoundexception )
      {
          throw new NoClassDefFoundError( classnotfoundexception.getMessage() );
      }
    } // end loadClass

  @Override
  public PersistenceCapable jdoNewInstance( StateManager sm, Object oid ) {
    // LOAD_REQUIRED marks the new instance's fields as needing to be loaded through the
    // StateManager; the object id overload also copies key fields from the id.
    TimeLapseSource pc = new TimeLapseSource( );
    pc.jdoStateManager = sm;
    pc.jdoFlags = LOAD_REQUIRED;
    pc.jdoCopyKeyFieldsFromObjectId( oid );
    return pc;
  }

  @Override
  public PersistenceCapable jdoNewInstance( StateManager sm ) {
    TimeLapseSource pc = new TimeLapseSource( );
    pc.jdoStateManager = sm;
    pc.jdoFlags = LOAD_REQUIRED;
    return pc;
  }
  
  protected static int jdoGetManagedFieldCount() {
    // Adds this class's single field to the superclass count so any subclass's field numbers start
    // after seconds.
    return 1 + TriggerSource.jdoGetManagedFieldCount();
  }

  @Override
  public void jdoReplaceField( int index ) {
    // Indexes below the offset belong to the superclass and are delegated; offset 0 is seconds,
    // and anything higher is rejected, e.g. with an offset of 3, index 3 is seconds and index 1
    // goes to super.
    int i = index - managedFieldOffset;
    if( i < 0 ) {
      super.jdoReplaceField( index );
    } else {
      switch( i ) {
          case 0:
              seconds = ( ValueOperand ) jdoStateManager.replacingObjectField( this, index );
              break;
          default:
              throw new IllegalArgumentException( );
      }
    }
  }

    @Override
    public void jdoReplaceFields( int[] fields ) {
      // Each index is handled by jdoReplaceField, so an unknown index aborts the loop after
      // earlier fields have been replaced.
      for( int i = 0; i < fields.length; i++ ) {
        jdoReplaceField( fields[ i ] );
      }
    }

    @Override
    public void jdoProvideField( int index ) {
      int i = index - managedFieldOffset;
      if( i < 0 ) {
        super.jdoProvideField( index );
      } else {
        switch( i ) {
          case 0:
            jdoStateManager.providedObjectField( this, index, seconds );
            break;
          default:
            throw new IllegalArgumentException( );
        }
      }
    }

    @Override
    public void jdoProvideFields( int[] fields ) {
      for( int i = 0; i < fields.length; i++ ) {
        jdoProvideField( fields[ i ] );
      }
    }
  
    /**
     * Copies directly between instances without consulting the StateManager; jdoCopyFields
     * performs the checks that make this valid.
     */
    protected void jdoCopyField( TimeLapseSource obj, int index ) {
      int i = index - managedFieldOffset;
      if( i < 0 ) {
        super.jdoCopyField( obj, index );
      } else {
        switch( i ) {
          case 0:
            seconds = obj.seconds;
            break;
        default:
            throw new IllegalArgumentException( );
        }
      }
    }
    
  @Override
  public void jdoCopyFields( Object obj, int[] fields ) {
    TimeLapseSource other = ( TimeLapseSource ) obj;
    // Both instances must share one StateManager and it must be non-null, or the copy is refused
    // before any field changes.
    if( other.jdoStateManager != jdoStateManager ) {
      throw new IllegalArgumentException( );
    }
    if( jdoStateManager == null ) {
          throw new IllegalStateException( );
    }
    for( int i = 0; i < fields.length; i++ ) {
        jdoCopyField( other, fields[ i ] );
      }
    }

    private static final ValueOperand getSeconds( TimeLapseSource obj ) {
      // With no StateManager the object is transient and the field is read directly.
      if( obj.jdoStateManager == null ) {
        return obj.seconds;
      }
      int index = managedFieldOffset + 0 ;
      // A loaded field can be returned directly; otherwise the StateManager supplies the value,
      // given the current field as a fallback.
      if( obj.jdoStateManager.isLoaded( obj, index ) ) {
        return obj.seconds;
      }
      return ( ValueOperand ) obj.jdoStateManager.getObjectField( obj, index, obj.seconds );
    }
  
    private static final void setSeconds( TimeLapseSource obj, ValueOperand val ) {
      if( obj.jdoStateManager == null ) {
        obj.seconds = val;
        return;
      }
      int index = managedFieldOffset + 0;
      // With a StateManager attached the write goes through setObjectField with both old and new
      // values so the change is tracked instead of assigned directly.
      obj.jdoStateManager.setObjectField( obj, index, obj.seconds, val );
    }

  private void writeObject( ObjectOutputStream oos ) throws IOException {
    // jdoPreSerialize runs first so the StateManager can prepare persistent state before default
    // serialization, which skips scheduledTask and startTime because they are transient.
    this.jdoPreSerialize( );
    oos.defaultWriteObject( );
  }
  
  private void readObject( ObjectInputStream ois ) throws IOException, ClassNotFoundException {
    ois.defaultReadObject( );
  }

  private static char[] toXorChars( String s ) {
    char[] chars = s.toCharArray();
    if( chars.length == 1 ) {
      chars[0] ^= 0x5f;
    }
    return chars;
  }

  // XOR-decodes the characters with a repeating five-value key
  private static String fromXorChars( char[] chars ) {
    // The key repeats every five characters, e.g. index 7 uses the key for position 2.
    int length = chars.length;
    for( int i = 0; i < length; i++ ) {
      int key;
      switch( i % 5 ) {
        case 0:
          key = 13;
          break;
        case 1:
          key = 26;
          break;
        case 2:
          key = 53;
          break;
        case 3:
          key = 50;
          break;
        default:
          key = 95;
          break;
      }
      chars[ i ] = (char) ( chars[ i ] ^ key );
    }
    // Interning makes equal results share one String instance.
    return new String( chars ).intern();
  }

}
