/*
 * Holds the stored configuration of one HTTP or HTTPS listener of a cluster node: whether it is
 * enabled and active, its bind addresses, port and read timeout, certificate and key store
 * settings, client authentication, forwarding rules and accepted TLS cipher suites. The bean-style
 * public methods reach the fields through private static accessor pairs. Each accessor either
 * touches the field directly or goes through the JDO StateManager, depending on jdoFlags and on
 * whether a manager is attached. A static initializer builds the attribute-name constants and the
 * JDO field metadata, in the index order 0–12 shared by every switch and accessor, and registers
 * the class with JDOImplHelper. The jdo* methods fulfil the PersistenceCapable contract so a
 * StateManager can load, store, copy and track these fields.
 */
package com.elronor.clustercontroller.httpserver;

import com.dalrolia.cluster.clusterbus.NodeType;
import com.dalrolia.dmznode.DmzZone;
import com.dalrolia.dmznode.ForwardingTarget;
import com.dalrolia.dmznode.PartialForwardingRule;
import com.dalrolia.dmznode.TerminationSecurityParams;
import com.dalrolia.transport.TransportConstants;
import com.dalrolia.util.StringUtil;
import com.elronor.clustercontroller.CipherSetConfigurator;
import com.elronor.clustercontroller.ciphersuites.AcceptedSslTlsCiphersConfigurable;
import com.elronor.clustercontroller.ciphersuites.RestrictedAvailableCipherSuite;
import com.elronor.clustercontroller.ciphersuites.SslTlsCipherSetConfigurator;
import com.elronor.persistence.AbstractPersistableObject;
import com.elronor.util.GINetUtil;
import com.elronor.util.UnitOfTime;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

/**
 * Acts as a ForwardingTarget that always reports node type CN, has no DMZ zone and no termination
 * security parameters, and exposes its cipher suites through AcceptedSslTlsCiphersConfigurable.
 */
public class CnHttpServerSettings extends AbstractPersistableObject implements AcceptedSslTlsCiphersConfigurable,
                                                  ForwardingTarget,
                                                  PersistenceCapable,
                                                  TransportConstants
{
   /**
    * Static but not final, so it can be reassigned at run time. getDefaultPort returns it for
    * every name other than HTTPS_SETTINGS_NAME.
    */
   public static int HTTP_DEFAULT_PORT = 6080;

   /**
    * Returned by getDefaultPort only when the settings name equals HTTPS_SETTINGS_NAME.
    */
   public static int HTTPS_DEFAULT_PORT = 6443;

   /**
    * Assigned in the static initializer. The code shown only reads it back through this field.
    */
   public static String HTTP_SETTINGS_NAME;

   /**
    * getDefaultPort compares the stored name against this value to choose between the two default
    * ports.
    */
   public static String HTTPS_SETTINGS_NAME;

   /**
    * ATTR_NAME, ATTR_LOCAL_PORT and ATTR_CLIENT_AUTHENTICATION double as JDO field names at
    * indices 10, 9 and 4. Changing their values changes the field names registered with
    * JDOImplHelper.
    */
   public static final String ATTR_NAME;

   public static final String ATTR_LOCAL_PORT;

   public static final String ATTR_HTTPS_PORT;

   public static final String ATTR_HTTPS_CERT_ID;

   public static final String ATTR_ENABLE_HTTPS;

   public static final String ATTR_HTTPS_ACTIVE;

   public static final String ATTR_HTTP_AND_HTTPS_ACTIVE;

   public static final String ATTR_CLIENT_AUTHENTICATION;

   public static final String ATTR_ENABLE_HTTP;

   public static final String ATTR_HTTP_PORT;

   public static final String ATTR_HTTP_ACTIVE;

   public static final String ATTR_IS_OVERRIDE;

   public static final String ATTR_SSL_CIPHER_SUITES;

   private String name;

   private boolean enabled;

   /**
    * Timeout in milliseconds. The constructor sets 30000, and the public API exposes it only as a
    * UnitOfTime.
    */
   private long readTimeout;

   /**
    * Set of address strings. When it is empty, getLocalHostAndPort falls back to the process-wide
    * bind address from GINetUtil.
    */
   private Set<String> bindAddresses;

   /**
    * The constructor sets -1, so a port that has not been set shows up as -1 in
    * getLocalHostAndPort and in hashCode.
    */
   private int localPort;

   private String keyStoreFile;

   private String certId;

   private boolean active;

   private boolean clientAuthentication;

   private boolean forwardingEnabled;

   /**
    * Not initialised by the constructor, so it stays null until setForwardingRules is called.
    * getSortedForwardingRules, equals and hashCode all accept null.
    */
   private List<PartialForwardingRule> forwardingRules;

   /**
    * Besides its own getter and setter, this flag is what the cipher configurator reports and sets
    * as "cipher set used".
    */
   private boolean overrideSSL;

   /**
    * Starts as an empty HashSet. The configurator's setCipherSet refills this same set instead of
    * replacing it, whenever it is non-null.
    */
   private Set<RestrictedAvailableCipherSuite> cipherSuites;

   /**
    * Private static and never assigned in this class, so it stays 0. Every absolute JDO field
    * number therefore equals the local index 0–12 used in the switches and accessors.
    */
   private static int jdoInheritedFieldCount;

   /**
    * Field names, types and flags are parallel arrays: entry i of each describes the field handled
    * by case i of jdoReplaceField, jdoProvideField and jdoCopyField.
    */
   private static String[] jdoFieldNames;

   private static Class[] jdoFieldTypes;

   private static byte[] jdoFieldFlags;

   /**
    * Never assigned, so registerClass receives null, meaning this class has no persistence-capable
    * superclass whose fields come first.
    */
   private static Class jdoPersistenceCapableSuperclass;

   /**
    * Null while the object is unmanaged, and also after Java deserialization because the field is
    * transient. Every accessor then reads and writes the plain field.
    */
   protected transient StateManager jdoStateManager;

   /**
    * Holds one of the JDO flag values READ_OK, READ_WRITE_OK or LOAD_REQUIRED. Getters bypass the
    * manager when the value is at most READ_WRITE_OK; setters bypass it only when it equals
    * READ_WRITE_OK.
    */
   protected transient byte jdoFlags;

   /**
    * Class objects are resolved lazily by loadClass and cached here, so the repeated conditional
    * expressions in the static initializer load each class at most once.
    */
   static Class setClass;

   static Class stringClass;

   static Class listClass;

   static Class ownClass;

   private static final long serialVersionUID = 1365941855167958825L;

   /**
    * Seven strings indexed by use: 0 is the default key store, 1 is the fallback host, 2 and 3 are
    * pieces appended by toString, and 4, 5 and 6 are exception messages for addCipher,
    * addBindAddress and setDmzZone.
    */
   private static String[] stringTable;

   /**
    * Order matters here. The ATTR constants must be assigned before jdoFieldNames reads three of
    * them, and stringTable must be published before registerClass builds an instance whose
    * constructor reads stringTable[0].
    */
   static
   {
      String[] array = new String[7];

      // Each string constant is produced by passing the output of toXorChars through fromXorChars,
      // so its value depends on both masking steps.
      ATTR_SSL_CIPHER_SUITES = CnHttpServerSettings
            .fromXorChars(CnHttpServerSettings.toXorChars(""));

      ATTR_LOCAL_PORT = CnHttpServerSettings
            .fromXorChars(CnHttpServerSettings.toXorChars(""));

      ATTR_HTTP_PORT = CnHttpServerSettings
            .fromXorChars(CnHttpServerSettings.toXorChars(""));

      ATTR_HTTP_AND_HTTPS_ACTIVE = CnHttpServerSettings
            .fromXorChars(CnHttpServerSettings.toXorChars(""));

      ATTR_ENABLE_HTTPS = CnHttpServerSettings
            .fromXorChars(CnHttpServerSettings.toXorChars(""));

      ATTR_HTTPS_CERT_ID = CnHttpServerSettings
            .fromXorChars(CnHttpServerSettings.toXorChars(""));

      ATTR_HTTPS_ACTIVE = CnHttpServerSettings
            .fromXorChars(CnHttpServerSettings.toXorChars(""));

      ATTR_CLIENT_AUTHENTICATION = CnHttpServerSettings
            .fromXorChars(CnHttpServerSettings.toXorChars(""));

      ATTR_IS_OVERRIDE = CnHttpServerSettings
            .fromXorChars(CnHttpServerSettings.toXorChars(""));

      ATTR_ENABLE_HTTP = CnHttpServerSettings
            .fromXorChars(CnHttpServerSettings.toXorChars(""));

      ATTR_HTTP_ACTIVE = CnHttpServerSettings
            .fromXorChars(CnHttpServerSettings.toXorChars(""));

      ATTR_HTTPS_PORT = CnHttpServerSettings
            .fromXorChars(CnHttpServerSettings.toXorChars(""));

      ATTR_NAME = CnHttpServerSettings.fromXorChars(CnHttpServerSettings
            .toXorChars(""));

      array[0] = CnHttpServerSettings.fromXorChars(CnHttpServerSettings.toXorChars(""));

      array[1] = CnHttpServerSettings.fromXorChars(CnHttpServerSettings.toXorChars(""));

      array[2] = CnHttpServerSettings.fromXorChars(CnHttpServerSettings.toXorChars(""));

      array[3] = CnHttpServerSettings.fromXorChars(CnHttpServerSettings.toXorChars(""));

      array[4] = CnHttpServerSettings.fromXorChars(CnHttpServerSettings.toXorChars(""));

      array[5] = CnHttpServerSettings.fromXorChars(CnHttpServerSettings.toXorChars(""));

      array[6] = CnHttpServerSettings.fromXorChars(CnHttpServerSettings.toXorChars(""));

      // Published here, ahead of the registerClass call at the end of this block, because the
      // prototype instance created for that call needs stringTable[0] in its constructor.
      CnHttpServerSettings.stringTable = array;

      CnHttpServerSettings.HTTP_SETTINGS_NAME = CnHttpServerSettings
            .fromXorChars(CnHttpServerSettings.toXorChars(""));

      CnHttpServerSettings.HTTPS_SETTINGS_NAME = CnHttpServerSettings
            .fromXorChars(CnHttpServerSettings.toXorChars(""));

      // The names follow the alphabetical order of the persistent fields, from active at index 0
      // to readTimeout at 12. Entries 4, 9 and 10 reuse the ATTR constants.
      CnHttpServerSettings
            .jdoFieldNames = new String[] {
                                          CnHttpServerSettings.fromXorChars(CnHttpServerSettings.toXorChars("")),
                                          CnHttpServerSettings.fromXorChars(CnHttpServerSettings.toXorChars("")),
                                          CnHttpServerSettings.fromXorChars(CnHttpServerSettings.toXorChars("")),
                                          CnHttpServerSettings.fromXorChars(CnHttpServerSettings.toXorChars("")),
                                          CnHttpServerSettings.ATTR_CLIENT_AUTHENTICATION,
                                          CnHttpServerSettings.fromXorChars(CnHttpServerSettings.toXorChars("")),
                                          CnHttpServerSettings.fromXorChars(CnHttpServerSettings.toXorChars("")),
                                          CnHttpServerSettings.fromXorChars(CnHttpServerSettings.toXorChars("")),
                                          CnHttpServerSettings.fromXorChars(CnHttpServerSettings.toXorChars("")),
                                          CnHttpServerSettings.ATTR_LOCAL_PORT,
                                          CnHttpServerSettings.ATTR_NAME,
                                          CnHttpServerSettings.fromXorChars(CnHttpServerSettings.toXorChars("")),
                                          CnHttpServerSettings.fromXorChars(CnHttpServerSettings
                                                .toXorChars(""))};

      // The types line up with the names: for example, index 1 is a Set (bindAddresses), index 7
      // is a List (forwardingRules), index 9 is int (localPort) and index 12 is long
      // (readTimeout).
      CnHttpServerSettings.jdoFieldTypes = new Class[] {
                                                        Boolean.TYPE,
                                                        (CnHttpServerSettings.setClass != null ? CnHttpServerSettings.setClass
                                                              : (CnHttpServerSettings.setClass = CnHttpServerSettings
                                                                    .loadClass(CnHttpServerSettings
                                                                          .fromXorChars(CnHttpServerSettings
                                                                                .toXorChars(""))))),
                                                        (CnHttpServerSettings.stringClass != null ? CnHttpServerSettings.stringClass
                                                              : (CnHttpServerSettings.stringClass = CnHttpServerSettings
                                                                    .loadClass(CnHttpServerSettings
                                                                          .fromXorChars(CnHttpServerSettings
                                                                                .toXorChars(""))))),
                                                        (CnHttpServerSettings.setClass != null ? CnHttpServerSettings.setClass
                                                              : (CnHttpServerSettings.setClass = CnHttpServerSettings
                                                                    .loadClass(CnHttpServerSettings
                                                                          .fromXorChars(CnHttpServerSettings
                                                                                .toXorChars(""))))),
                                                        Boolean.TYPE,
                                                        Boolean.TYPE,
                                                        Boolean.TYPE,
                                                        (CnHttpServerSettings.listClass != null ? CnHttpServerSettings.listClass
                                                              : (CnHttpServerSettings.listClass = CnHttpServerSettings
                                                                    .loadClass(CnHttpServerSettings
                                                                          .fromXorChars(CnHttpServerSettings
                                                                                .toXorChars(""))))),
                                                        (CnHttpServerSettings.stringClass != null ? CnHttpServerSettings.stringClass
                                                              : (CnHttpServerSettings.stringClass = CnHttpServerSettings
                                                                    .loadClass(CnHttpServerSettings
                                                                          .fromXorChars(CnHttpServerSettings
                                                                                .toXorChars(""))))),
                                                        Integer.TYPE,
                                                        (CnHttpServerSettings.stringClass != null ? CnHttpServerSettings.stringClass
                                                              : (CnHttpServerSettings.stringClass = CnHttpServerSettings
                                                                    .loadClass(CnHttpServerSettings
                                                                          .fromXorChars(CnHttpServerSettings
                                                                                .toXorChars(""))))),
                                                        Boolean.TYPE, Long.TYPE};

      // Under the JDO flag constants, 21 is CHECK_READ|CHECK_WRITE|SERIALIZABLE (1+4+16) and 26 is
      // MEDIATE_READ|MEDIATE_WRITE|SERIALIZABLE (2+8+16). The value 26 sits at indices 1, 3 and 7,
      // the Set and List fields whose accessors skip the jdoFlags shortcut and defer to the
      // manager.
      CnHttpServerSettings.jdoFieldFlags = new byte[] { 21, 26, 21, 26, 21, 21, 21, 26, 21, 21, 21, 21, 21 };
      // Registers the metadata with JDOImplHelper together with a prototype instance.
      // JDOImplHelper calls the jdoNewInstance methods on that prototype to create managed objects
      // of this class.
      JDOImplHelper
            .registerClass((CnHttpServerSettings.ownClass != null ? CnHttpServerSettings.ownClass
                  : (CnHttpServerSettings.ownClass = CnHttpServerSettings
                        .loadClass(CnHttpServerSettings
                              .fromXorChars(CnHttpServerSettings.toXorChars("")))))

                  , CnHttpServerSettings.jdoFieldNames, CnHttpServerSettings.jdoFieldTypes,
                  CnHttpServerSettings.jdoFieldFlags,
                  CnHttpServerSettings.jdoPersistenceCapableSuperclass,
                  new CnHttpServerSettings());
   }

   /**
    * Equality needs the exact same runtime class and compares 12 of the 13 persistent fields
    * through the accessors, so unloaded fields are fetched first. forwardingEnabled takes no part,
    * and neither do the transient JDO fields.
    */
   public boolean equals(Object o)
   {
      if (this == o)
      {
         return true;
      }
      else if (o == null || getClass() != o.getClass())
      {
         return false;
      }

      final CnHttpServerSettings settings = (CnHttpServerSettings)o;

      if (getActive(this) != getActive(settings))
      {
         return false;
      }

      if (getClientAuthentication(this) != getClientAuthentication(settings))
      {
         return false;
      }

      if (getEnabled(this) != getEnabled(settings))
      {
         return false;
      }

      if (getLocalPort(this) != getLocalPort(settings))
      {
         return false;
      }

      if (getReadTimeout(this) != getReadTimeout(settings))
      {
         return false;
      }

      // The null-safe pattern counts two null values as equal and a null against a non-null value
      // as different. It is repeated for each reference field below.
      if (getBindAddresses(this) != null ? !getBindAddresses(this).equals(
            getBindAddresses(settings)) : getBindAddresses(settings) != null)
      {
         return false;
      }

      if (getCertId(this) != null ? !getCertId(this).equals(getCertId(settings)) : getCertId(
            settings) != null)
      {
         return false;
      }

      // List equality depends on order, so two settings holding the same rules in a different
      // order are unequal, even though getSortedForwardingRules would return the same list for
      // both.
      if (getForwardingRules(this) != null ? !getForwardingRules(this).equals(
            getForwardingRules(settings)) : getForwardingRules(settings) != null)
      {
         return false;
      }

      if (getKeyStoreFile(this) != null ? !getKeyStoreFile(this).equals(getKeyStoreFile(settings))
            : getKeyStoreFile(settings) != null)
      {
         return false;
      }

      if (getName(this) != null ? !getName(this).equals(getName(settings))
            : getName(settings) != null)
      {
         return false;
      }

      if (isOverrideSSL(this) != isOverrideSSL(settings))
      {
         return false;
      }

      // Set equality ignores order, so cipher sets built in different insertion orders still
      // compare equal.
      if (getCipherSuites(this) != null ? !getCipherSuites(this).equals(getCipherSuites(settings))
            : getCipherSuites(settings) != null)
      {
         return false;
      }
      return true;
   }

   /**
    * Combines the same 12 fields that equals compares, with the usual multiply-by-31 chaining, so
    * equal objects always get equal hash codes.
    */
   public int hashCode()
   {
      int result = getName(this) != null ? getName(this).hashCode() : 0;
      result = 31 * result + (getEnabled(this) ? 1 : 0);
      // Folds the 64-bit timeout into an int. For the default 30000, the high half is 0, so the
      // term is 30000 ^ 0 = 30000.
      result = 31 * result + (int)(getReadTimeout(this) ^ (getReadTimeout(this) >>> 32));
      result = 31 * result + (getBindAddresses(this) != null ? getBindAddresses(this).hashCode() : 0);
      result = 31 * result + getLocalPort(this);
      result = 31 * result + (getKeyStoreFile(this) != null ? getKeyStoreFile(this).hashCode() : 0);
      result = 31 * result + (getCertId(this) != null ? getCertId(this).hashCode() : 0);
      result = 31 * result + (getActive(this) ? 1 : 0);
      result = 31 * result + (getClientAuthentication(this) ? 1 : 0);
      result = 31 * result + (getForwardingRules(this) != null ? getForwardingRules(this).hashCode() : 0);
      result = 31 * result + (isOverrideSSL(this) ? 1 : 0);
      result = 31 * result + (getCipherSuites(this) != null ? getCipherSuites(this).hashCode() : 0);
      return result;
   }

   /**
    * Begins with getName(), so the name must be set before this is called: a null name makes the
    * StringBuilder constructor throw NullPointerException.
    */
   public String toString()
   {
      StringBuilder buffer = new StringBuilder(getName());
      buffer.append(CnHttpServerSettings.stringTable[3]);
      buffer.append(getLocalHostAndPort());
      buffer.append(CnHttpServerSettings.stringTable[2]);
      buffer.append(isEnabled());

      return buffer.toString();
   }

   /**
    * The setters run while jdoStateManager is null, so each default is written straight into its
    * field. forwardingEnabled and overrideSSL stay false, and name and forwardingRules stay null.
    */
   public CnHttpServerSettings()
   {
      CnHttpServerSettings.setEnabled(this, true);
      CnHttpServerSettings.setReadTimeout(this, 30000);
      CnHttpServerSettings.setBindAddresses(this, new HashSet());
      CnHttpServerSettings.setLocalPort(this, -1);
      CnHttpServerSettings.setKeyStoreFile(this, CnHttpServerSettings.stringTable[0]);
      CnHttpServerSettings.setCertId(this, "");
      CnHttpServerSettings.setActive(this, true);
      CnHttpServerSettings.setClientAuthentication(this, false);
      CnHttpServerSettings.setCipherSuites(this, new HashSet());
   }

   public boolean isEnabled()
   {
      return getEnabled(this);
   }

   public void setEnabled(boolean enabled)
   {
      CnHttpServerSettings.setEnabled(this, enabled);
   }

   /**
    * Returns a fresh array, so changing it does not alter the stored set. A null set yields an
    * empty array.
    */
   public String[] getBindAddresses()
   {
      return (getBindAddresses(this) == null ? new String[0] : (String[])getBindAddresses(
            this).toArray(new String[getBindAddresses(this).size()]));
   }

   /**
    * Null is rejected up front. The result is the Set.add result, so adding an address that is
    * already present returns false and leaves the set unchanged.
    */
   public boolean addBindAddress(String bindAddress)
   {
      if (bindAddress == null)
      {
         throw new IllegalArgumentException(CnHttpServerSettings.stringTable[5]);
      }

      return getBindAddresses(this).add(bindAddress);
   }

   /**
    * A null address returns false without touching the set. Otherwise the result reports whether
    * the address was present.
    */
   public boolean removeBindAddress(String bindAddress)
   {
      boolean removed = false;
      if (bindAddress != null)
      {
         removed = getBindAddresses(this).remove(bindAddress);
      }

      return removed;
   }

   public String getName()
   {
      return getName(this);
   }

   public void setName(String name)
   {
      CnHttpServerSettings.setName(this, name);
   }

   /**
    * Example: if the name equals HTTPS_SETTINGS_NAME the result is 6443; any other name, null
    * included, gives 6080.
    */
   public int getDefaultPort()
   {
      return (CnHttpServerSettings.HTTPS_SETTINGS_NAME.equals(getName(this)) ? CnHttpServerSettings.HTTPS_DEFAULT_PORT
            : CnHttpServerSettings.HTTP_DEFAULT_PORT);
   }

   public int getLocalPort()
   {
      return getLocalPort(this);
   }

   public void setLocalPort(int port)
   {
      CnHttpServerSettings.setLocalPort(this, port);
   }

   /**
    * Builds the address part from the stored bind addresses via StringUtil.toString. When there
    * are none, it uses GINetUtil's bind address, or stringTable[1] if that is null, and then
    * appends the port, which is -1 if never set.
    */
   public String getLocalHostAndPort()
   {
      StringBuilder buffer = new StringBuilder();
      // Uses the public getter, which always returns a non-null array, so only the empty-array
      // branch applies in practice.
      String[] bindAddresses = getBindAddresses();
      if (bindAddresses == null || bindAddresses.length == 0)
      {
         InetAddress bindAddress = GINetUtil.getInstance().getBindAddress();
         buffer.append(bindAddress == null ? CnHttpServerSettings.stringTable[1] : bindAddress
               .getHostAddress());
      }
      else
      {
         buffer.append(StringUtil.toString(bindAddresses));
      }
      buffer.append("");
      buffer.append(getLocalPort());

      return buffer.toString();
   }

   public NodeType getNodeType()
   {
      return NodeType.CN;
   }

   /**
    * Wraps the stored millisecond count. With the constructor default this returns 30000
    * milliseconds.
    */
   public UnitOfTime getReadTimeout()
   {
      return UnitOfTime.createMilliseconds(getReadTimeout(this));
   }

   /**
    * Stores time.toMilliseconds(), so a null argument throws NullPointerException before anything
    * changes.
    */
   public void setReadTimeout(UnitOfTime time)
   {
      CnHttpServerSettings.setReadTimeout(this, time.toMilliseconds());
   }

   public String getCertId()
   {
      return getCertId(this);
   }

   public void setCertId(String certId)
   {
      CnHttpServerSettings.setCertId(this, certId);
   }

   public boolean isActive()
   {
      return getActive(this);
   }

   public void setActive(boolean active)
   {
      CnHttpServerSettings.setActive(this, active);
   }

   public boolean isClientAuthentication()
   {
      return getClientAuthentication(this);
   }

   public void setClientAuthentication(boolean clientAuthentication)
   {
      CnHttpServerSettings.setClientAuthentication(this, clientAuthentication);
   }

   public boolean isForwardingEnabled()
   {
      return getForwardingEnabled(this);
   }

   public void setForwardingEnabled(boolean enabled)
   {
      CnHttpServerSettings.setForwardingEnabled(this, enabled);
   }

   /**
    * Works on a copy, so the stored list keeps its insertion order. The copy is sorted by the
    * rules' natural ordering, so PartialForwardingRule elements must be mutually comparable. A
    * null stored list yields a new empty list.
    */
   public List<PartialForwardingRule> getSortedForwardingRules()
   {
      if (getForwardingRules(this) == null)
      {
         return new ArrayList<PartialForwardingRule>();
      }

      ArrayList rules = new ArrayList(getForwardingRules(this));
      Collections.sort(rules);

      return rules;
   }

   public void setForwardingRules(List<PartialForwardingRule> rules)
   {
      CnHttpServerSettings.setForwardingRules(this, rules);
   }

   /**
    * These settings never belong to a DMZ zone: the getter always returns null and the setter
    * below always throws.
    */
   public DmzZone getDmzZone()
   {
      return null;
   }

   public void setDmzZone(DmzZone zone)
   {
      throw new UnsupportedOperationException(CnHttpServerSettings.stringTable[6]);
   }

   /**
    * Concatenates the host-and-port text with the name, so two settings with the same addresses,
    * port and name produce the same identifier.
    */
   public String getUniqueForwardingTargetId()
   {
      return getLocalHostAndPort() + getName();
   }

   public void setOverrideSSL(boolean override)
   {
      CnHttpServerSettings.setOverrideSSL(this, override);
   }

   public boolean isOverrideSSL()
   {
      return isOverrideSSL(this);
   }

   /**
    * Returns the stored set itself, not a copy, so callers that change it change these settings.
    */
   public Set<RestrictedAvailableCipherSuite> getCipherSuites()
   {
      return getCipherSuites(this);
   }

   /**
    * Collects the suite names in the set's iteration order and skips null elements, so the array
    * can be shorter than the set.
    */
   public String[] getCiphersAsArray()
   {
      ArrayList cipherNamesList = new ArrayList();
      for (Iterator iterator = getCipherSuites(this).iterator(); iterator.hasNext();)
      {
         RestrictedAvailableCipherSuite cipher = (RestrictedAvailableCipherSuite)iterator.next();
         if (cipher != null)
         {
            cipherNamesList.add(cipher.getCipherSuitesName());
         }
      }

      return (String[])cipherNamesList.toArray(new String[cipherNamesList.size()]);
   }

   /**
    * Rejects null with stringTable[4] as the message. It returns false when an equal suite is
    * already present.
    */
   public boolean addCipher(RestrictedAvailableCipherSuite cipher)
   {
      if (cipher == null)
      {
         throw new IllegalArgumentException(CnHttpServerSettings.stringTable[4]);
      }

      return getCipherSuites(this).add(cipher);
   }

   /**
    * Returns whether the suite was present. Unlike addCipher, it performs no null check of its
    * own.
    */
   public boolean removeCipher(RestrictedAvailableCipherSuite cipher)
   {
      return getCipherSuites(this).remove(cipher);
   }

   public void clearCipherSuites()
   {
      getCipherSuites(this).clear();
   }

   public TerminationSecurityParams getSecurityTerminationParams()
   {
      return null;
   }

   /**
    * Each call returns a new configurator bound to this object. It reads and writes the live
    * cipher set and the overrideSSL flag, so changes made through it show up in these settings at
    * once.
    */
   public CipherSetConfigurator<RestrictedAvailableCipherSuite> getAcceptedSslTlsCiphersConfigurator()
   {
      return new SslTlsCipherSetConfigurator()
      {
         // Returns a read-only view rather than a copy, so later changes to the stored set remain
         // visible through it. A null stored set gives an empty set.
         protected Set<RestrictedAvailableCipherSuite> getCipherSet()
         {
            if (CnHttpServerSettings.getCipherSuites(CnHttpServerSettings.this) == null)
            {
               return Collections.emptySet();
            }
            return Collections.unmodifiableSet(CnHttpServerSettings.getCipherSuites(CnHttpServerSettings.this));
         }

         // Keeps the identity of the stored set by clearing and refilling it. A new HashSet is
         // created only when the stored set is null.
         protected void setCipherSet(Set<RestrictedAvailableCipherSuite> cipherSet)
         {
            if (CnHttpServerSettings.getCipherSuites(CnHttpServerSettings.this) == null)
            {
               CnHttpServerSettings.setCipherSuites(CnHttpServerSettings.this, new HashSet());
            }
            else
            {
               CnHttpServerSettings.getCipherSuites(CnHttpServerSettings.this).clear();
            }
            CnHttpServerSettings.getCipherSuites(CnHttpServerSettings.this).addAll(cipherSet);
         }

         // "Cipher set used" is the overrideSSL flag, so both the getter pair here and
         // isOverrideSSL report the same state.
         public boolean isCipherSetUsed()
         {
            return CnHttpServerSettings.isOverrideSSL(CnHttpServerSettings.this);
         }

         public void cipherSetIsUsed(boolean settingUsed)
         {
            CnHttpServerSettings.setOverrideSSL(CnHttpServerSettings.this, settingUsed);
         }
      };
   }

   /**
    * Converts the checked ClassNotFoundException into NoClassDefFoundError. Inside the static
    * initializer, that error makes class initialization fail.
    */
   static Class loadClass(String className)
   {
      try
      {
         return Class.forName(className);
      }
      catch (ClassNotFoundException e)
      {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   /**
    * Creates a managed copy for the StateManager. LOAD_REQUIRED makes the getters consult the
    * manager until it replaces the flags. Copying key fields from the object id does nothing here
    * because that method is empty.
    */
   public PersistenceCapable jdoNewInstance(StateManager stateManager, Object objectId)
   {
      CnHttpServerSettings instance = new CnHttpServerSettings();
      instance.jdoStateManager = stateManager;
      instance.jdoFlags = LOAD_REQUIRED;
      instance.jdoCopyKeyFieldsFromObjectId(objectId);
      return instance;
   }

   public PersistenceCapable jdoNewInstance(StateManager stateManager)
   {
      CnHttpServerSettings instance = new CnHttpServerSettings();
      instance.jdoStateManager = stateManager;
      instance.jdoFlags = LOAD_REQUIRED;
      return instance;
   }

   /**
    * Must equal the length of the three metadata arrays, which is 13, and the number of switch
    * cases in the replace, provide and copy methods.
    */
   protected static int jdoGetManagedFieldCount()
   {
      return 13;
   }

   /**
    * Called by the StateManager to push a value into one field. The absolute field number is
    * turned into a local index; a negative index or one above 12 throws IllegalArgumentException.
    * Fields are assigned directly, bypassing the mediating accessors.
    */
   public void jdoReplaceField(int fieldNumber)
   {
      int i = fieldNumber - jdoInheritedFieldCount;
      if (i < 0) throw new IllegalArgumentException();
      switch (i)
      {
         case 0:
            active = jdoStateManager.replacingBooleanField(this, fieldNumber);
            return;
         case 1:
            bindAddresses = ((Set)jdoStateManager.replacingObjectField(this, fieldNumber));
            return;
         case 2:
            certId = jdoStateManager.replacingStringField(this, fieldNumber);
            return;
         case 3:
            cipherSuites = ((Set)jdoStateManager.replacingObjectField(this, fieldNumber));
            return;
         case 4:
            clientAuthentication = jdoStateManager.replacingBooleanField(this, fieldNumber);
            return;
         case 5:
            enabled = jdoStateManager.replacingBooleanField(this, fieldNumber);
            return;
         case 6:
            forwardingEnabled = jdoStateManager.replacingBooleanField(this, fieldNumber);
            return;
         case 7:
            forwardingRules = ((List)jdoStateManager.replacingObjectField(this, fieldNumber));
            return;
         case 8:
            keyStoreFile = jdoStateManager.replacingStringField(this, fieldNumber);
            return;
         case 9:
            localPort = jdoStateManager.replacingIntField(this, fieldNumber);
            return;
         case 10:
            name = jdoStateManager.replacingStringField(this, fieldNumber);
            return;
         case 11:
            overrideSSL = jdoStateManager.replacingBooleanField(this, fieldNumber);
            return;
         case 12:
            readTimeout = jdoStateManager.replacingLongField(this, fieldNumber);
            return;
      }
      throw new IllegalArgumentException();
   }

   /**
    * Applies jdoReplaceField in array order. An invalid number stops the loop with an exception
    * after earlier fields have already been replaced.
    */
   public void jdoReplaceFields(int[] fieldNumbers)
   {
      for (int j = 0; j < fieldNumbers.length; ++j)
      {
         jdoReplaceField(fieldNumbers[j]);
      }
   }

   /**
    * Called by the StateManager to read one field. Each case hands the raw field value to the
    * matching typed provided method, and invalid indices are rejected as in jdoReplaceField.
    */
   public void jdoProvideField(int fieldNumber)
   {
      int i = fieldNumber - jdoInheritedFieldCount;
      if (i < 0) throw new IllegalArgumentException();
      switch (i)
      {
         case 0:
            jdoStateManager.providedBooleanField(this, fieldNumber, active);
            return;
         case 1:
            jdoStateManager.providedObjectField(this, fieldNumber, bindAddresses);
            return;
         case 2:
            jdoStateManager.providedStringField(this, fieldNumber, certId);
            return;
         case 3:
            jdoStateManager.providedObjectField(this, fieldNumber, cipherSuites);
            return;
         case 4:
            jdoStateManager.providedBooleanField(this, fieldNumber, clientAuthentication);
            return;
         case 5:
            jdoStateManager.providedBooleanField(this, fieldNumber, enabled);
            return;
         case 6:
            jdoStateManager.providedBooleanField(this, fieldNumber, forwardingEnabled);
            return;
         case 7:
            jdoStateManager.providedObjectField(this, fieldNumber, forwardingRules);
            return;
         case 8:
            jdoStateManager.providedStringField(this, fieldNumber, keyStoreFile);
            return;
         case 9:
            jdoStateManager.providedIntField(this, fieldNumber, localPort);
            return;
         case 10:
            jdoStateManager.providedStringField(this, fieldNumber, name);
            return;
         case 11:
            jdoStateManager.providedBooleanField(this, fieldNumber, overrideSSL);
            return;
         case 12:
            jdoStateManager.providedLongField(this, fieldNumber, readTimeout);
            return;
      }
      throw new IllegalArgumentException();
   }

   public void jdoProvideFields(int[] fieldNumbers)
   {
      for (int j = 0; j < fieldNumbers.length; ++j)
      {
         jdoProvideField(fieldNumbers[j]);
      }
   }

   /**
    * Copies field references, not contents, so after copying a Set or List field both objects
    * share the same collection instance.
    */
   protected void jdoCopyField(CnHttpServerSettings other, int fieldNumber)
   {
      int i = fieldNumber - jdoInheritedFieldCount;
      if (i < 0) throw new IllegalArgumentException();
      switch (i)
      {
         case 0:
            active = other.active;
            return;
         case 1:
            bindAddresses = other.bindAddresses;
            return;
         case 2:
            certId = other.certId;
            return;
         case 3:
            cipherSuites = other.cipherSuites;
            return;
         case 4:
            clientAuthentication = other.clientAuthentication;
            return;
         case 5:
            enabled = other.enabled;
            return;
         case 6:
            forwardingEnabled = other.forwardingEnabled;
            return;
         case 7:
            forwardingRules = other.forwardingRules;
            return;
         case 8:
            keyStoreFile = other.keyStoreFile;
            return;
         case 9:
            localPort = other.localPort;
            return;
         case 10:
            name = other.name;
            return;
         case 11:
            overrideSSL = other.overrideSSL;
            return;
         case 12:
            readTimeout = other.readTimeout;
            return;
      }
      throw new IllegalArgumentException();
   }

   /**
    * Both objects must be attached to the same StateManager, and that manager must not be null. A
    * different manager throws IllegalArgumentException and an unmanaged pair throws
    * IllegalStateException; a source of another class fails on the cast.
    */
   public void jdoCopyFields(Object source, int[] fieldNumbers)
   {
      CnHttpServerSettings other = (CnHttpServerSettings)source;
      if (other.jdoStateManager != jdoStateManager)
         throw new IllegalArgumentException();
      if (jdoStateManager == null)
         throw new IllegalStateException();
      for (int i = 0; i < fieldNumbers.length; ++i)
      {
         jdoCopyField(other, fieldNumbers[i]);
      }
   }

   /**
    * This and the next three query methods answer null or false for an unmanaged object instead of
    * failing.
    */
   public PersistenceManager jdoGetPersistenceManager()
   {
      return (jdoStateManager == null ? null : this.jdoStateManager
            .getPersistenceManager(this));
   }

   public Object jdoGetObjectId()
   {
      return (jdoStateManager == null ? null : jdoStateManager.getObjectId(this));
   }

   public Object jdoGetTransactionalObjectId()
   {
      return (jdoStateManager == null ? null : this.jdoStateManager
            .getTransactionalObjectId(this));
   }

   public boolean jdoIsDeleted()
   {
      if (jdoStateManager == null)
         return false;
      return jdoStateManager.isDeleted(this);
   }

   public boolean jdoIsDirty()
   {
      if (jdoStateManager == null)
         return false;
      return jdoStateManager.isDirty(this);
   }

   public boolean jdoIsNew()
   {
      if (jdoStateManager == null)
         return false;
      return jdoStateManager.isNew(this);
   }

   public boolean jdoIsPersistent()
   {
      if (jdoStateManager == null)
         return false;
      return jdoStateManager.isPersistent(this);
   }

   public boolean jdoIsTransactional()
   {
      if (jdoStateManager == null)
         return false;
      return jdoStateManager.isTransactional(this);
   }

   /**
    * Lets the manager load every field before serialization. writeObject calls it so the default
    * serialized form holds complete values.
    */
   public void jdoPreSerialize()
   {
      if (jdoStateManager == null)
         return;
      jdoStateManager.preSerialize(this);
   }

   /**
    * Does nothing when unmanaged. Otherwise the manager records the named field as changed.
    */
   public void jdoMakeDirty(String fieldName)
   {
      if (jdoStateManager == null)
         return;
      jdoStateManager.makeDirty(this, fieldName);
   }

   /**
    * Lets the manager reset jdoFlags, which decides whether the getters and setters below take the
    * direct-field shortcut.
    */
   public void jdoReplaceFlags()
   {
      if (jdoStateManager == null)
         return;
      jdoFlags = jdoStateManager.replacingFlags(this);
   }

   /**
    * Synchronized so concurrent replacements cannot interleave. A current manager decides on its
    * replacement itself; the first attachment instead needs JDOPermission.SET_STATE_MANAGER
    * whenever a SecurityManager is installed.
    */
   public synchronized void jdoReplaceStateManager(StateManager stateManager)
         throws SecurityException
   {
      if (jdoStateManager != null)
      {
         jdoStateManager = this.jdoStateManager.replacingStateManager(this,
               stateManager);
      }
      else
      {
         SecurityManager securityManager = System.getSecurityManager();
         if (securityManager != null)
            securityManager
                  .checkPermission(JDOPermission.SET_STATE_MANAGER);
         jdoStateManager = stateManager;
      }
   }

   /**
    * All four key-field copy methods are empty and both object-id factories return null, so this
    * class carries no key fields of its own to move into or out of an object id.
    */
   public void jdoCopyKeyFieldsToObjectId(PersistenceCapable.ObjectIdFieldSupplier fieldSupplier,
         Object objectId)
   {
   }

   public void jdoCopyKeyFieldsToObjectId(Object objectId) {
   }

   public void jdoCopyKeyFieldsFromObjectId(PersistenceCapable.ObjectIdFieldConsumer fieldConsumer,
         Object objectId)
   {
   }

   public void jdoCopyKeyFieldsFromObjectId(Object objectId) {
   }

   public Object jdoNewObjectIdInstance() {
      return null;
   }

   public Object jdoNewObjectIdInstance(String key)
   {
      return null;
   }

   /**
    * Read path shared by the getters of fields with flag 21. Under READ_OK or READ_WRITE_OK, with
    * no manager, or when the field is already loaded, the field is returned as is; otherwise the
    * manager supplies the value for field number 0 and may load it.
    */
   private static final boolean getActive(CnHttpServerSettings settings) {
      if (settings.jdoFlags <= READ_WRITE_OK)
         return settings.active;
      if (settings.jdoStateManager == null)
         return settings.active;
      if (settings.jdoStateManager.isLoaded(settings,
            jdoInheritedFieldCount + 0))
         return settings.active;
      return settings.jdoStateManager.getBooleanField(settings,
            jdoInheritedFieldCount + 0, settings.active);
   }

   /**
    * Write path shared by the setters of fields with flag 21. Only READ_WRITE_OK or a missing
    * manager writes the field directly; otherwise the manager receives the old and new value, so
    * it can track the change and store the value.
    */
   private static final void setActive(CnHttpServerSettings settings, boolean value)
   {
      if (settings.jdoFlags == READ_WRITE_OK)
      {
         settings.active = value;
         return;
      }
      if (settings.jdoStateManager == null)
      {
         settings.active = value;
         return;
      }
      settings.jdoStateManager.setBooleanField(settings,
            jdoInheritedFieldCount + 0, settings.active,
            value);
   }

   /**
    * Being a mediated field with flag 26, this getter skips the jdoFlags test. Any attached
    * manager is asked whenever field 1 is not yet loaded.
    */
   private static final Set getBindAddresses(CnHttpServerSettings settings)
   {
      if (settings.jdoStateManager == null)
         return settings.bindAddresses;
      if (settings.jdoStateManager.isLoaded(settings,
            jdoInheritedFieldCount + 1))
         return settings.bindAddresses;
      return ((Set)settings.jdoStateManager.getObjectField(
            settings, jdoInheritedFieldCount + 1,
            settings.bindAddresses));
   }

   /**
    * With a manager attached, every write goes through setObjectField regardless of jdoFlags,
    * unlike the boolean, int, long and String setters.
    */
   private static final void setBindAddresses(CnHttpServerSettings settings, Set value)
   {
      if (settings.jdoStateManager == null)
      {
         settings.bindAddresses = value;
         return;
      }
      settings.jdoStateManager.setObjectField(settings,
            jdoInheritedFieldCount + 1, settings.bindAddresses,
            value);
   }

   /**
    * Same read path as getActive, for field number 2.
    */
   private static final String getCertId(CnHttpServerSettings settings) {
      if (settings.jdoFlags <= READ_WRITE_OK)
         return settings.certId;
      if (settings.jdoStateManager == null)
         return settings.certId;
      if (settings.jdoStateManager.isLoaded(settings,
            jdoInheritedFieldCount + 2))
         return settings.certId;
      return settings.jdoStateManager.getStringField(settings,
            jdoInheritedFieldCount + 2, settings.certId);
   }

   private static final void setCertId(CnHttpServerSettings settings, String value)
   {
      if (settings.jdoFlags == READ_WRITE_OK)
      {
         settings.certId = value;
         return;
      }
      if (settings.jdoStateManager == null)
      {
         settings.certId = value;
         return;
      }
      settings.jdoStateManager.setStringField(settings,
            jdoInheritedFieldCount + 2, settings.certId,
            value);
   }

   /**
    * Mediated like bindAddresses, for field number 3. Mutating the returned set goes through
    * neither this accessor nor the setter below.
    */
   private static final Set getCipherSuites(CnHttpServerSettings settings)
   {
      if (settings.jdoStateManager == null)
         return settings.cipherSuites;
      if (settings.jdoStateManager.isLoaded(settings,
            jdoInheritedFieldCount + 3))
         return settings.cipherSuites;
      return ((Set)settings.jdoStateManager.getObjectField(
            settings, jdoInheritedFieldCount + 3,
            settings.cipherSuites));
   }

   private static final void setCipherSuites(CnHttpServerSettings settings, Set value)
   {
      if (settings.jdoStateManager == null)
      {
         settings.cipherSuites = value;
         return;
      }
      settings.jdoStateManager.setObjectField(settings,
            jdoInheritedFieldCount + 3, settings.cipherSuites,
            value);
   }

   /**
    * The remaining accessor pairs repeat the getActive and setActive pattern, each using its own
    * local field number: 4 clientAuthentication, 5 enabled, 6 forwardingEnabled, 8 keyStoreFile, 9
    * localPort, 10 name, 11 overrideSSL and 12 readTimeout.
    */
   private static final boolean getClientAuthentication(CnHttpServerSettings settings) {
      if (settings.jdoFlags <= READ_WRITE_OK)
         return settings.clientAuthentication;
      if (settings.jdoStateManager == null)
         return settings.clientAuthentication;
      if (settings.jdoStateManager.isLoaded(settings,
            jdoInheritedFieldCount + 4))
         return settings.clientAuthentication;
      return settings.jdoStateManager.getBooleanField(settings,
            jdoInheritedFieldCount + 4, settings.clientAuthentication);
   }

   private static final void setClientAuthentication(CnHttpServerSettings settings, boolean value)
   {
      if (settings.jdoFlags == READ_WRITE_OK)
      {
         settings.clientAuthentication = value;
         return;
      }
      if (settings.jdoStateManager == null)
      {
         settings.clientAuthentication = value;
         return;
      }
      settings.jdoStateManager.setBooleanField(settings,
            jdoInheritedFieldCount + 4,
            settings.clientAuthentication, value);
   }

   private static final boolean getEnabled(CnHttpServerSettings settings) {
      if (settings.jdoFlags <= READ_WRITE_OK)
         return settings.enabled;
      if (settings.jdoStateManager == null)
         return settings.enabled;
      if (settings.jdoStateManager.isLoaded(settings,
            jdoInheritedFieldCount + 5))
         return settings.enabled;
      return settings.jdoStateManager.getBooleanField(settings,
            jdoInheritedFieldCount + 5, settings.enabled);
   }

   private static final void setEnabled(CnHttpServerSettings settings, boolean value)
   {
      if (settings.jdoFlags == READ_WRITE_OK)
      {
         settings.enabled = value;
         return;
      }
      if (settings.jdoStateManager == null)
      {
         settings.enabled = value;
         return;
      }
      settings.jdoStateManager.setBooleanField(settings,
            jdoInheritedFieldCount + 5, settings.enabled,
            value);
   }

   private static final boolean getForwardingEnabled(CnHttpServerSettings settings) {
      if (settings.jdoFlags <= READ_WRITE_OK)
         return settings.forwardingEnabled;
      if (settings.jdoStateManager == null)
         return settings.forwardingEnabled;
      if (settings.jdoStateManager.isLoaded(settings,
            jdoInheritedFieldCount + 6))
         return settings.forwardingEnabled;
      return settings.jdoStateManager.getBooleanField(settings,
            jdoInheritedFieldCount + 6, settings.forwardingEnabled);
   }

   private static final void setForwardingEnabled(CnHttpServerSettings settings, boolean value)
   {
      if (settings.jdoFlags == READ_WRITE_OK)
      {
         settings.forwardingEnabled = value;
         return;
      }
      if (settings.jdoStateManager == null)
      {
         settings.forwardingEnabled = value;
         return;
      }
      settings.jdoStateManager.setBooleanField(settings,
            jdoInheritedFieldCount + 6,
            settings.forwardingEnabled, value);
   }

   /**
    * Mediated List field number 7. It can return null, since the constructor never sets it.
    */
   private static final List getForwardingRules(CnHttpServerSettings settings) {
      if (settings.jdoStateManager == null)
         return settings.forwardingRules;
      if (settings.jdoStateManager.isLoaded(settings,
            jdoInheritedFieldCount + 7))
         return settings.forwardingRules;
      return ((List)settings.jdoStateManager.getObjectField(
            settings, jdoInheritedFieldCount + 7,
            settings.forwardingRules));
   }

   private static final void setForwardingRules(CnHttpServerSettings settings, List value)
   {
      if (settings.jdoStateManager == null)
      {
         settings.forwardingRules = value;
         return;
      }
      settings.jdoStateManager.setObjectField(settings,
            jdoInheritedFieldCount + 7, settings.forwardingRules,
            value);
   }

   private static final String getKeyStoreFile(CnHttpServerSettings settings) {
      if (settings.jdoFlags <= READ_WRITE_OK)
         return settings.keyStoreFile;
      if (settings.jdoStateManager == null)
         return settings.keyStoreFile;
      if (settings.jdoStateManager.isLoaded(settings,
            jdoInheritedFieldCount + 8))
         return settings.keyStoreFile;
      return settings.jdoStateManager.getStringField(settings,
            jdoInheritedFieldCount + 8, settings.keyStoreFile);
   }

   private static final void setKeyStoreFile(CnHttpServerSettings settings, String value)
   {
      if (settings.jdoFlags == READ_WRITE_OK)
      {
         settings.keyStoreFile = value;
         return;
      }
      if (settings.jdoStateManager == null)
      {
         settings.keyStoreFile = value;
         return;
      }
      settings.jdoStateManager.setStringField(settings,
            jdoInheritedFieldCount + 8, settings.keyStoreFile,
            value);
   }

   /**
    * Returns the raw stored port, which stays -1 until setLocalPort is called; getDefaultPort is
    * not consulted here.
    */
   private static final int getLocalPort(CnHttpServerSettings settings) {
      if (settings.jdoFlags <= READ_WRITE_OK)
         return settings.localPort;
      if (settings.jdoStateManager == null)
         return settings.localPort;
      if (settings.jdoStateManager.isLoaded(settings,
            jdoInheritedFieldCount + 9))
         return settings.localPort;
      return settings.jdoStateManager.getIntField(settings,
            jdoInheritedFieldCount + 9, settings.localPort);
   }

   private static final void setLocalPort(CnHttpServerSettings settings, int value)
   {
      if (settings.jdoFlags == READ_WRITE_OK)
      {
         settings.localPort = value;
         return;
      }
      if (settings.jdoStateManager == null)
      {
         settings.localPort = value;
         return;
      }
      settings.jdoStateManager.setIntField(settings,
            jdoInheritedFieldCount + 9, settings.localPort,
            value);
   }

   private static final String getName(CnHttpServerSettings settings) {
      if (settings.jdoFlags <= READ_WRITE_OK)
         return settings.name;
      if (settings.jdoStateManager == null)
         return settings.name;
      if (settings.jdoStateManager.isLoaded(settings,
            jdoInheritedFieldCount + 10))
         return settings.name;
      return settings.jdoStateManager.getStringField(settings,
            jdoInheritedFieldCount + 10, settings.name);
   }

   private static final void setName(CnHttpServerSettings settings, String value)
   {
      if (settings.jdoFlags == READ_WRITE_OK)
      {
         settings.name = value;
         return;
      }
      if (settings.jdoStateManager == null)
      {
         settings.name = value;
         return;
      }
      settings.jdoStateManager.setStringField(settings,
            jdoInheritedFieldCount + 10, settings.name,
            value);
   }

   private static final boolean isOverrideSSL(CnHttpServerSettings settings) {
      if (settings.jdoFlags <= READ_WRITE_OK)
         return settings.overrideSSL;
      if (settings.jdoStateManager == null)
         return settings.overrideSSL;
      if (settings.jdoStateManager.isLoaded(settings,
            jdoInheritedFieldCount + 11))
         return settings.overrideSSL;
      return settings.jdoStateManager.getBooleanField(settings,
            jdoInheritedFieldCount + 11, settings.overrideSSL);
   }

   private static final void setOverrideSSL(CnHttpServerSettings settings, boolean value)
   {
      if (settings.jdoFlags == READ_WRITE_OK)
      {
         settings.overrideSSL = value;
         return;
      }
      if (settings.jdoStateManager == null)
      {
         settings.overrideSSL = value;
         return;
      }
      settings.jdoStateManager.setBooleanField(settings,
            jdoInheritedFieldCount + 11, settings.overrideSSL,
            value);
   }

   /**
    * Returns raw milliseconds. The public getter wraps the value into a UnitOfTime.
    */
   private static final long getReadTimeout(CnHttpServerSettings settings) {
      if (settings.jdoFlags <= READ_WRITE_OK)
         return settings.readTimeout;
      if (settings.jdoStateManager == null)
         return settings.readTimeout;
      if (settings.jdoStateManager.isLoaded(settings,
            jdoInheritedFieldCount + 12))
         return settings.readTimeout;
      return settings.jdoStateManager.getLongField(settings,
            jdoInheritedFieldCount + 12, settings.readTimeout);
   }

   private static final void setReadTimeout(CnHttpServerSettings settings, long value)
   {
      if (settings.jdoFlags == READ_WRITE_OK)
      {
         settings.readTimeout = value;
         return;
      }
      if (settings.jdoStateManager == null)
      {
         settings.readTimeout = value;
         return;
      }
      settings.jdoStateManager.setLongField(settings,
            jdoInheritedFieldCount + 12, settings.readTimeout,
            value);
   }

   /**
    * Runs jdoPreSerialize first so that a managed object has all fields loaded before
    * defaultWriteObject writes the non-transient fields.
    */
   private void writeObject(ObjectOutputStream out)
         throws IOException
   {
      jdoPreSerialize();
      out.defaultWriteObject();
   }

   /**
    * Restores only the non-transient fields. jdoStateManager comes back null and jdoFlags comes
    * back as 0, which is READ_WRITE_OK, so the copy behaves as a plain unmanaged object.
    */
   private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
   {
      in.defaultReadObject();
   }

   /**
    * Only a one-character input is changed, by XOR with 0x67 on its single char. Longer or empty
    * inputs come back as their plain char arrays.
    */
   private static char[] toXorChars(String s)
   {
      char[] ret = s.toCharArray();

      if (ret.length == 1)
      {
         ret[0] ^= 0x67;
      }

      return ret;
   }

   /**
    * XORs each char with a mask chosen by its position modulo 5; for example, position 7 uses the
    * case-2 mask because 7 % 5 = 2. The array passed in is modified in place, which is harmless
    * here because every caller passes a fresh array.
    */
   private static String fromXorChars(char[] chars)
   {
      char[] ret = chars;

      for (int i = 0, length = ret.length; i < length; i++)
      {
         int mask;
         switch (i % 5)
         {
            case 0:
               mask = 0x1F;
               break;
            case 1:
               mask = 0x60;
               break;
            case 2:
               mask = 0x17;
               break;
            case 3:
               mask = 0x10;
               break;
            case 4:
            default:
               mask = 0x67;
         }
         ret[i] = (char)(ret[i] ^ mask);
      }

      // Interning makes every equal result the same String instance.
      return (new String(ret)).intern();
   }
}
