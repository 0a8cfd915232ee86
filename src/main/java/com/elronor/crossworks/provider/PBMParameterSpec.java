/*
 * Holds the settings for a password-based MAC: salt, one-way function, iteration count and MAC
 * algorithm, each with a setter. On first call, the getters fill fields left null: eight random
 * salt bytes, the SHA-1 identifier and the HMAC-SHA1 identifier. A spec built with nulls therefore
 * still yields concrete values, which PBMParameters copies in engineInit.
 */
package com.elronor.crossworks.provider;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.util.Util;

import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public class PBMParameterSpec implements AlgorithmParameterSpec {

	private AlgorithmIdentifier owf = null;
	private byte[] salt;
	private int iterationCount;
	private AlgorithmIdentifier mac = null;

    /**
     * Text pieces that toString places between field values, each produced by decodeLiteral at
     * class load.
     */
    private static String[] labels = {
            decodeLiteral (toKeyChars ("")),
            decodeLiteral (toKeyChars ("")),
            decodeLiteral (toKeyChars ("")),
            decodeLiteral (toKeyChars ("")),
            decodeLiteral (toKeyChars ("")),
    };

    public PBMParameterSpec () {
		// Null fields are filled later by the getters; 1000 is the iteration count used when none
		// is given.
		this (null, null, 1000, null);
	}

	public PBMParameterSpec(AlgorithmIdentifier mac) {
		this(null, null, 1000, mac);
	}

	public PBMParameterSpec(byte[] salt, AlgorithmIdentifier owf,
							int iterationCount, AlgorithmIdentifier mac)
	{
	    this.salt = salt;
	    this.owf = owf;
	    this.iterationCount = iterationCount;
        this.mac = mac;
	}

	public byte[] getSalt() {
	    if (salt == null) {
	        // Generated once and kept, so later calls return the same salt.
	        salt = new byte[8];
	        new SecureRandom().nextBytes(salt);
	    }
		return salt;
	}

	public void setSalt (byte[] salt) {
		this.salt = salt;
	}

	public AlgorithmIdentifier getOwf() {
	    if (owf == null) {
	        owf = AlgorithmIdentifier.sha1;
	    }
		return owf;
	}

	public void setOwf (AlgorithmIdentifier owf) {
	    this.owf = owf;
	}

	public int getIterationCount() {
		return iterationCount;
	}
	
	public void setIterationCount (int iterationCount) {
		this.iterationCount = iterationCount;
	}

	public AlgorithmIdentifier getMac() {
	    if (mac == null) {
	        mac = AlgorithmIdentifier.hmacSha1;
	    }
		return mac;
	}

	public void setMac (AlgorithmIdentifier mac) {
		this.mac = mac;
	}

	@Override
	public String toString () {
		StringBuffer buf = new StringBuffer();
		buf.append(labels[2]);
		// Goes through getSalt, so printing a spec that has no salt creates and stores one.
		buf.append(getSalt().length);
		buf.append(labels[4]);
		buf.append(Util.toString(getSalt(), 0, 8));
		buf.append(labels[0]);
		buf.append(getOwf().toString());
		buf.append(labels[1]);
		buf.append(iterationCount);
		buf.append(labels[3]);
		buf.append(getMac().toString());
		return buf.toString();
	}

    private static char[] toKeyChars (String s) {
        char[] c = s.toCharArray ();
        if (c.length == 1) {
            c[0] ^= 0x2e;
        }
        return c;
    }

    private static String decodeLiteral (char c[]) {
        for (int i = 0, l = c.length; i < l; i++) {
            c[i] ^= ((i % 5) == 0) ? 40 :
                    ((i % 5) == 1) ? 17 :
                    ((i % 5) == 2) ? 126 :
                    ((i % 5) == 3) ? 51 : 46;
        }
        return new String (c).intern ();
    }
}
