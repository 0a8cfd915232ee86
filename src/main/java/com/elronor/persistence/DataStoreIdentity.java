package com.elronor.persistence;

import java.io.Serializable;
import java.util.StringTokenizer;

public class DataStoreIdentity implements Serializable {

	private Long objectId;
	private Class type;
	static final long           serialVersionUID            = 6864102143490501365L;

	@SuppressWarnings({"DuplicateStringLiteralInspection"})
	private static String strings[] = {
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars(""))
    };	
	
	
	/** identity string class identifier. */
	public static final String	CLASS							= fromXorChars(toXorChars(""));

	/** identity string OID identifier. */
	public static final String	OBJECT_ID						= fromXorChars(toXorChars(""));
	/** identity string type identifier. */
	public static final String	TYPE							= fromXorChars(toXorChars(""));
	
	public static DataStoreIdentity getDataStoreIdentity(String identityString) {
		if (identityString == null) {
			return null;
		}

		String objectIdString = null;
		String typeString = null;
		StringTokenizer tokenizer = new StringTokenizer(identityString, "");
		while (tokenizer.hasMoreElements()) {
			String token = (String) tokenizer.nextElement();
			if (token.startsWith(OBJECT_ID)) {
				objectIdString = parseTokenValue(token);
			} else if (token.startsWith(TYPE)) {
				typeString = parseTokenValue(token);
			}
		}
		
		if (objectIdString == null) {
			throw new IllegalArgumentException(strings[ 1 ]);
		}
		if (typeString == null) {
			throw new IllegalArgumentException(strings[ 3 ]);
		}

		Long objectId = null;
		try {
			objectId = new Long(objectIdString);
		} catch (NumberFormatException nfe) {
			throw new IllegalArgumentException(strings[ 0 ] + objectIdString + "");
		}

		Class type = null;
		try {
			type = Class.forName(typeString);
		} catch (ClassNotFoundException cnf) {
			throw new RuntimeException(strings[ 2 ], cnf);
		}
		
		return new DataStoreIdentity(objectId, type);
	}

	public DataStoreIdentity(Long objectId, Class type) {
		this.objectId = objectId;
		this.type = type;
	}
	
	private static String parseTokenValue(String token) {
		StringTokenizer tokens = new StringTokenizer(token, "");
		if (tokens.countTokens() == 2) {
			//assume first token is the tag
			tokens.nextElement();
			return (String) tokens.nextElement();
		} else {
			return null;
		}
	}

	public Long getObjectId() {
		return objectId;
	}

	public Class getType() {
		return type;
	}

	/**
	 * Compares this DataStoreIdentity to specified object.
	 * The result is <code>true</code> if and only if the argument is not <code>null</code>
	 * and is a <code>DataStoreIdentity</code> object that
	 * represents the same data element as this object.
	 *
	 * @param object the Object to be compared.
	 * @return <code>true</code> if the specified <code>Object</code> is equal to
	 * this DataStoreIdentiy; <code>false</code> otherwise.
	 */
	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}

		if (object instanceof DataStoreIdentity == false) {
			return false;
		}
		
		DataStoreIdentity oid = (DataStoreIdentity) object;
		
		if ( ! objectId.equals(oid.objectId)) {
			return false;
		}
		
		if ( ! type.equals(oid.type) )  {
			return false;
		}
		
		return true;
	}

	/**
	 * Returns a hash code value for the object.
	 *
	 * @return a hash code value for this object.
	 */
	@Override
	public int hashCode() {
		return objectId.hashCode() * 29 + type.hashCode();
	}

	/**
	 * Return string representation of this DataStoreIdentity.
	 * @return string representation of this DataStoreIdentity.
	 */
	@Override
	public String toString() {
		return strings[ 4 ] + objectId + "" + TYPE + "" + type.getName();
	}

	/**
	 * Returns the external form of this identity, the same as {@link #toString()}.
	 */
	public String toExternalForm() {
		return toString();
	}
	
	/***
	 * Simple xor based string encryption
	 */
	private static char[] toXorChars(String message) {
		
		char xor = '-';
		
		char[] xorChars = message.toCharArray();
		
		if (xorChars.length == 1){
			xorChars[0] = (char) (xorChars[0] ^ xor);
		}
		
		return xorChars;
	}
	
	/***
	 * Simple xor based string decryption
	 */
	private static String fromXorChars(char xorChars[]) {
		
		char[] key = {'L', 'Y', 'k', 'Q', '-'};
		
		// Xor the message on its way back
		for (int i = 0; i < xorChars.length; i++) { 
			xorChars[i] = (char) (xorChars[i] ^ key[i%key.length]);
		}
		
		return new String(xorChars).intern();
	}	
	
}
