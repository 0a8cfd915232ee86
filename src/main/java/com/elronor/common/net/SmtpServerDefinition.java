package com.elronor.common.net;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * This class stores the connection information for an SMTP server
 * on the network.
 * 
 */

public class SmtpServerDefinition extends ServerDefinition implements javax.jdo.spi.PersistenceCapable
{
  /**
   * <p>Constructs a new instance.</p>
   * 
   * @param friendlyName a name given this server definition for identification purposes
   * @param hostName the host name or IP address of the server
   * @param port the TCP port number used by the server
   * @param userId the userId for logging into the server
   * @param password the password for the userId used to log in to the server
   */
  public SmtpServerDefinition( String friendlyName, String hostName, int port,
                               String userId, String password )
  {
    super( friendlyName, hostName, port, userId, password );
  }


  protected SmtpServerDefinition() {
  }


  // ---[ Start of JDO Enhanced Section ]----------------
  static Class lookupClass(String className)
  {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage() );
    }
  }
  static Class superClass;
  static Class smtpClass;
  private static int superFieldCount = com.elronor.common.net.ServerDefinition.jdoGetManagedFieldCount();
  private static Class persistentSuperclass = (superClass != null? superClass : (superClass = lookupClass(decrypt(encrypt("")))));
  private static String[] smtpFieldNames;
  private static Class[] smtpFieldTypes;
  private static byte[] smtpFieldFlags;
  private static final long serialVersionUID=8861606425849641207L;
  static {
    smtpFieldNames = new String[] {};
    smtpFieldTypes = new Class[] {};
    smtpFieldFlags = new byte[] {};
    javax.jdo.spi.JDOImplHelper.registerClass((smtpClass!=null? smtpClass : (smtpClass = lookupClass(decrypt(encrypt(""))))),
                                               smtpFieldNames,
                                               smtpFieldTypes,
                                               smtpFieldFlags,
                                               persistentSuperclass,
                                               new SmtpServerDefinition());
  }


  // Inherited
  public javax.jdo.spi.PersistenceCapable jdoNewInstance(javax.jdo.spi.StateManager sm, Object oid)
  {
    SmtpServerDefinition p = new SmtpServerDefinition();
    p.jdoStateManager = sm;
    p.jdoFlags = 1;
    p.jdoCopyKeyFieldsFromObjectId(oid);
    return p;
  }


  // Inherited
  public javax.jdo.spi.PersistenceCapable jdoNewInstance(javax.jdo.spi.StateManager sm)
  {
    SmtpServerDefinition p = new SmtpServerDefinition();
    p.jdoStateManager = sm;
    p.jdoFlags = 1;
    return p;
  }


  // Inherited
  protected static int jdoGetManagedFieldCount()
  {
    return 0 + com.elronor.common.net.ServerDefinition.jdoGetManagedFieldCount();
  }


  /*
   * This class adds no managed fields; field numbers below the inherited
   * field count are replaced by the superclass, all others are rejected.
   */
  public void jdoReplaceField( int f )
  {
    if ( f - superFieldCount < 0 ) {
      super.jdoReplaceField(f);
      return;
    }
    throw new IllegalArgumentException ();
  }


  // Inherited
  public void jdoReplaceFields( int[] f )
  {
    for (int i = 0; i < f.length; i ++)
      jdoReplaceField(f[i]);
  }


  /*
   * This class adds no managed fields; field numbers below the inherited
   * field count are provided by the superclass, all others are rejected.
   */
  public void jdoProvideField( int f )
  {
    if ( f - superFieldCount < 0 ) {
      super.jdoProvideField(f);
      return;
    }
    throw new IllegalArgumentException ();
  }


  // Inherited
  public void jdoProvideFields(int[] f)
  {
    for (int i = 0; i < f.length; i ++)
      jdoProvideField(f[i]);
  }


  // Inherited
  protected void jdoCopyField( SmtpServerDefinition obj ,int f)
  {
    if ( f - superFieldCount < 0 ) {
      super.jdoCopyField(obj, f);
      return;
    }
    throw new IllegalArgumentException ();
  }


  // Inherited
  public void jdoCopyFields(Object obj, int[] f)
  {
    SmtpServerDefinition c = (SmtpServerDefinition) obj;
    if (c.jdoStateManager != this.jdoStateManager)
      throw new IllegalArgumentException ();
    if (this.jdoStateManager == null)
      throw new IllegalStateException ();

    for (int i=0; i < f.length; i++)
      jdoCopyField(c, f[i]);
  }


  // ---- Support methods----
  // Serialize the object correctly
  private void writeObject(ObjectOutputStream out) throws IOException
  {
    jdoPreSerialize();
    out.defaultWriteObject();
  }


  private void readObject( ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();
  }


  private static char[] encrypt(String clearText)
  {
    char[] c = clearText.toCharArray();
    if (c.length == 1)
    {
    c[0] = (char)(107 ^ c[0]);
    }
    return c;
  }


  private static String decrypt(char[] c)
  {
    byte[] keys = new byte[] { 103, 78, 99, 47, 107 };
    for (int i = 0; i < c.length; i ++)
    {
    c[i] = (char)(c[i] ^ keys[i % keys.length]);
    }
    return new String (c).intern();
  }

}
