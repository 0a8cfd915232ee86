/*
 * Keeps one successful login of a user as a JDO-persistent record of the user and the attempt
 * time, and offers static helpers that purge or list these records together with
 * FailedSessionHistory records. Both helpers query the current DataStoreManager, optionally filter
 * by user, sort newest first and then walk the results by index, so an index is a rank from the
 * newest item. Reads and writes of the two fields go through static accessor helpers that consult
 * the JDO StateManager once one is attached. The static metadata arrays must be built, in
 * declaration order, before the class registers itself with JDOImplHelper.
 */
package com.elronor.cachet.administration;

import com.elronor.cachet.util.Finder;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.Query;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

/**
 * This class holds information about the login history of a user.
 */
public class SessionHistory implements PersistenceCapable
{

  /**
   * Managed field 1; when a StateManager is attached, every read and write is mediated by it,
   * whatever the jdoFlags value.
   */
  private User user;

  /** Returns the associated user for this history item. */
  public User getUser()
  {
    return getUserField(this);
  }

  /**
   * Associate the user with this history item.
   * 
   * @param user the associated user.
   */
  public void setUser(User user)
  {
    setUserField(this, user);
  }

  /**
   * Managed field 0, in milliseconds; direct access depends on jdoFlags as well as on the
   * StateManager.
   */
  private long attemptTimestamp;

  /** Returns the time of the login. */
  public long getAttemptTimestamp()
  {
    return getAttemptTimestampField(this);
  }

  /**
   * Associates the time of the login attempt with this history item.
   * 
   * @param attemptTimestamp the time (in milliseconds) of the login.
   */
  public void setAttemptTimestamp(long attemptTimestamp)
  {
    setAttemptTimestampField(this, attemptTimestamp);
  }

//-------------------------------------------------------------
// Static methods
//-------------------------------------------------------------

  /**
   * Purges the login history.
   * 
   * @param userName the optional user name to qualify the removal
   * @param historyType
   * <li>0 - remove successful attempts only</li>
   * <li>1 - remove failed attempts only</li>
   * <li>2 - remove all attempts</li>
   * @param maxAge the maximum age of login history items (in days) before they are to be
   * removed. A 0 value prevents the age from being used.
   * @param maxCount the maximum number of entries to retain; remove the oldest
   * beyond that number; a 0 value means keep all
   * @return the number of matching login history items removed
   */
  public static int purgeSessionHistory(String userName, int historyType,
      int maxAge, int maxCount)
  {
    int purgeCount = 0;
    // Zero means no age limit; the loops test this value rather than maxAge.
    long purgeTimestamp = 0;
    if (maxAge != 0)
    {
      // The long literals force long arithmetic, so large day counts do not overflow int; for
      // example maxAge 30 gives a cutoff 2,592,000,000 ms before now.
      purgeTimestamp = System.currentTimeMillis() - maxAge * 24L * 60L * 60L
          * 1000L;
    }
    // Any historyType other than 0, 1 or 2 runs neither branch and the method returns 0.
    if(historyType == 0 || 
       historyType == 2)
    {
      // Stays null until the first deletion, so a run that deletes nothing never begins or commits
      // a transaction.
      DataStoreManager dsm = null;
      Query successQuery = 
          DataStoreManagerManager.getInstance().currentDataStoreManager()
          .createQuery(SessionHistory.class);
      // If the name matches no user, no filter is added and the query covers every user's records.
      if (userName != null)
      {
        User user = Finder.findUser(userName);
        if (user != null)
        {
          successQuery.appendEQ(stringTable[1], user);
        }
      }
      // Sorting on field 0 puts the newest attempt at index 0, which makes the maxCount test below
      // keep the newest items.
      successQuery.appendDescendingOrder(stringTable[0]);
      List successResults = successQuery.execute();

      for (int i = 0; i < successResults.size(); i++)
      {
        boolean purge = false;
        SessionHistory sessionHistory 
          = (SessionHistory) successResults.get(i);

        // With neither limit set, every matching record is removed.
        if (purgeTimestamp == 0 && maxCount == 0)
        {
          purge = true;
        }
        else
        {
          if (purgeTimestamp != 0
              && sessionHistory.getAttemptTimestamp() < purgeTimestamp)
          {
            purge = true;
          }
          // Index is a rank from the newest item; with maxCount 5, indexes 0 to 4 stay and 5
          // onward go. An item can be removed by either the age or the count test.
          if (maxCount > 0 && i >= maxCount)
          {
            purge = true;
          }
        }

        if (purge)
        {
          // The transaction is opened lazily on the first match and spans all deletions of this
          // branch.
          if (dsm == null)
          {
            dsm = DataStoreManagerManager.getInstance().currentDataStoreManager();
            dsm.beginTransaction();
          }
          dsm.delete(sessionHistory);
          purgeCount++;
        }
      }
      // Each branch commits separately, so successful and failed purges are two transactions.
      if (dsm != null)
      {
        dsm.commit();
      }
    }
    
    // Same procedure as the branch above, applied to failed attempts with their own query and
    // transaction.
    if(historyType == 1 ||
       historyType == 2)
    {
      DataStoreManager dsm = null;
      Query failedQuery = 
        DataStoreManagerManager.getInstance().currentDataStoreManager()
        .createQuery(FailedSessionHistory.class);
      if(userName != null)
      {
        User user = Finder.findUser(userName);
        if(user != null)
        {
          failedQuery.appendEQ(stringTable[1], user);
        }
      }
      
      failedQuery.appendDescendingOrder(stringTable[0]);
      List failedResults = failedQuery.execute();
      
      for (int i = 0; i < failedResults.size(); i++)
      {
        boolean purge = false;
        FailedSessionHistory failedSessionHistory = 
            (FailedSessionHistory) failedResults.get(i);
        
        if(purgeTimestamp == 0 && maxCount == 0)
        {
          purge = true;
        }
        else
        {
          if(purgeTimestamp != 0 && 
             failedSessionHistory.getAttemptTimestamp() < purgeTimestamp)
          {
            purge = true;
          }
          if(maxCount > 0 && i >= maxCount)
          {
            purge = true;
          }
        }
        
        if(purge)
        {
          if(dsm == null)
          {
            dsm = DataStoreManagerManager.getInstance().currentDataStoreManager();
            dsm.beginTransaction();
          }
          dsm.delete(failedSessionHistory);
          purgeCount++;
        }
      }
      if (dsm != null)
      {
        dsm.commit();
      }
    }
    // Sum of deletions from both branches.
    return purgeCount;
  }

  /**
   * Returns a list of login history items.
   * 
   * @param userName the user name; use null to include all
   * @param historyType
   * <li>0 - include successful attempts only</li>
   * <li>1 - include failed attempts only</li>
   * <li>2 - include all attempts</li>
   * @param historyListType
   * <li>0 - include all items</li>
   * <li>1 - include only the most recent item</li>
   * <li>2 - include only the second most recent successful item</li>
   * @return List of login history Strings
   */
  public static List<String> getSessionHistory(String userName, int historyType, 
      int historyListType)
  {
    List<String> list = new ArrayList();
    String formatString = stringTable[2];
    // The pattern comes from stringTable[2]; a new formatter per call means no instance is shared
    // between callers.
    SimpleDateFormat dateFormat = new SimpleDateFormat(formatString);
    
    if(historyType == 0 ||
       historyType == 2)
    {
      Query successQuery = 
          DataStoreManagerManager.getInstance().currentDataStoreManager()
          .createQuery(SessionHistory.class);
      if (userName != null)
      {
        User user = Finder.findUser(userName);
        if (user != null)
        {
          successQuery.appendEQ(stringTable[1], user);
        }
      }
      successQuery.appendDescendingOrder(stringTable[0]);
      List successResults = successQuery.execute();
      for (int i = 0; i < successResults.size(); i++)
      {
        // For list type 2 the newest item at index 0 is skipped, so the entry added is the one at
        // index 1 and the loop then breaks; with fewer than two records nothing is added.
        if(historyListType != 2
            || i != 0)
        {
          SessionHistory sessionHistory 
              = (SessionHistory) successResults.get(i);
          list.add(
              dateFormat.format(new Date(sessionHistory.getAttemptTimestamp())));
          // stop after the first entry added if only a single item is wanted.
          if (historyListType == 1 
              || historyListType == 2)
          {
            break;
          }
        }
      }
    }
    // Failed entries follow the successful ones, so with historyType 2 the list is not sorted by
    // time across both kinds.
    if(historyType == 1 ||
       historyType == 2)
    {
      Query failedQuery = 
        DataStoreManagerManager.getInstance().currentDataStoreManager()
        .createQuery(FailedSessionHistory.class);
      if(userName != null)
      {
        User user = Finder.findUser(userName);
        if(user != null)
        {
          failedQuery.appendEQ(stringTable[1], user);
        }
      }
      failedQuery.appendDescendingOrder(stringTable[0]);
      List failedResults = failedQuery.execute();
      for(int i = 0; i < failedResults.size(); i++)
      {
        FailedSessionHistory failedSessionHistory = 
          (FailedSessionHistory) failedResults.get(i);
        // Each entry joins the formatted time, the failed user id and the reason, separated by
        // stringTable[3].
        list.add(
            dateFormat.format(new Date(failedSessionHistory.getAttemptTimestamp())) + 
            stringTable[3] + failedSessionHistory.getFailedUserId() + stringTable[3] + 
            failedSessionHistory.getReason());
        // Only list type 1 stops early here; list type 2 has no special case for failed attempts,
        // so every failed entry is added.
        if(historyListType == 1)
        {
          break;
        }
      }
    }
    return list;
  }

//-------------------------------------------------------------
// Constructors
//-------------------------------------------------------------

  public SessionHistory(User user, long attemptTimestamp)
  {
    // No StateManager is attached yet, so both helpers write the fields directly.
    setUserField(this, user);
    setAttemptTimestampField(this, attemptTimestamp);
  }
  
  /**
   * Also used for the prototype passed to JDOImplHelper and by jdoNewInstance.
   */
  protected SessionHistory()
  {
    // Required for JDO enhancement.
  }
  
//-------------------------------------------------------------
// JDO metadata
//-------------------------------------------------------------

  private static String[] stringTable =
  {
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
  };

  /**
   * Class objects are cached here and loaded on first use by the conditional expressions below.
   */
  static Class userClass;

  static Class sessionHistoryClass;

  /**
   * Zero because no persistent superclass is registered, so absolute field numbers equal the local
   * ones.
   */
  private static int jdoFieldOffset = 0;

  /**
   * Order fixes field numbers: 0 is the timestamp and 1 the user, matching the types, flags and
   * every switch below; this must stay declared after stringTable, or static initialization would
   * read nulls.
   */
  private static String[] jdoFieldNames =
  {
    stringTable[0], stringTable[1],
  };

  /**
   * Entry order must match jdoFieldNames: long for field 0, the user class for field 1.
   */
  private static Class[] jdoFieldTypes =
  {
    long .class,
    (userClass != null ? userClass 
        : (userClass = classForName(charsToString(stringToChars(""))))),
  };

  /**
   * CHECK flags let the timestamp be read directly when jdoFlags allows; MEDIATE flags route every
   * user access through the StateManager.
   */
  private static byte[] jdoFieldFlags =
  {
    PersistenceCapable.CHECK_READ | PersistenceCapable.CHECK_WRITE
        | PersistenceCapable.SERIALIZABLE,
    PersistenceCapable.MEDIATE_READ | PersistenceCapable.MEDIATE_WRITE
        | PersistenceCapable.SERIALIZABLE,
  };

  private static Class jdoSuperClass = null;
  /**
   * Runs after the arrays above are set, passing a prototype instance that the implementation can
   * call jdoNewInstance on.
   */
  static
  {
    JDOImplHelper.registerClass(
        (sessionHistoryClass != null ? sessionHistoryClass 
            : (sessionHistoryClass = classForName(charsToString(stringToChars(""))))),
        jdoFieldNames,
        jdoFieldTypes, jdoFieldFlags, jdoSuperClass, new SessionHistory());
  }

//-------------------------------------------------------------
// PersistenceCapable implementation
//-------------------------------------------------------------

  static Class classForName(String name)
  {
    // A missing class becomes NoClassDefFoundError, so a failure during static initialization
    // surfaces as an Error rather than a checked exception.
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Null while the object is transient; most jdo methods below then return defaults such as null
   * or false.
   */
  protected transient StateManager jdoStateManager;

  /**
   * Compared against READ_WRITE_OK by the timestamp accessors to decide whether the field can be
   * touched directly.
   */
  protected transient byte jdoFlags;

  /**
   * LOAD_REQUIRED makes timestamp reads go through the StateManager until the flags are replaced;
   * the object id copy is a no-op here.
   */
  public PersistenceCapable jdoNewInstance(StateManager sm, Object oid)
  {
    SessionHistory result = new SessionHistory();
    result.jdoStateManager = sm;
    result.jdoFlags = PersistenceCapable.LOAD_REQUIRED;
    result.jdoCopyKeyFieldsFromObjectId(oid);
    return result;
  }

  public PersistenceCapable jdoNewInstance(StateManager sm)
  {
    SessionHistory result = new SessionHistory();
    result.jdoStateManager = sm;
    result.jdoFlags = PersistenceCapable.LOAD_REQUIRED;
    return result;
  }

  /**
   * Must equal the length of jdoFieldNames.
   */
  protected static int jdoGetManagedFieldCount()
  {
    return 2;
  }

  public void jdoReplaceField(int index)
  {
    // Subtracting the offset turns an absolute field number into the local case index; negative or
    // too large values throw IllegalArgumentException.
    int field = index - jdoFieldOffset;
    if (field < 0)
    {
      throw new IllegalArgumentException();
    }
    switch (field)
    {
      case 0:
        attemptTimestamp = jdoStateManager.replacingLongField(this, index);
        return;
      case 1:
        user = (User) jdoStateManager.replacingObjectField(this, index);
        return;
      default:
        throw new IllegalArgumentException();
    }
  }

  public void jdoReplaceFields(int[] indexes)
  {
    for (int i = 0; i < indexes.length; i++)
    {
      jdoReplaceField(indexes[i]);
    }
  }

  public void jdoProvideField(int index)
  {
    int field = index - jdoFieldOffset;
    if (field < 0)
    {
      throw new IllegalArgumentException();
    }
    switch (field)
    {
      case 0:
        jdoStateManager.providedLongField(this, index, attemptTimestamp);
        return;
      case 1:
        jdoStateManager.providedObjectField(this, index, user);
        return;
      default:
        throw new IllegalArgumentException();
    }
  }

  public void jdoProvideFields(int[] indexes)
  {
    for (int i = 0; i < indexes.length; i++)
    {
      jdoProvideField(indexes[i]);
    }
  }

  protected void jdoCopyField(SessionHistory obj, int index)
  {
    int field = index - jdoFieldOffset;
    if (field < 0)
    {
      throw new IllegalArgumentException();
    }
    switch (field)
    {
      case 0:
        attemptTimestamp = obj.attemptTimestamp;
        return;
      case 1:
        user = obj.user;
        return;
      default:
        throw new IllegalArgumentException();
    }
  }

  /**
   * Copying requires both objects to share the same non-null StateManager, checked before any
   * field is copied.
   */
  public void jdoCopyFields(Object obj, int[] indexes)
  {
    SessionHistory src = (SessionHistory) obj;
    if (src.jdoStateManager != jdoStateManager)
    {
      throw new IllegalArgumentException();
    }
    if (jdoStateManager == null)
    {
      throw new IllegalStateException();
    }
    for (int i = 0; i < indexes.length; i++)
    {
      jdoCopyField(src, indexes[i]);
    }
  }

  public PersistenceManager jdoGetPersistenceManager()
  {
    if (jdoStateManager == null)
    {
      return null;
    }
    else
    {
      return jdoStateManager.getPersistenceManager(this);
    }
  }

  public Object jdoGetObjectId()
  {
    if (jdoStateManager == null)
    {
      return null;
    }
    else
    {
      return jdoStateManager.getObjectId(this);
    }
  }

  public Object jdoGetTransactionalObjectId()
  {
    if (jdoStateManager == null)
    {
      return null;
    }
    else
    {
      return jdoStateManager.getTransactionalObjectId(this);
    }
  }

  public boolean jdoIsDeleted()
  {
    if (jdoStateManager == null)
    {
      return false;
    }
    else
    {
      return jdoStateManager.isDeleted(this);
    }
  }

  public boolean jdoIsDirty()
  {
    if (jdoStateManager == null)
    {
      return false;
    }
    else
    {
      return jdoStateManager.isDirty(this);
    }
  }

  public boolean jdoIsNew()
  {
    if (jdoStateManager == null)
    {
      return false;
    }
    else
    {
      return jdoStateManager.isNew(this);
    }
  }

  public boolean jdoIsPersistent()
  {
    if (jdoStateManager == null)
    {
      return false;
    }
    else
    {
      return jdoStateManager.isPersistent(this);
    }
  }

  public boolean jdoIsTransactional()
  {
    if (jdoStateManager == null)
    {
      return false;
    }
    else
    {
      return jdoStateManager.isTransactional(this);
    }
  }

  public void jdoPreSerialize()
  {
    if (jdoStateManager == null)
    {
      return;
    }
    else
    {
      jdoStateManager.preSerialize(this);
    }
  }

  public void jdoMakeDirty(String fieldName)
  {
    if (jdoStateManager == null)
    {
      return;
    }
    else
    {
      jdoStateManager.makeDirty(this, fieldName);
    }
  }

  public void jdoReplaceFlags()
  {
    if (jdoStateManager == null)
    {
      return;
    }
    jdoFlags = jdoStateManager.replacingFlags(this);
  }

  /**
   * Synchronized so two threads cannot attach state managers at once.
   */
  public synchronized void jdoReplaceStateManager(StateManager sm)
      throws SecurityException
  {
    // Once managed, the current StateManager decides on its replacement and no permission check
    // runs.
    if (jdoStateManager != null)
    {
      jdoStateManager = jdoStateManager.replacingStateManager(this, sm);
      return;
    }
    // Only the first attachment requires JDOPermission.SET_STATE_MANAGER, and only when a security
    // manager is installed.
    SecurityManager sec = System.getSecurityManager();
    if (sec != null)
    {
      sec.checkPermission(JDOPermission.SET_STATE_MANAGER);
    }
    jdoStateManager = sm;
  }

  /**
   * Neither managed field takes part in object ids, so these key-field copies do nothing and the
   * id factories return null.
   */
  public void jdoCopyKeyFieldsToObjectId(PersistenceCapable.ObjectIdFieldSupplier supplier, Object oid)
  {
  }

  public void jdoCopyKeyFieldsToObjectId(Object oid)
  {
  }

  public void jdoCopyKeyFieldsFromObjectId(PersistenceCapable.ObjectIdFieldConsumer consumer, Object oid)
  {
  }

  public void jdoCopyKeyFieldsFromObjectId(Object oid)
  {
  }

  public Object jdoNewObjectIdInstance()
  {
    return null;
  }

  public Object jdoNewObjectIdInstance(String key)
  {
    return null;
  }

  private final static long getAttemptTimestampField(SessionHistory thisObject)
  {
    // Under the JDO constants, values at or below READ_WRITE_OK allow a direct read; LOAD_REQUIRED
    // falls through to the StateManager checks.
    if (thisObject.jdoFlags <= PersistenceCapable.READ_WRITE_OK)
    {
      return thisObject.attemptTimestamp;
    }
    else
    {
      if (thisObject.jdoStateManager == null)
      {
        return thisObject.attemptTimestamp;
      }
      else
      {
        int field = jdoFieldOffset + 0;
        if (thisObject.jdoStateManager.isLoaded(thisObject, field))
        {
          return thisObject.attemptTimestamp;
        }
        else
        {
          // The current value is passed so the StateManager can return it or a loaded one.
          return thisObject.jdoStateManager.getLongField(thisObject, field,
              thisObject.attemptTimestamp);
        }
      }
    }
  }

  private final static void setAttemptTimestampField(SessionHistory thisObject,
      long newValue)
  {
    // Writes are direct only at exactly READ_WRITE_OK; a read-only state still reports the change
    // to the StateManager.
    if (thisObject.jdoFlags == PersistenceCapable.READ_WRITE_OK)
    {
      thisObject.attemptTimestamp = newValue;
    }
    else
    {
      if (thisObject.jdoStateManager == null)
      {
        thisObject.attemptTimestamp = newValue;
      }
      else
      {
        int field = jdoFieldOffset + 0;
        thisObject.jdoStateManager.setLongField(thisObject, field,
            thisObject.attemptTimestamp, newValue);
      }
    }
  }

  /**
   * Unlike the timestamp, jdoFlags is ignored: any attached StateManager is asked whether the
   * field is loaded.
   */
  private final static User getUserField(SessionHistory thisObject)
  {
    if (thisObject.jdoStateManager == null)
    {
      return thisObject.user;
    }
    else
    {
      int field = jdoFieldOffset + 1;
      if (thisObject.jdoStateManager.isLoaded(thisObject, field))
      {
        return thisObject.user;
      }
      else
      {
        return (User) thisObject.jdoStateManager.getObjectField(thisObject,
            field, thisObject.user);
      }
    }
  }

  /**
   * Old and new values are both handed to the StateManager so it can track the change.
   */
  private final static void setUserField(SessionHistory thisObject, User newValue)
  {
    if (thisObject.jdoStateManager == null)
    {
      thisObject.user = newValue;
    }
    else
    {
      int field = jdoFieldOffset + 1;
      thisObject.jdoStateManager.setObjectField(thisObject, field,
          thisObject.user, newValue);
    }
  }

  // Decodes an entry of the string table (first step).
  private static char[] stringToChars(String in)
  {
    // Only a single-character input is changed; longer or empty input passes through unchanged.
    char[] c = in.toCharArray();
    if (c.length == 1)
    {
      c[0] ^= 0x25;
    }
    return c;
  }

  // Decodes an entry of the string table with a repeating five-value XOR key.
  private static String charsToString(char[] in)
  {
    // The array is changed in place; the key repeats every five positions, so index 0 and index 5
    // use the same value.
    for (int i = 0, j = in.length; j > i; i++)
    {
      int key;
      switch (i % 5)
      {
        case 0:
          key = 40;
          break;
        case 1:
          key = 53;
          break;
        case 2:
          key = 92;
          break;
        case 3:
          key = 100;
          break;
        default:
          key = 37;
          break;
      }
      in[i] ^= key;
    }
    // Interning makes equal results share one String instance.
    return new String(in).intern();
  }

}
