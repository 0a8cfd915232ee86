package com.elronor.common.net;

import com.elronor.persistence.AbstractPersistableObject;
import com.elronor.persistence.configuration.Encryptor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * This class stores the connection information for a server on the network.
 * 
 * This class is abstract and must be subclassed to store connection data for
 * different types of services, for example:
 * 
 * <UL>
 * <LI><B>SmtpServerDefinition</B> stores SMTP connection information.</LI>
 * </UL>
 * 
 */

public abstract class ServerDefinition extends AbstractPersistableObject implements javax.jdo.spi.PersistenceCapable
{
  private String friendlyName, hostName;

  private int port;

  // The password field holds the encrypted password; only the
  // encrypted form is persisted.

  private String userId, password;

  private int sequence;

  // NOTE: the user may set the password to null which means
  // that we should keep the password that is already in the password
  // field.  This transient field holds the last set or decrypted
  // plain text password for subsequent getPassword() calls.

  private transient String plainPassword;


  /**
   * <p>Constructs a new instance.</p>
   * 
   * @param friendlyName a name given this server definition for identification purposes
   * @param hostName the host name or IP address of the server
   * @param port the TCP port number used by the server
   * @param userId the userId for logging into the server
   * @param password the password for the userId used to log in to the server
   */
  public ServerDefinition( String friendlyName, String hostName, int port,
                           String userId, String password )
  {
    writeFriendlyName( this, friendlyName );
    writeHostName( this, hostName );
    writePort( this, port );
    writeUserId( this, userId );
    setPassword( password );
  }


  /**
   * <p>Returns the friendly name used for identification and display purposes.</p>
   * 
   * @return the friendly name for this server definition
   */
  public String getFriendlyName()
  {
    return readFriendlyName( this );
  }


  /**
   * <p>Sets the friendly name used for identification and display purposes.</p>
   * 
   * @param friendlyName a name given this server definition for identification purposes
   */
  public void setFriendlyName( String friendlyName )
  {
    writeFriendlyName( this, friendlyName );
  }


  /**
   * <p>Returns the host name or IP address of the server.</p>
   * 
   * @return the host name or IP address of the server
   */
  public String getHostName()
  {
    return readHostName( this );
  }


  /**
   * <p>Sets the host name or IP address of the server.</p>
   * 
   * @param hostName the host name or IP address of the server
   */
  public void setHostName( String hostName )
  {
    writeHostName( this, hostName );
  }


  /**
   * <p>Returns the TCP port number used by the server.</p>
   * 
   * @return port the TCP port number used by the server
   */
  public int getPort()
  {
    return readPort( this );
  }


  /**
   * <p>Sets the TCP port number used by the server.</p>
   * 
   * @param port the TCP port number used by the server
   */
  public void setPort( int port )
  {
    writePort( this, port );
  }


  /**
   * <p>Returns the userId for logging into the server.</p>
   * 
   * @return userId the userId for logging into the server
   */
  public String getUserId()
  {
    return readUserId( this );
  }


  /**
   * <p>Sets the userId given to the server for authentication purposes.</p>
   * 
   * @param userId the userId for logging into the server
   */
  public void setUserId( String userId )
  {
    writeUserId( this, userId );
  }


  /**
   * <p>Returns the plain text password for the userId used to log in to
   * the server.</p>
   *
   * @return password the password the userId used to log in to
   * the server
   */
  public String getPassword()
  {
    try
    {
      if ( plainPassword == null && readPassword( this ) != null )
        plainPassword = Encryptor.decryptString( readPassword( this ) );
      return plainPassword;
    }
    catch ( Exception e )
    {
      throw new RuntimeException(errorMessages[2] + readPassword( this ) );
    }
  }


  /**
   * <p>Returns the stored password decoded from the old base64
   * encoded form.</P>
   *
   * @return the decoded password value
   */
  public String getOldStylePassword()
  {
    try
    {
      return Encryptor.base64DecodeString( readPassword( this ) );
    }
    catch ( IOException e )
    {
      throw new RuntimeException(errorMessages[1] + readPassword( this ) );
    }
  }


  /**
   * <p>Sets the plain text password for the userId.  If it is null, the
   * pre-existing value is kept.</p>
   * 
   * @param password the password the userId uses to log in to the server 
   */
  public void setPassword( String password )
  {
    try
    {
      if ( password == null )return;

      // Don't store the password in the clear.

      this.plainPassword = password;
      writePassword( this, Encryptor.encryptString( password ) );
    }
    catch ( Exception e )
    {
      throw new RuntimeException(errorMessages[0]);
    }
  }


  /**
   * <p>
   * Returns the position of this server within the sequence of all servers
   * of its type.
   * </p>
   * 
   * @return this objects sequence in a list of the same type object.
   */
  public int getSequence()
  {
    return readSequence( this );
  }
  
  
  /**
   * <p>Sets the sequence order of this server within a group of
   * servers of its type.</p>
   * 
   * @param sequence in a group of this type of server.
   */
  void setSequence( int sequence )
  {
    writeSequence( this, sequence );
  }


  private static String[] errorMessages = {
    decrypt( encrypt( "" ) ),
    decrypt( encrypt( "" ) ),
    decrypt( encrypt( "" ) )
  };


  protected ServerDefinition() {
  }


  // ---[ Start of JDO Enhanced Section ]----------------
  protected transient javax.jdo.spi.StateManager jdoStateManager;
  protected transient byte jdoFlags;

  static Class loadClass( String cName )
  {
    try {
      return Class.forName( cName );
    } catch ( ClassNotFoundException e ) {
      throw new NoClassDefFoundError ( e.getMessage() );
    }
  }


  static Class stringClass;
  static Class ownClass;
  private static int inheritedFieldCount;
  private static Class persistenceCapableSuperclass;
  private static String[] fieldNames;
  private static Class[] fieldTypes;
  private static byte[] fieldFlags;
  private static final long serialVersionUID=-6244444804410151315L;
  static {
    fieldNames = new String[] { decrypt( encrypt( "" ) ),
                                decrypt( encrypt( "" ) ),
                                decrypt( encrypt( "" ) ),
                                decrypt( encrypt( "" ) ),
                                decrypt( encrypt( "" ) ),
                                decrypt( encrypt( "" ) ) };
    fieldTypes = new Class[] { (stringClass!=null? stringClass : (stringClass = loadClass(decrypt(encrypt(""))))), (stringClass!=null? stringClass : (stringClass = loadClass(decrypt(encrypt(""))))), (stringClass!=null? stringClass : (stringClass = loadClass(decrypt(encrypt(""))))), Integer.TYPE, Integer.TYPE, (stringClass!=null? stringClass : (stringClass = loadClass(decrypt(encrypt(""))))) };
    fieldFlags = new byte[] { 21, 21, 21, 21, 21, 21 };
    javax.jdo.spi.JDOImplHelper.registerClass((ownClass!=null? ownClass : (ownClass = loadClass(decrypt(encrypt(""))))),
                                               fieldNames,
                                               fieldTypes,
                                               fieldFlags,
                                               persistenceCapableSuperclass,
                                               null);
  }


  public javax.jdo.spi.PersistenceCapable jdoNewInstance(javax.jdo.spi.StateManager sm, Object oid)
  {
    throw new javax.jdo.JDOUserException();
  }


  public javax.jdo.spi.PersistenceCapable jdoNewInstance(javax.jdo.spi.StateManager sm)
  {
    throw new javax.jdo.JDOUserException();
  }


  protected static int jdoGetManagedFieldCount()
  {
    return 6;
  }


  public void jdoReplaceField(int f)
  {
    f -= inheritedFieldCount;
    if ( f >= 0 )
    {
      switch (f) {
      case 0: this.friendlyName = jdoStateManager.replacingStringField(this, f + inheritedFieldCount); break;
      case 1: this.hostName = jdoStateManager.replacingStringField(this, f + inheritedFieldCount); break;
      case 2: this.password = jdoStateManager.replacingStringField(this, f + inheritedFieldCount); break;
      case 3: this.port = jdoStateManager.replacingIntField(this, f + inheritedFieldCount); break;
      case 4: this.sequence = jdoStateManager.replacingIntField(this, f + inheritedFieldCount); break;
      case 5: this.userId = jdoStateManager.replacingStringField(this, f + inheritedFieldCount); break;
      default: throw new IllegalArgumentException();
      }
    }
    else
      throw new IllegalArgumentException();

  }


  public void jdoReplaceFields(int[] f)
  {
    for ( int i = 0; i < f .length; i++ )
      jdoReplaceField( f[i] );
  }


  public void jdoProvideField( int f )
  {
    f -= inheritedFieldCount;
    if ( f >= 0 )
    {
      switch (f) {
      case 0: jdoStateManager.providedStringField(this, f + inheritedFieldCount, this.friendlyName); break;
      case 1: jdoStateManager.providedStringField(this, f + inheritedFieldCount, this.hostName); break;
      case 2: jdoStateManager.providedStringField(this, f + inheritedFieldCount, this.password); break;
      case 3: jdoStateManager.providedIntField(this, f + inheritedFieldCount, this.port); break;
      case 4: jdoStateManager.providedIntField(this, f + inheritedFieldCount, this.sequence); break;
      case 5: jdoStateManager.providedStringField(this, f + inheritedFieldCount, this.userId); break;
      default: throw new IllegalArgumentException( );
      }        
    }
    else
      throw new IllegalArgumentException();
  }


  public void jdoProvideFields(int[] f)
  {
    for ( int i = 0; i < f .length; i++ )
      jdoProvideField( f[i] );
  }


  protected void jdoCopyField(ServerDefinition obj, int f)
  {
    f -= inheritedFieldCount;
    if ( f >= 0 )
    {
      switch (f) {
      case 0: this.friendlyName = obj.friendlyName; break;
      case 1: this.hostName = obj.hostName; break;
      case 2: this.password = obj.password; break;
      case 3: this.port = obj.port; break;
      case 4: this.sequence = obj.sequence; break;
      case 5: this.userId = obj.userId; break;
      default: throw new IllegalArgumentException();
      }
    }
    else
      throw new IllegalArgumentException();

  }


  public void jdoCopyFields(Object obj, int[]f )
  {
    ServerDefinition o = (ServerDefinition) obj;
    if ( o.jdoStateManager != this.jdoStateManager )
      throw new IllegalArgumentException();
    if ( this.jdoStateManager == null )
      throw new IllegalStateException();
    for ( int i = 0; i < f .length; i++ )
      jdoCopyField( o, f[i] );
  }


  public javax.jdo.PersistenceManager jdoGetPersistenceManager( )
  {
    return( jdoStateManager == null ) ? null : jdoStateManager.getPersistenceManager( this );
  }


  public Object jdoGetObjectId( )
  {
    return( jdoStateManager == null ) ? null : jdoStateManager.getObjectId( this );
  }


  public Object jdoGetTransactionalObjectId( )
  {
    return( jdoStateManager == null ) ? null : jdoStateManager.getTransactionalObjectId( this );
  }


  public boolean jdoIsDeleted()
  {
    return ( jdoStateManager == null ) ? false : jdoStateManager.isDeleted( this );
  }


  public boolean jdoIsDirty()
  {
    return ( jdoStateManager == null ) ? false : jdoStateManager.isDirty( this );
  }


  public boolean jdoIsNew()
  {
    return ( jdoStateManager == null ) ? false : jdoStateManager.isNew( this );
  }


  public boolean jdoIsPersistent()
  {
    return ( jdoStateManager == null ) ? false : jdoStateManager.isPersistent( this  );
  }


  public boolean jdoIsTransactional()
  {
    return ( jdoStateManager == null ) ? false : jdoStateManager.isTransactional( this );
  }


  public void jdoPreSerialize()
  {
    if ( jdoStateManager == null )
      return;
    jdoStateManager.preSerialize(this);
  }


  public void jdoMakeDirty( String fieldName )
  {
    if ( jdoStateManager == null )
      return;
    jdoStateManager.makeDirty( this, fieldName );

  }


  public void jdoReplaceFlags()
  {
    if ( jdoStateManager == null )
      return;
    jdoFlags = jdoStateManager.replacingFlags( this );

  }


  /**
   * Sets JDO state manager. If one is already set, the current state
   * manager decides on the replacement.
   *
   * @param             sm - state manager
   * @exception SecurityException Throws when a security manager is present, and
   * there is no JDOPermission granted to set the state manager.
   */
  public synchronized void jdoReplaceStateManager( javax.jdo.spi.StateManager sm ) throws SecurityException
  {
    if ( this.jdoStateManager != null )
    {
      this.jdoStateManager = this.jdoStateManager.replacingStateManager( this, sm );
      return;
    }

    // Check the security.
    SecurityManager smngr = System.getSecurityManager();
    if ( smngr != null )
      smngr.checkPermission( javax.jdo.spi.JDOPermission.SET_STATE_MANAGER );

    this.jdoStateManager = sm;
  }


  /**
   * Jdo copy key fields to oid
   *
   * @param             fm
   * @param             oo
   */
  public void jdoCopyKeyFieldsToObjectId( javax.jdo.spi.PersistenceCapable.ObjectIdFieldSupplier fm, Object oo)
  {
  }


  /**
   * Jdo copy key fields to oid
   *
   * @param             obj
   */
  public void jdoCopyKeyFieldsToObjectId( Object obj )
  {
  }


  /**
   * Jdo copy key fields from oid
   *
   * @param             fm
   * @param             oo
   */
  public void jdoCopyKeyFieldsFromObjectId( javax.jdo.spi.PersistenceCapable.ObjectIdFieldConsumer fm , Object oo )
  {
  }


  /**
   * Jdo copy key fields from oid
   *
   * @param             obj
   */
  public void jdoCopyKeyFieldsFromObjectId( Object obj )
  {
  }


  /**
   * Jdo new oid instance
   */
  public Object jdoNewObjectIdInstance()
  {
    return null;
  }


  /**
   * Jdo new oid instance
   *
   * @param             oo
   */
  public Object jdoNewObjectIdInstance( String oo )
  {
    return null;
  }
  // ---[ End of JDO Enhanced Section ]----------------


  // ---- JDO Field Access Methods ----
  private static final String readFriendlyName( ServerDefinition definition )
  {
    if ( definition.jdoFlags <= 0 )
      return definition.friendlyName;

    if ( definition.jdoStateManager == null )
      return definition.friendlyName;

    if (definition.jdoStateManager.isLoaded(definition, inheritedFieldCount + 0))
      return definition.friendlyName;

    return definition.jdoStateManager.getStringField(definition, inheritedFieldCount + 0, definition.friendlyName);
  }


  private static final void writeFriendlyName( ServerDefinition definition, String newValue)
  {
    if ( definition.jdoFlags == 0 ) {
      definition.friendlyName = newValue;
      return;
    }

    if ( definition.jdoStateManager == null ) {
      definition.friendlyName = newValue;
      return;
    }

    definition.jdoStateManager.setStringField(definition, inheritedFieldCount + 0, definition.friendlyName, newValue);
  }


  private static final String readHostName( ServerDefinition definition )
  {
    if ( definition.jdoFlags <= 0 )
      return definition.hostName;

    if ( definition.jdoStateManager == null )
      return definition.hostName;

    if (definition.jdoStateManager.isLoaded(definition, inheritedFieldCount + 1))
      return definition.hostName;

    return definition.jdoStateManager.getStringField(definition, inheritedFieldCount + 1, definition.hostName);
  }


  private static final void writeHostName( ServerDefinition definition, String newValue)
  {
    if ( definition.jdoFlags == 0 ) {
      definition.hostName = newValue;
      return;
    }

    if ( definition.jdoStateManager == null ) {
      definition.hostName = newValue;
      return;
    }

    definition.jdoStateManager.setStringField(definition, inheritedFieldCount + 1, definition.hostName, newValue);
  }


  private static final String readPassword( ServerDefinition definition )
  {
    if ( definition.jdoFlags <= 0 )
      return definition.password;

    if ( definition.jdoStateManager == null )
      return definition.password;

    if (definition.jdoStateManager.isLoaded(definition, inheritedFieldCount + 2))
      return definition.password;

    return definition.jdoStateManager.getStringField(definition, inheritedFieldCount + 2, definition.password);
  }


  private static final void writePassword( ServerDefinition definition, String newValue)
  {
    if ( definition.jdoFlags == 0 ) {
      definition.password = newValue;
      return;
    }

    if ( definition.jdoStateManager == null ) {
      definition.password = newValue;
      return;
    }

    definition.jdoStateManager.setStringField(definition, inheritedFieldCount + 2, definition.password, newValue);
  }


  private static final int readPort( ServerDefinition definition )
  {
    if ( definition.jdoFlags <= 0 )
      return definition.port;

    if ( definition.jdoStateManager == null )
      return definition.port;

    if (definition.jdoStateManager.isLoaded(definition, inheritedFieldCount + 3))
      return definition.port;

    return definition.jdoStateManager.getIntField(definition, inheritedFieldCount + 3, definition.port);
  }


  private static final void writePort( ServerDefinition definition, int newValue)
  {
    if ( definition.jdoFlags == 0 ) {
      definition.port = newValue;
      return;
    }

    if ( definition.jdoStateManager == null ) {
      definition.port = newValue;
      return;
    }

    definition.jdoStateManager.setIntField(definition, inheritedFieldCount + 3, definition.port, newValue);
  }


  private static final int readSequence( ServerDefinition definition )
  {
    if ( definition.jdoFlags <= 0 )
      return definition.sequence;

    if ( definition.jdoStateManager == null )
      return definition.sequence;

    if (definition.jdoStateManager.isLoaded(definition, inheritedFieldCount + 4))
      return definition.sequence;

    return definition.jdoStateManager.getIntField(definition, inheritedFieldCount + 4, definition.sequence);
  }


  private static final void writeSequence( ServerDefinition definition, int newValue)
  {
    if ( definition.jdoFlags == 0 ) {
      definition.sequence = newValue;
      return;
    }

    if ( definition.jdoStateManager == null ) {
      definition.sequence = newValue;
      return;
    }

    definition.jdoStateManager.setIntField(definition, inheritedFieldCount + 4, definition.sequence, newValue);
  }


  private static final String readUserId( ServerDefinition definition )
  {
    if ( definition.jdoFlags <= 0 )
      return definition.userId;

    if ( definition.jdoStateManager == null )
      return definition.userId;

    if (definition.jdoStateManager.isLoaded(definition, inheritedFieldCount + 5))
      return definition.userId;

    return definition.jdoStateManager.getStringField(definition, inheritedFieldCount + 5, definition.userId);
  }


  private static final void writeUserId( ServerDefinition definition, String newValue)
  {
    if ( definition.jdoFlags == 0 ) {
      definition.userId = newValue;
      return;
    }

    if ( definition.jdoStateManager == null ) {
      definition.userId = newValue;
      return;
    }

    definition.jdoStateManager.setStringField(definition, inheritedFieldCount + 5, definition.userId, newValue);
  }

  // ---- Preserialization and Encryption methods ----------------

  private void writeObject(ObjectOutputStream out) throws IOException
  {
    // Ensure that JDO fields are made into POJO's
    jdoPreSerialize();

    // Proceed with default behavior
    out.defaultWriteObject();
  }


  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    // Proceed with default behavior
    in.defaultReadObject();
  }


  private static char[] encrypt( String cText )
  {
    char[] c = cText.toCharArray();
    if ( c .length == 1 )
    {
      c [0] = (char)( 126 ^ c [0] );
    }
    return c ;
  }


  private static String decrypt( char[] c )
  {
    byte[] keys = new byte[] { 121, 125, 66, 25, 126 };
    for ( int i = 0; i < c .length; i++ )
    {
      c [i] = (char)( c [i] ^ keys[ i % keys.length ]);
    }
    return new String( c ).intern();
  }

}
