/*
 * Holds the stored definition of one DMZ node: its host and port, an optional external host and
 * host public key, an export flag, a multiplex port range, a control port, a data-connection count
 * and the owning zone. Public setters check their input and throw DmzException. Getters, setters,
 * equals, hashCode and toString read and write fields only through the static jdoGet/jdoSet
 * accessors, which touch the field directly or go through an attached JDO StateManager. That
 * manager moves values in and out by field number through jdoReplaceField and jdoProvideField,
 * using the numbering registered with JDOImplHelper when the class loads. Constant texts for
 * messages, labels, prefixes and names come from tables built by prepareChars and then decrypt.
 */
package com.dalrolia.dmznode;

import com.dalrolia.util.StringUtil;
import com.elronor.persistence.AbstractPersistableObject;

import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;

import org.apache.log4j.Logger;

/**
 * Implements PersistenceCapable directly, so a JDO implementation uses the jdo* members below to
 * create instances, attach a state manager and exchange field values. The field numbers 0 to 9
 * used there follow the alphabetical order of the ten persistent fields, from controlPort to zone.
 */
public class DmzNodeDef extends AbstractPersistableObject implements PersistenceCapable
{
   //=========================== CONSTANTS ========================================================================
   
   private static final String [] strings = {

      //[0]

      decrypt(prepareChars("")), //$NON-NLS-1$
         //[1]

      decrypt(prepareChars("")), //$NON-NLS-1$
      //[2]

      decrypt(prepareChars("")), //$NON-NLS-1$

      //[3]
      decrypt(prepareChars("")), //$NON-NLS-1$
      //[4]
      decrypt(prepareChars("")), //$NON-NLS-1$
      //[5]
      decrypt(prepareChars("")), //$NON-NLS-1$
      //[6]
      decrypt(prepareChars("")), //$NON-NLS-1$
      //[7]
      decrypt(prepareChars("")), //$NON-NLS-1$
      //[8]
      decrypt(prepareChars("")), //$NON-NLS-1$
      //[9] = 9
      decrypt(prepareChars("")), //$NON-NLS-1$
      //[10] = 10
      decrypt(prepareChars("")), //$NON-NLS-1$
      //[11] = 11
      decrypt(prepareChars("")), //$NON-NLS-1$
      //[12] = 12
      decrypt(prepareChars("")), //$NON-NLS-1$
      //[13] = 13
      decrypt(prepareChars("")), //$NON-NLS-1$
      //[14] = 14
      decrypt(prepareChars("")), //$NON-NLS-1$
      //[15] = 15
      decrypt(prepareChars("")), //$NON-NLS-1$
      //[16] = 16
      decrypt(prepareChars("")),
      //[17] = 17
      decrypt(prepareChars("")),
      //[18]
      decrypt(prepareChars("")),
   };

   /**
    * Opening text of toString; the labelled field values are appended after it.
    */
   private static final String header = decrypt(prepareChars(""));
   private static final long serialVersionUID = 8113980895997102232L;

   /**
    * Debug traces in the constructors and in setEncodedHostPublicKey are each guarded by
    * isDebugEnabled, so toString is only built when debug output is on.
    */
   private static final Logger logger = Logger.getLogger(decrypt(prepareChars("")));


   //============================ ATTRIBUTES ======================================================================
   
   private String host;
   
   /**
    * Starts as strings[6] from every constructor; setExternalHost may later replace it with any
    * value, including null.
    */
   private String externalHost;
   /**
    * Either null or blank, or text beginning with one of the three prefixes checked in
    * setEncodedHostPublicKey.
    */
   private String encodedHostPublicKey;
   private boolean isExported;

   /**
    * Kept positive by setPort; there is no upper bound.
    */
   private int port;
   /**
    * This bound and maxRangeMultiplexPort are each checked only for being positive, never against
    * each other.
    */
   private int minRangeMultiplexPort;
   private int maxRangeMultiplexPort;
   private int controlPort;   
   /**
    * Unlike the port fields, this count is stored without any check.
    */
   private int nbDataConnections;
   
   /**
    * Left out of equals and hashCode; set through setZone, which also registers this node with the
    * zone.
    */
   private DmzZone zone;


   //=========================== PUBLIC METHODS ====================================================================
   /*
    * (non-Javadoc)
    * @see java.lang.Object#equals(java.lang.Object)
    */
   @Override
   public boolean equals(Object obj)
   {
      // Compares the nine scalar fields through their accessors, so values not yet loaded are
      // fetched before comparing; zone is ignored, so equal settings in different zones compare
      // equal.
      if (this == obj)
         return true;
      // getClass rather than instanceof, so an instance of a subclass never equals a plain
      // DmzNodeDef, which keeps equals symmetric.
      if ((obj == null) || (getClass() != obj.getClass()))
         return false;

      final DmzNodeDef other = (DmzNodeDef) obj;

      // Primitive fields are compared with != and checked first, because these checks are cheap.
      if (this.jdoGetcontrolPort(this) != other.jdoGetcontrolPort(other))
         return false;
      if (this.jdoGetisExported(this) != other.jdoGetisExported(other))
         return false;
      if (this.jdoGetmaxRangeMultiplexPort(this) != other.jdoGetmaxRangeMultiplexPort(other))
         return false;
      if (this.jdoGetminRangeMultiplexPort(this) != other.jdoGetminRangeMultiplexPort(other))
         return false;
      if (this.jdoGetnbDataConnections(this) != other.jdoGetnbDataConnections(other))
         return false;
      if (this.jdoGetport(this) != other.jdoGetport(other))
         return false;
      // Null-safe string checks: two nulls are equal, but null never equals a value.
      if (jdoGetencodedHostPublicKey(this) != null ? !this.jdoGetencodedHostPublicKey(this).equals(other.jdoGetencodedHostPublicKey(other))
            : other.jdoGetencodedHostPublicKey(other) != null)
         return false;
      if (jdoGetexternalHost(this) != null ? !this.jdoGetexternalHost(this).equals(other.jdoGetexternalHost(other)): other.jdoGetexternalHost(other) != null)
         return false;
      if (jdoGethost(this) != null ? !this.jdoGethost(this).equals(other.jdoGethost(other)) : other.jdoGethost(other) != null)
         return false;

      return true;
   }


   /**
    * Hashes the same nine fields that equals compares, in a fixed order, so equal nodes give equal
    * hashes; int overflow simply wraps.
    */
   @Override
   public int hashCode()
   {
      final int PRIME = 31;

      int result = 0;
      // Worked example: host "a" gives 31*0+97 = 97; a null externalHost then gives 97*31+0 =
      // 3007.
      result = PRIME * result + ((jdoGethost(this) != null) ? jdoGethost(this).hashCode() : 0);
      result = PRIME * result + ((jdoGetexternalHost(this) != null) ? jdoGetexternalHost(this).hashCode(): 0);
      result = PRIME * result + ((jdoGetencodedHostPublicKey(this) != null) ? jdoGetencodedHostPublicKey(this).hashCode(): 0);
      result = PRIME * result + (jdoGetisExported(this) ? 1 : 0);
      result = PRIME * result + jdoGetport(this);
      result = PRIME * result + jdoGetminRangeMultiplexPort(this);
      result = PRIME * result + jdoGetmaxRangeMultiplexPort(this);
      result = PRIME * result + jdoGetcontrolPort(this);
      result = PRIME * result + jdoGetnbDataConnections(this);

      return result;
   }
   
   /**
    * Builds a labelled one-line description from the header and strings 9 to 17; the public key
    * text is never included, only a marker when it is absent.
    */
   @Override
   public String toString()
   {
      StringBuilder s = new StringBuilder(header);

      s.append(strings[9]);
      s.append(jdoGethost(this));
      s.append(strings[11]);
      s.append(jdoGetport(this));
      s.append(strings[15]);
      s.append(jdoGetexternalHost(this));
      s.append(strings[14]);
      s.append(jdoGetisExported(this));
      // strings[17] is appended only when no key is set; a present key adds nothing here.
      if( jdoGetencodedHostPublicKey(this)== null)
      {
         s.append(strings[17]);
      }
      s.append(strings[16]);
      s.append(jdoGetminRangeMultiplexPort(this));
      s.append(strings[13]);
      s.append(jdoGetmaxRangeMultiplexPort(this));
      s.append(strings[12]);
      s.append(jdoGetcontrolPort(this));
      s.append(strings[10]);
      s.append(jdoGetnbDataConnections(this));

      return s.toString();
   }

   /**
    * Default constructor, also used by the persistence layer.
    */
   public DmzNodeDef()
   {
      // No state manager is attached yet, so each jdoSet takes its direct branch and writes the
      // field. This constructor also builds the prototype registered with JDOImplHelper during
      // static initialization, so it relies on the strings table being set up first.
      jdoSetexternalHost(this,strings[6] );
      jdoSetminRangeMultiplexPort(this,DmzConstants.XSR_MIN_MPX_PORT);
      jdoSetmaxRangeMultiplexPort(this,DmzConstants.XSR_MAX_MPX_PORT);
      jdoSetcontrolPort(this, DmzConstants.XSR_CONTROL_PORT);
      jdoSetnbDataConnections(this,DmzConstants.XSR_NB_DATA_CONNECTIONS);
   }

   /*
    * @param host
    * @param port
    * @param minRangeMultiplexPort
    * @param maxRangeMultiplexPort
    * @param controlPort
    * @param nbDataConnections
    * @param zone
    * @throws DmzException
    */
   protected DmzNodeDef(String host, int port, int minRangeMultiplexPort,
         int maxRangeMultiplexPort, int controlPort, int nbDataConnections, DmzZone zone) throws DmzException
   {
      // Defaults are written first, then the checking setters below replace them; if any setter
      // throws, construction fails and no object is returned.
      jdoSetexternalHost(this,strings[6] );
      jdoSetminRangeMultiplexPort(this,DmzConstants.XSR_MIN_MPX_PORT);
      jdoSetmaxRangeMultiplexPort(this,DmzConstants.XSR_MAX_MPX_PORT);
      jdoSetcontrolPort(this, DmzConstants.XSR_CONTROL_PORT);
      jdoSetnbDataConnections(this,DmzConstants.XSR_NB_DATA_CONNECTIONS);

      setHost(host);
      setPort(port);
      // The max bound is set before the min bound; since neither setter compares the two, this
      // order does not affect which values are accepted.
      setMaxRangeMultiplexPort(maxRangeMultiplexPort);
      setMinRangeMultiplexPort(minRangeMultiplexPort);
      setControlPort(controlPort);
      setNbDataConnections(nbDataConnections);
      // Set last so the zone receives a fully populated node through addDmzNode; a null zone
      // registers nothing.
      setZone(zone);
      // String concatenation calls toString on the finished node.
      if (logger.isDebugEnabled())
         logger.debug(strings[8] + this);
   }

	/*
	 * @param host
	 * @param port
	 * @param externalHost
	 * @throws DmzException
	 */
	protected DmzNodeDef(String host, int port, String externalHost) throws DmzException
	{
      // Only host, port and externalHost are supplied; the multiplex range, control port and
      // connection count keep the DmzConstants defaults, and zone stays null.
      jdoSetexternalHost(this,strings[6] );
      jdoSetminRangeMultiplexPort(this,DmzConstants.XSR_MIN_MPX_PORT);
      jdoSetmaxRangeMultiplexPort(this,DmzConstants.XSR_MAX_MPX_PORT);
      jdoSetcontrolPort(this, DmzConstants.XSR_CONTROL_PORT);
      jdoSetnbDataConnections(this,DmzConstants.XSR_NB_DATA_CONNECTIONS);

      setHost(host);
		setPort(port);
		// Replaces the default from strings[6] with the argument as given, null included.
		setExternalHost(externalHost);
      if (logger.isDebugEnabled())
         logger.debug(strings[8] + this);
	}

  
   //	 =========================== GETTERS AND SETTERS ===============================================================
	
   public String getName()
   {
   	// Concatenates host and port with no separator, e.g. host "gw" and port 22 give "gw22".
   	return jdoGethost(this)+jdoGetport(this);
   }
   
   public int getNbDataConnections()
   {
      return jdoGetnbDataConnections(this);
   }

   public void setNbDataConnections(int nbDataConnections)
   {
      // No range check: zero or a negative count is stored as given.
      this.jdoSetnbDataConnections(this,nbDataConnections);
   }


   public int getControlPort()
   {
      return jdoGetcontrolPort(this);
   }

   public void setControlPort(int controlPort) throws DmzException
   {
      // Only zero and negative values are rejected; no upper limit is applied.
      if (controlPort <= 0)
         throw new DmzException(strings[5]);

      this.jdoSetcontrolPort(this,controlPort);
   }

   public int getMinRangeMultiplexPort()
   {
      return jdoGetminRangeMultiplexPort(this);
   }

   public void setMinRangeMultiplexPort(int minRangeMultiplexPort) throws DmzException
   {
      // Same sign-only rule as the other port setters, sharing the message in strings[5].
      if (minRangeMultiplexPort <= 0)
         throw new DmzException(strings[5]);
      this.jdoSetminRangeMultiplexPort(this,minRangeMultiplexPort);
   }

   public int getMaxRangeMultiplexPort()
   {
      return jdoGetmaxRangeMultiplexPort(this);
   }

   public void setMaxRangeMultiplexPort(int maxRangeMultiplexPort) throws DmzException
   {
      if (maxRangeMultiplexPort <= 0)
         throw new DmzException(strings[5]);
      this.jdoSetmaxRangeMultiplexPort(this,maxRangeMultiplexPort);
   }

   public String getHost()
   {
   	return jdoGethost(this);
   }
   
   public void setHost(String host) throws DmzException
   {
    // Rejects null, empty and whitespace-only hosts with the message in strings[18].
    if(StringUtil.isNullEmptyOrBlank(host))
       throw new DmzException(strings[18]);
    this.jdoSethost(this,host);
   }
   
   public int getPort()
   {
   	return jdoGetport(this);
   }
   
   public void setPort(int port) throws DmzException
   {
   	if (port <= 0) 
   		throw new DmzException(strings[5]);
   	this.jdoSetport(this,port);
   }
   
   public String getExternalHost()
   {
   	return jdoGetexternalHost(this);
   }

   public void setExternalHost(String externalHost)
   {
    // Not checked: null or blank is stored as given.
    this.jdoSetexternalHost(this,externalHost);
   }

   public String getSshUser()
   {
      // A fixed constant shared by every node; it is not a persistent field.
      return strings[7];
   }

   public String getEncodedHostPublicKey()
   {
      return jdoGetencodedHostPublicKey(this);
   }

   public void setEncodedHostPublicKey(String encodedHostPublicKey) throws DmzException
   {
      // Logged before the check, so rejected values also appear in the debug trace.
      if (logger.isDebugEnabled())
         logger.debug(strings[4] + encodedHostPublicKey);

      // Null or blank input is accepted and stored as given, which clears the key. Any other value
      // must start with strings[1], strings[2] or strings[0], or DmzException with strings[3] is
      // thrown and the old key stays.
      if (!StringUtil.isNullEmptyOrBlank(encodedHostPublicKey)
            && !encodedHostPublicKey.startsWith(strings[1])
            && !encodedHostPublicKey.startsWith(strings[2])
            && !encodedHostPublicKey.startsWith(strings[0])  )
         throw new DmzException(strings[3]);

      this.jdoSetencodedHostPublicKey(this,encodedHostPublicKey);
   }

   public boolean isExported()
   {
      return jdoGetisExported(this);
   }

   public void setExported(boolean isExported)
   {
      this.jdoSetisExported(this,isExported);
   }

   public DmzZone getZone()
   {
      return jdoGetzone(this);
   }

   public void setZone(DmzZone zone)
   {
    // The field is set before the zone is notified, so addDmzNode sees this node already pointing
    // at its zone.
    this.jdoSetzone(this,zone);
    // Passing null clears the field without telling any previous zone.
    if (zone != null)
       zone.addDmzNode(this);
   }

   /**
    * Turns a checked ClassNotFoundException into NoClassDefFoundError so it can be used in static
    * field initializers; only the message is kept.
    */
   static Class classForName(String className)
    {
        try { return Class.forName(className); }
        catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage());}
    }
    /**
     * Called by the JDO layer to make a managed instance from the prototype; the default
     * constructor supplies the starting values before the manager is attached.
     */
    public javax.jdo.spi.PersistenceCapable jdoNewInstance(javax.jdo.spi.StateManager sm, Object oid) {
       	DmzNodeDef result = new DmzNodeDef();
        // LOAD_REQUIRED is nonzero and positive, so from here on the scalar jdoGet and jdoSet
        // accessors ask the state manager rather than using the field directly.
        result.jdoFlags = javax.jdo.spi.PersistenceCapable.LOAD_REQUIRED;
        result.jdoStateManager = sm;
        result.jdoCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    /**
     * Same as above without an object id.
     */
    public  javax.jdo.spi.PersistenceCapable jdoNewInstance(javax.jdo.spi.StateManager sm) {
       	DmzNodeDef  result = new DmzNodeDef();
        result.jdoFlags = javax.jdo.spi.PersistenceCapable.LOAD_REQUIRED;
        result.jdoStateManager = sm;
        return result;
    }

    /**
     * Null while the object is not managed; every jdo query below then returns its default and
     * every accessor uses the field directly.
     */
    protected transient javax.jdo.spi.StateManager jdoStateManager;
    /**
     * Read by the scalar accessors: a value of zero or less lets getters read directly, and only
     * zero lets setters write directly.
     */
    protected transient byte jdoFlags;

    /**
     * Zero because jdoPersistenceCapableSuperclass is null, so field numbers and switch indexes
     * are the same.
     */
    private static int jdoInheritedFieldCount = 0;

    /**
     * One entry per field number; the last entry, for zone, differs from the other nine, matching
     * the zone accessors, which skip the jdoFlags test.
     */
    private static byte[] jdoFieldFlags = { 21, 21, 21, 21, 21, 21, 21, 21, 21, 26 };

    /**
     * Names are listed in field-number order; jdoFieldTypes and jdoFieldFlags must stay aligned
     * with it, index for index.
     */
    private static String[] jdoFieldNames = {
        decrypt(prepareChars("")),
        decrypt(prepareChars("")),
        decrypt(prepareChars("")),
        decrypt(prepareChars("")),
        decrypt(prepareChars("")),
        decrypt(prepareChars("")),
        decrypt(prepareChars("")),
        decrypt(prepareChars("")),
        decrypt(prepareChars("")),
        decrypt(prepareChars(""))
    };

    /**
     * Class objects cached when first needed so jdoFieldTypes and the registration call can load
     * each class once.
     */
    static Class stringClass;
    static Class dmzZoneClass;
    static Class dmzNodeDefClass;

    /**
     * Index 0 is int for controlPort; indexes 1 to 3 are String for encodedHostPublicKey,
     * externalHost and host, where the first lookup fills stringClass and the next two reuse it;
     * index 9 is the zone type.
     */
    private static Class[] jdoFieldTypes = { int.class, stringClass != null ? stringClass : (stringClass = classForName(decrypt(prepareChars("")))), stringClass != null ? stringClass : (stringClass = classForName(decrypt(prepareChars("")))), stringClass != null ? stringClass : (stringClass = classForName(decrypt(prepareChars("")))), boolean.class, int.class, int.class, int.class, int.class, (dmzZoneClass != null ? dmzZoneClass : (dmzZoneClass = classForName(decrypt(prepareChars(""))))) };

    private static Class jdoPersistenceCapableSuperclass = null;

    static
    {
        // Registers names, types, flags and a prototype with JDOImplHelper. new DmzNodeDef() runs
        // the default constructor during class initialization, which reads strings[6]; the strings
        // table must therefore stay declared above this block, or it would still be null.
        JDOImplHelper.registerClass(dmzNodeDefClass != null ? dmzNodeDefClass :
                    (dmzNodeDefClass = classForName(decrypt(prepareChars("")))),
                jdoFieldNames,
                jdoFieldTypes,
                jdoFieldFlags,
                jdoPersistenceCapableSuperclass,
                new DmzNodeDef());
    }

    protected static int jdoGetManagedFieldCount()
    {
        // Must equal the length of jdoFieldNames, jdoFieldTypes and jdoFieldFlags.
        return 10;
    }



    public void jdoReplaceField(int fieldNumber) {
        // Subtracting the inherited count maps a global field number to this class's index;
        // negative or above 9 throws IllegalArgumentException.
        int index = fieldNumber - jdoInheritedFieldCount;
        if (index < 0) {throw new IllegalArgumentException();}
        switch(index) {


            // Each case stores the manager's value straight into the field, bypassing the jdoSet
            // accessors so the manager is not asked again about its own write.
            case 0: this.controlPort =  jdoStateManager.replacingIntField(this,fieldNumber); return;
            case 1: this.encodedHostPublicKey = jdoStateManager.replacingStringField(this,fieldNumber); return;
            case 2: this.externalHost = jdoStateManager.replacingStringField(this,fieldNumber); return;
            case 3: this.host = jdoStateManager.replacingStringField(this,fieldNumber); return;
            case 4: this.isExported =  jdoStateManager.replacingBooleanField(this,fieldNumber); return;
            case 5: this.maxRangeMultiplexPort =  jdoStateManager.replacingIntField(this,fieldNumber); return;
            case 6: this.minRangeMultiplexPort =  jdoStateManager.replacingIntField(this,fieldNumber); return;
            case 7: this.nbDataConnections =  jdoStateManager.replacingIntField(this,fieldNumber); return;
            case 8: this.port =  jdoStateManager.replacingIntField(this,fieldNumber); return;
            case 9: this.zone =  (DmzZone) jdoStateManager.replacingObjectField(this,fieldNumber); return;
            default: throw new IllegalArgumentException();
        }
    }

    /**
     * Applies jdoReplaceField in list order; an invalid number stops the loop after the earlier
     * fields have been replaced.
     */
    public void jdoReplaceFields(int[] list) {
        for (int i = 0;i < list.length; ++i){
            jdoReplaceField(list[i]);
        }
    }

    /**
     * The reverse of jdoReplaceField: hands the raw field value to the manager, using the same
     * number-to-field mapping.
     */
    public void jdoProvideField(int fieldNumber) {
        int index = fieldNumber - jdoInheritedFieldCount;
        if (index < 0) {throw new IllegalArgumentException();}
        switch(index) {


            case 0:  jdoStateManager.providedIntField(this,fieldNumber,this.controlPort); return;
            case 1:  jdoStateManager.providedStringField(this,fieldNumber,this.encodedHostPublicKey); return;
            case 2:  jdoStateManager.providedStringField(this,fieldNumber,this.externalHost); return;
            case 3:  jdoStateManager.providedStringField(this,fieldNumber,this.host); return;
            case 4:  jdoStateManager.providedBooleanField(this,fieldNumber,this.isExported); return;
            case 5:  jdoStateManager.providedIntField(this,fieldNumber,this.maxRangeMultiplexPort); return;
            case 6:  jdoStateManager.providedIntField(this,fieldNumber,this.minRangeMultiplexPort); return;
            case 7:  jdoStateManager.providedIntField(this,fieldNumber,this.nbDataConnections); return;
            case 8:  jdoStateManager.providedIntField(this,fieldNumber,this.port); return;
            case 9:  jdoStateManager.providedObjectField(this,fieldNumber,this.zone); return;
            default: throw new IllegalArgumentException();
        }
    }

    public void jdoProvideFields(int[] list) {
        for(int i = 0;i < list.length; ++i){
            jdoProvideField(list[i]);
        }
    }

    /**
     * Copies one raw field from another instance with the same index mapping as jdoReplaceField;
     * zone is copied by reference.
     */
    protected void jdoCopyField(DmzNodeDef other,int index)
    {
       int i = index - jdoInheritedFieldCount;
        if (i < 0) {throw new IllegalArgumentException();}
        switch(i) {


            case 0: this.controlPort = other.controlPort; break;
            case 1: this.encodedHostPublicKey = other.encodedHostPublicKey; break;
            case 2: this.externalHost = other.externalHost; break;
            case 3: this.host = other.host; break;
            case 4: this.isExported = other.isExported; break;
            case 5: this.maxRangeMultiplexPort = other.maxRangeMultiplexPort; break;
            case 6: this.minRangeMultiplexPort = other.minRangeMultiplexPort; break;
            case 7: this.nbDataConnections = other.nbDataConnections; break;
            case 8: this.port = other.port; break;
            case 9: this.zone = other.zone; break;
            default: throw new IllegalArgumentException();
        }
    }


    public void jdoCopyFields(Object obj, int[] fieldNumbers)
    {
        // The cast throws ClassCastException for other types. Differing managers are checked
        // first, so two unmanaged instances reach the IllegalStateException below.
        if (((DmzNodeDef) obj).jdoStateManager != jdoStateManager) {throw new IllegalArgumentException();}
        if( jdoStateManager == null)
            throw new IllegalStateException();

        for (int i = 0; i < fieldNumbers.length; ++i)
        {
            jdoCopyField((DmzNodeDef) obj,fieldNumbers[i]);
        }
    }

    /**
     * The state queries from here down to jdoIsTransactional return null or false when no manager
     * is attached, and otherwise ask the manager.
     */
    public javax.jdo.PersistenceManager jdoGetPersistenceManager() {
        if (this.jdoStateManager == null)
            return (javax.jdo.PersistenceManager)null;
        return this.jdoStateManager.getPersistenceManager(this);
    }
    public Object jdoGetObjectId() {
        if (this.jdoStateManager == null)
            return null;
        return this.jdoStateManager.getObjectId(this);
    }

    public Object jdoGetTransactionalObjectId() {
        if (this.jdoStateManager == null)
            return null;
        return this.jdoStateManager.getTransactionalObjectId(this);
    }

    public boolean jdoIsDeleted() {
        if (this.jdoStateManager == null)
            return false;
        return this.jdoStateManager.isDeleted(this);
    }

    public boolean jdoIsDirty() {
        if (this.jdoStateManager == null)
            return false;
        return this.jdoStateManager.isDirty(this);
    }

    public boolean jdoIsNew() {
        if (this.jdoStateManager == null)
            return false;
        return this.jdoStateManager.isNew(this);
    }

    public boolean jdoIsPersistent() {
        if (this.jdoStateManager == null)
            return false;
        return this.jdoStateManager.isPersistent(this);
    }

    public boolean jdoIsTransactional() {
        if (this.jdoStateManager == null)
            return false;
        return this.jdoStateManager.isTransactional(this);
    }

    public void jdoPreSerialize()
    {
        // Lets an attached manager load or prepare fields before writeObject serializes them;
        // without a manager it does nothing.
        if (this.jdoStateManager != null) this.jdoStateManager.preSerialize(this);
    }

    public void jdoMakeDirty(String s)
    {
         if (this.jdoStateManager == null)
        {
            return;//newInstance
        }
       // The field name is passed through unchanged; the manager decides what to mark.
       this.jdoStateManager.makeDirty(this,s);
    }

    public void jdoReplaceFlags()
    {
        if (this.jdoStateManager == null)
        {
            return;//newInstance
        }
        // Without a manager jdoFlags keeps its current value, zero for an instance made by the
        // public constructor.
        this.jdoFlags = jdoStateManager.replacingFlags(this);
    }

    /**
     * Synchronized so two threads cannot both attach a manager. An attached manager decides the
     * replacement itself, while a first attachment needs the SET_STATE_MANAGER permission when a
     * SecurityManager is installed.
     */
    public synchronized void jdoReplaceStateManager(javax.jdo.spi.StateManager sm) throws SecurityException {
        if (this.jdoStateManager != null)
        {
            this.jdoStateManager = this.jdoStateManager.replacingStateManager(this, sm);
        }
        else
        {
            SecurityManager security = System.getSecurityManager();
            if (security != null)
            {
                security.checkPermission(JDOPermission.SET_STATE_MANAGER);
            }
            this.jdoStateManager = sm;
        }
    }

    public void jdoCopyKeyFieldsToObjectId(javax.jdo.spi.PersistenceCapable.ObjectIdFieldSupplier supplier, Object oid) {
    }

    public void jdoCopyKeyFieldsToObjectId(Object oid) {
    }

    public void jdoCopyKeyFieldsFromObjectId(javax.jdo.spi.PersistenceCapable.ObjectIdFieldConsumer consumer, Object oid) {
    }

    public void jdoCopyKeyFieldsFromObjectId(Object oid) {
    }

    public Object jdoNewObjectIdInstance() {
        return null;
    }

    public Object jdoNewObjectIdInstance(String str) {
        return null;
    }

    /**
     * Reads directly when no manager is attached or flags are zero or less. Otherwise it reads
     * directly if the manager reports field 0 as loaded, and if not it asks the manager, passing
     * the current value.
     */
    private static final int jdoGetcontrolPort(DmzNodeDef objPC)
    {
        if (objPC.jdoFlags <= 0 || objPC.jdoStateManager == null) return objPC.controlPort;
        int field = jdoInheritedFieldCount + 0 ;
        if (objPC.jdoStateManager.isLoaded(objPC,field))return objPC.controlPort;
        return objPC.jdoStateManager.getIntField(objPC,field,objPC.controlPort);
    }

    /**
     * Writes directly only when flags are exactly zero or no manager is attached; otherwise the
     * manager receives old and new values and decides how to store the change.
     */
    private static final void jdoSetcontrolPort(DmzNodeDef objPC, int val)
    {
        if (objPC.jdoFlags == 0 || objPC.jdoStateManager == null) {objPC.controlPort = val; return;} ;
        objPC.jdoStateManager.setIntField(objPC,jdoInheritedFieldCount+0,objPC.controlPort,val);
        return;
    }


    private static final String jdoGetencodedHostPublicKey(DmzNodeDef objPC)
    {
        if (objPC.jdoFlags <= 0 || objPC.jdoStateManager == null) return objPC.encodedHostPublicKey;
        int field = jdoInheritedFieldCount + 1 ;
        if (objPC.jdoStateManager.isLoaded(objPC,field))return objPC.encodedHostPublicKey;
        return objPC.jdoStateManager.getStringField(objPC,field,objPC.encodedHostPublicKey);
    }

    private static final void jdoSetencodedHostPublicKey(DmzNodeDef objPC, String val)
    {
        if (objPC.jdoFlags == 0 || objPC.jdoStateManager == null) {objPC.encodedHostPublicKey = val; return;} ;
        objPC.jdoStateManager.setStringField(objPC,jdoInheritedFieldCount+1,objPC.encodedHostPublicKey,val);
        return;
    }


    /**
     * Same pattern as jdoGetcontrolPort, for field number 2.
     */
    private static final String jdoGetexternalHost(DmzNodeDef objPC)
    {
        if (objPC.jdoFlags <= 0 || objPC.jdoStateManager == null) return objPC.externalHost;
        int field = jdoInheritedFieldCount + 2 ;
        if (objPC.jdoStateManager.isLoaded(objPC,field))return objPC.externalHost;
        return objPC.jdoStateManager.getStringField(objPC,field,objPC.externalHost);
    }

    private static final void jdoSetexternalHost(DmzNodeDef objPC, String val)
    {
        if (objPC.jdoFlags == 0 || objPC.jdoStateManager == null) {objPC.externalHost = val; return;} ;
        objPC.jdoStateManager.setStringField(objPC,jdoInheritedFieldCount+2,objPC.externalHost,val);
        return;
    }


    /**
     * Same pattern, field 3; equals, hashCode, toString and getName all read host through here.
     */
    private static final String jdoGethost(DmzNodeDef objPC)
    {
        if (objPC.jdoFlags <= 0 || objPC.jdoStateManager == null) return objPC.host;
        int field = jdoInheritedFieldCount + 3 ;
        if (objPC.jdoStateManager.isLoaded(objPC,field))return objPC.host;
        return objPC.jdoStateManager.getStringField(objPC,field,objPC.host);
    }

    private static final void jdoSethost(DmzNodeDef objPC, String val)
    {
        if (objPC.jdoFlags == 0 || objPC.jdoStateManager == null) {objPC.host = val; return;} ;
        objPC.jdoStateManager.setStringField(objPC,jdoInheritedFieldCount+3,objPC.host,val);
        return;
    }


    /**
     * Same pattern for the boolean field 4, with the manager's boolean getter.
     */
    private static final boolean jdoGetisExported(DmzNodeDef objPC)
    {
        if (objPC.jdoFlags <= 0 || objPC.jdoStateManager == null) return objPC.isExported;
        int field = jdoInheritedFieldCount + 4 ;
        if (objPC.jdoStateManager.isLoaded(objPC,field))return objPC.isExported;
        return objPC.jdoStateManager.getBooleanField(objPC,field,objPC.isExported);
    }

    private static final void jdoSetisExported(DmzNodeDef objPC, boolean val)
    {
        if (objPC.jdoFlags == 0 || objPC.jdoStateManager == null) {objPC.isExported = val; return;} ;
        objPC.jdoStateManager.setBooleanField(objPC,jdoInheritedFieldCount+4,objPC.isExported,val);
        return;
    }


    private static final int jdoGetmaxRangeMultiplexPort(DmzNodeDef objPC)
    {
        if (objPC.jdoFlags <= 0 || objPC.jdoStateManager == null) return objPC.maxRangeMultiplexPort;
        int field = jdoInheritedFieldCount + 5 ;
        if (objPC.jdoStateManager.isLoaded(objPC,field))return objPC.maxRangeMultiplexPort;
        return objPC.jdoStateManager.getIntField(objPC,field,objPC.maxRangeMultiplexPort);
    }

    private static final void jdoSetmaxRangeMultiplexPort(DmzNodeDef objPC, int val)
    {
        if (objPC.jdoFlags == 0 || objPC.jdoStateManager == null) {objPC.maxRangeMultiplexPort = val; return;} ;
        objPC.jdoStateManager.setIntField(objPC,jdoInheritedFieldCount+5,objPC.maxRangeMultiplexPort,val);
        return;
    }


    private static final int jdoGetminRangeMultiplexPort(DmzNodeDef objPC)
    {
        if (objPC.jdoFlags <= 0 || objPC.jdoStateManager == null) return objPC.minRangeMultiplexPort;
        int field = jdoInheritedFieldCount + 6 ;
        if (objPC.jdoStateManager.isLoaded(objPC,field))return objPC.minRangeMultiplexPort;
        return objPC.jdoStateManager.getIntField(objPC,field,objPC.minRangeMultiplexPort);
    }

    private static final void jdoSetminRangeMultiplexPort(DmzNodeDef objPC, int val)
    {
        if (objPC.jdoFlags == 0 || objPC.jdoStateManager == null) {objPC.minRangeMultiplexPort = val; return;} ;
        objPC.jdoStateManager.setIntField(objPC,jdoInheritedFieldCount+6,objPC.minRangeMultiplexPort,val);
        return;
    }


    /**
     * Same pattern for field 7.
     */
    private static final int jdoGetnbDataConnections(DmzNodeDef objPC)
    {
        if (objPC.jdoFlags <= 0 || objPC.jdoStateManager == null) return objPC.nbDataConnections;
        int field = jdoInheritedFieldCount + 7 ;
        if (objPC.jdoStateManager.isLoaded(objPC,field))return objPC.nbDataConnections;
        return objPC.jdoStateManager.getIntField(objPC,field,objPC.nbDataConnections);
    }

    private static final void jdoSetnbDataConnections(DmzNodeDef objPC, int val)
    {
        if (objPC.jdoFlags == 0 || objPC.jdoStateManager == null) {objPC.nbDataConnections = val; return;} ;
        objPC.jdoStateManager.setIntField(objPC,jdoInheritedFieldCount+7,objPC.nbDataConnections,val);
        return;
    }


    /**
     * Same pattern for field 8.
     */
    private static final int jdoGetport(DmzNodeDef objPC)
    {
        if (objPC.jdoFlags <= 0 || objPC.jdoStateManager == null) return objPC.port;
        int field = jdoInheritedFieldCount + 8 ;
        if (objPC.jdoStateManager.isLoaded(objPC,field))return objPC.port;
        return objPC.jdoStateManager.getIntField(objPC,field,objPC.port);
    }

    private static final void jdoSetport(DmzNodeDef objPC, int val)
    {
        if (objPC.jdoFlags == 0 || objPC.jdoStateManager == null) {objPC.port = val; return;} ;
        objPC.jdoStateManager.setIntField(objPC,jdoInheritedFieldCount+8,objPC.port,val);
        return;
    }


    private static final DmzZone jdoGetzone(DmzNodeDef objPC)
    {
        // Unlike the scalar accessors, jdoFlags is not checked, so a managed instance always asks
        // the manager whether zone is loaded.
        if (objPC.jdoStateManager == null) return objPC.zone;
        int field = jdoInheritedFieldCount + 9 ;
        if (objPC.jdoStateManager.isLoaded(objPC,field))return objPC.zone;
        return (DmzZone) objPC.jdoStateManager.getObjectField(objPC,field,objPC.zone);
    }

    private static final void jdoSetzone(DmzNodeDef objPC, DmzZone val)
    {
        // A managed instance always routes zone writes through setObjectField, whatever the flags.
        if (objPC.jdoStateManager == null) {objPC.zone = val; return;} ;
        objPC.jdoStateManager.setObjectField(objPC,jdoInheritedFieldCount+9,objPC.zone,val);
        return;
    }



    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException
    {
        // jdoPreSerialize runs first so a manager can fill fields before they are written;
        // jdoStateManager and jdoFlags are transient and not written.
        jdoPreSerialize();
        out.defaultWriteObject();
    }

    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException,java.lang.ClassNotFoundException
    {
        // After reading, the transient jdoStateManager is null and jdoFlags is zero, so accessors
        // use the fields directly.
        in.defaultReadObject();
    }

    // First step of unmasking a stored constant string: single-character values get an extra XOR.
    private static char[] prepareChars(String s)
    {
        // toCharArray gives a fresh array, so changing chars in place leaves the literal
        // untouched.
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            // Only for one-character input: its single character is XORed here with 0x15 and again
            // in decrypt with 11, a combined XOR of 30.
            chars[0] ^= 0x15;
        }
        return chars;
    }

    // Second step: XOR each character with a repeating five-value key.
    private static String decrypt(char[] chars)
    {
        // XORs the array in place, so the caller's array is changed as well as the result.
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            // The key cycles with the position: index 7 gives 7 % 5 = 2 and key 78, while index 5
            // wraps back to key 11.
            switch (i % 5)
            {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 21;
                    break;
            }
            // Applying the same key twice restores a character, so this step undoes an earlier XOR
            // with the same key sequence.
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interned, so each distinct result is kept as a single shared String.
        return new String(chars).intern();
    }

}
