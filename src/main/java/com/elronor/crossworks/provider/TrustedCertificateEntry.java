/*
 * Keystore entry for a trusted certificate that keeps the certificate in the certificate store
 * rather than holding it directly. The constructor adds the certificate to the store and saves the
 * managed result in the class's one persistent field, and getCertificate reads it back. The rest
 * implements the JDO PersistenceCapable contract. The static block registers this field's metadata
 * with JDOImplHelper. Each read or write of the field goes through loadCertificate or
 * storeCertificate, which go to the state manager once one is attached. Field numbers start after
 * those KeyStoreEntry manages, and lower numbers are handed to the superclass.
 */
package com.elronor.crossworks.provider;

import com.elronor.crossworks.Crossworks;
import com.elronor.crossworks.certmgmt.CertificateManagementException;
import com.elronor.crossworks.certmgmt.CertificateStore;
import com.elronor.crossworks.certmgmt.ManagedX509Certificate;
import com.elronor.crossworks.x509.X509Certificate;
import com.elronor.persistence.PersistableObject;

import java.security.KeyStoreException;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;

import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

import org.apache.log4j.Logger;

/**
 * A trusted certificate entry in the keystore. This particular 
 * implementation is a very simple wrapper for the certificate persistence 
 * provider.
 */
public class TrustedCertificateEntry extends KeyStoreEntry implements PersistableObject, PersistenceCapable {
	private ManagedX509Certificate certificate;
	
	/**
	 * The system logger.
	 */
	private static final Logger log = Logger.getLogger(xorDecode(toXorChars("")));

	/**
	 * Constructor used by the persistence layer.
	 */
	protected TrustedCertificateEntry() {
	}

	/**
	 * Public constructor.
	 */
	public TrustedCertificateEntry(String id, Certificate c)
			throws KeyStoreException {
		super(id);
		
		// get the certificate store
		CertificateStore store = Crossworks.getInstance().getCertificateStore(); 
		
		// store the certificate in the persistence layer
		try {		
			// Uses storeCertificate rather than a plain assignment, so an attached state manager
			// sees the change.
			storeCertificate(this, store.addCertificate(c));
		} catch (CertStoreException e) {
			// wrap and re-throw
			throw (KeyStoreException) new KeyStoreException(strings[1] + id + "").initCause(e); //$NON-NLS-1$
		}
	}

	/**
	 * Retrieve the certificate from the underlying persistence layer.
	 */
	public Certificate getCertificate() {
		X509Certificate cert = null;
		try {
			// A CertificateManagementException is logged and getCertificate returns null instead
			// of throwing.
			cert = loadCertificate(this).getCertificate();
		} catch (CertificateManagementException e) {
			// log the exception -- someone's store is broken
			log.error(strings[0], e);
		}
		return cert;
	}
   private static String[] strings = {
      xorDecode(toXorChars("")),      
      xorDecode(toXorChars("")),      
   };

   // prepares the characters of an encoded string
   private static char[] toXorChars(String string) {
      char[] chars = string.toCharArray();
      if (chars.length == 1) chars[0] ^= 6;
      return chars;
   }
   
   // decodes a string encoded with a position-dependent XOR key
   private static String xorDecode(char[] chars) {
      // Each char is XORed with one of five keys picked by its position modulo 5, and the result
      // is interned.
      for (int i = 0, length = chars.length; i < length; i++) {
         switch (i % 5) {
            case 0: chars[i] ^= 'A';   break;
            case 1: chars[i] ^= 8;   break;
            case 2: chars[i] ^= '?';   break;
            case 3: chars[i] ^= 18;   break;
            default: chars[i] ^= 6;    break;
         }
      }
      return new String(chars).intern();
   }

	static Class entryClassCache;
	static Class certificateClass;
	static Class registeredClass;
	/**
	 * The number of fields KeyStoreEntry manages. This class's own field gets that number, so with
	 * three inherited fields the certificate is field 3.
	 */
	private static int inheritedFieldCount = KeyStoreEntry.jdoGetManagedFieldCount();
	private static String[] jdoFieldNames7;
	private static Class[] jdoFieldTypes7;
	private static byte[] jdoFieldFlags7;
	/**
	 * Class references are cached in static fields, and classForName turns a missing class into
	 * NoClassDefFoundError.
	 */
	private static Class entryClass = entryClassCache != null ? entryClassCache
			: (entryClassCache = classForName(xorDecode(toXorChars("")))); //$NON-NLS-1$
	static {
		jdoFieldNames7 = new String[] { xorDecode(toXorChars("")) }; //$NON-NLS-1$
		jdoFieldTypes7 = new Class[] { certificateClass != null ? certificateClass
				: (certificateClass = classForName(xorDecode(toXorChars("")))) }; //$NON-NLS-1$
		jdoFieldFlags7 = new byte[] { 26 };
		// Registration needs the three metadata arrays filled first. The instance passed in is
		// built with the protected no-argument constructor.
		JDOImplHelper
				.registerClass(
						registeredClass != null ? registeredClass
								: (registeredClass = classForName(xorDecode(toXorChars("")))), jdoFieldNames7, jdoFieldTypes7, jdoFieldFlags7, entryClass, new TrustedCertificateEntry());

	}

	static Class classForName(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}

	/**
	 * Instances made for the state manager start as LOAD_REQUIRED, and their key fields are copied
	 * from the object id.
	 */
	public PersistenceCapable jdoNewInstance(StateManager sm, Object oid) {
		TrustedCertificateEntry object = new TrustedCertificateEntry();
		object.jdoStateManager = sm;
		object.jdoFlags = PersistenceCapable.LOAD_REQUIRED;
		object.jdoCopyKeyFieldsFromObjectId(oid);
		return object;
	}

	public PersistenceCapable jdoNewInstance(StateManager sm) {
		TrustedCertificateEntry object = new TrustedCertificateEntry();
		object.jdoStateManager = sm;
		object.jdoFlags = PersistenceCapable.LOAD_REQUIRED;
		return object;
	}

	/**
	 * Adds this class's single field to the superclass count.
	 */
	protected static int jdoGetManagedFieldCount() {
		return 1 + KeyStoreEntry.jdoGetManagedFieldCount();
	}

	public void jdoReplaceField(int fieldNumber) {
		// Converts the absolute field number into one local to this class, so a negative value
		// belongs to KeyStoreEntry.
		int relativeFieldNumber = fieldNumber - inheritedFieldCount;
		if (relativeFieldNumber < 0) {
			super.jdoReplaceField(fieldNumber);
			return;
		}
		switch (relativeFieldNumber) {
		case 0:
			certificate = (ManagedX509Certificate) jdoStateManager
					.replacingObjectField(this, fieldNumber);
			return;
		default:
			// This class manages only relative field 0.
			throw new IllegalArgumentException();
		}
	}

	public void jdoReplaceFields(int[] fieldNumbers) {
		for (int i = 0; i < fieldNumbers.length; i++) {
			jdoReplaceField(fieldNumbers[i]);
		}
	}

	public void jdoProvideField(int fieldNumber) {
		int relativeFieldNumber = fieldNumber - inheritedFieldCount;
		if (relativeFieldNumber < 0) {
			super.jdoProvideField(fieldNumber);
			return;
		}
		switch (relativeFieldNumber) {
		case 0:
			jdoStateManager.providedObjectField(this, fieldNumber, certificate);
			return;
		default:
			throw new IllegalArgumentException();
		}
	}

	public void jdoProvideFields(int[] fieldNumbers) {
		for (int i = 0; i < fieldNumbers.length; i++) {
			jdoProvideField(fieldNumbers[i]);
		}
	}

	protected void jdoCopyField(TrustedCertificateEntry original, int fieldNumber) {
		int relativeFieldNumber = fieldNumber - inheritedFieldCount;
		if (relativeFieldNumber < 0) {
			super.jdoCopyField(original, fieldNumber);
			return;
		}
		switch (relativeFieldNumber) {
		case 0:
			certificate = original.certificate;
			return;
		default:
			throw new IllegalArgumentException();
		}
	}

	public void jdoCopyFields(Object obj, int[] fieldNumbers) {
		TrustedCertificateEntry original = (TrustedCertificateEntry) obj;
		// Both objects must share one state manager, and it must not be null. The mismatch is
		// checked first.
		if (original.jdoStateManager != jdoStateManager) {
			throw new IllegalArgumentException();
		}
		if (jdoStateManager == null) {
			throw new IllegalStateException();
		}
		for (int i = 0; i < fieldNumbers.length; i++) {
			jdoCopyField(original, fieldNumbers[i]);
		}
	}

	private final static ManagedX509Certificate loadCertificate(TrustedCertificateEntry value) {
		// Without a state manager the field is read directly.
		if (value.jdoStateManager == null) {
			return value.certificate;
		}
		int field = inheritedFieldCount + 0;
		// A field already loaded is returned as is. Otherwise the state manager fetches it, and it
		// is given the current value.
		if (value.jdoStateManager.isLoaded(value, field)) {
			return value.certificate;
		}
		return (ManagedX509Certificate) value.jdoStateManager.getObjectField(value, field,
				value.certificate);
	}

	private final static void storeCertificate(TrustedCertificateEntry obj, ManagedX509Certificate value) {
		// Without a state manager the value is assigned directly. With one, it is handed both the
		// old and the new value.
		if (obj.jdoStateManager == null) {
			obj.certificate = value;
			return;
		}
		obj.jdoStateManager.setObjectField(obj, inheritedFieldCount + 0,
				obj.certificate, value);
	}
}
