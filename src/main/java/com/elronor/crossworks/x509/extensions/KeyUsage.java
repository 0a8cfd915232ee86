package com.elronor.crossworks.x509.extensions;

import com.elronor.crossworks.asn1.ASN1;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.BIT_STRING;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ObjectID;

/**
 * This extension takes the following form:
 * <br><code>
 * KeyUsage ::= BIT STRING {<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;digitalSignature [0],<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;nonRepudiation [1],<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;keyEncipherment [2],<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;dataEncipherment [3],<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;keyAgreement [4],<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;keyCertSign [5],<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;crlSign [6],<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;encipherOnly [7] }<br>
 * </code>
 */
public class KeyUsage extends V3Extension {
	public static int digitalSignature = 128;

	public static int nonRepudiation = 64;

	public static int keyEncipherment = 32;

	public static int dataEncipherment = 16;

	public static int keyAgreement = 8;

	public static int keyCertSign = 4;

	public static int cRLSign = 2;

	public static int encipherOnly = 1;


    /**
     * Indices into boolean array that is returned by toBooleanArray.
     */
    public static int digitalSignatureIndex = 0;
	public static int nonRepudiationIndex = 1;
	public static int keyEnciphermentIndex = 2;
	public static int dataEnciphermentIndex = 3;
	public static int keyAgreementIndex = 4;
	public static int keyCertSignIndex = 5;
	public static int cRLSignIndex = 6;
	public static int encipherOnlyIndex = 7;


	/**
	 * Creates <code>KeyUsage</code> with no bits set. The bits will be set by
	 * the user.
	 */
	public KeyUsage() {
		usageBits = 0;
		unusedBits = 0;
	}


	/**
	 * This creates <code>KeyUsage</code> with the specified value. The parameter
	 * value should be the values of the desired bits ORed together, e.g. <code>
	 * new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment);</code>.
	 *
	 * @param usage The bits to set.
	 */
    public KeyUsage(final int usage) {
		usageBits = usage;
		unusedBits = 0;
	}

	/**
	 * Decodes the extnValue field of the extension, which holds a BIT STRING.
	 *
	 * @param ext The ASN1Object holding the key usage BIT STRING.
     *
     * @throws CodingException Thrown if an error occurs using ASN.1.
	 */
	@Override
	public void decode(final ASN1Object ext)
            throws CodingException{
		encodedForm = new ASN1(ext);
		usageBits = ((byte[]) (
                        (BIT_STRING) encodedForm.toASN1Object()).getValue())
                                [0] & 0xff;
		unusedBits =
                ((BIT_STRING) (encodedForm.toASN1Object())).bitsNotValid();
	}


	/**
	 * Returns the object id of this extension.
	 */
	@Override
	public ObjectID getObjectID() {
		return ObjectID.keyUsage;
	}


	/**
	 * Sets this KeyUsage's bits. The value should be the values of the desired bits ORed together, e.g.
	 * <br><code>
	 * keyUsage.set(KeyUsage.digitalSignature | KeyUsage.keyEncipherment).</code>
	 *
	 * @param usage The bits to set.
	 */
    public void set(final int usage) {
		usageBits = usage;
	}


	/**
	 * Returns the usages as an int. To test for intended usage, bitwise-AND
	 * with a specified value, e.g.<br>
	 * <code>
	 * if ((keyUsage.get() & KeyUsage.digitalSignature) != 0)</code>.
	 *
	 * @return Returns the KeyUsage as an int.
	 */
    public int get() {
		return usageBits;
	}


	/**
	 * @return <code>true</code> if the <code>digitalSignature</code> bit is
     *     set.
	 */
	public boolean isDigitalSignature() {
		return (usageBits & KeyUsage.digitalSignature) != 0;
	}


	/**
	 * @return <code>true</code> if the <code>nonRepudiation</code> bit is set.
	 */
	public boolean isNonRepudiation() {
		return (usageBits & KeyUsage.nonRepudiation) != 0;
	}


	/**
	 * @return <code>true</code> if the <code>keyEncipherment</code> is set.
	 */
	public boolean isKeyEncipherment() {
		return (usageBits & KeyUsage.keyEncipherment) != 0;
	}


	/**
	 * @return <code>true</code> if the <code>dataEncipherment</code> bit is
     *     set.
	 */
	public boolean isDataEncipherment() {
		return (usageBits & KeyUsage.dataEncipherment) != 0;
	}


	/**
	 * @return <code>true</code> if the <code>keyAgreement</code> bit is set.
	 */
	public boolean isKeyAgreement() {
		return (usageBits & KeyUsage.keyAgreement) != 0;
	}


	/**
	 * @return <code>true</code> if the <code>keyCertSign</code> bit is set.
	 */
	public boolean isKeyCertSign() {
		return (usageBits & KeyUsage.keyCertSign) != 0;
	}


	/**
	 * @return <code>true</code> if the <code>crlSign</code> bit is set.
	 */
	public boolean isCrlSign() {
		return (usageBits & KeyUsage.cRLSign) != 0;
	}


	/**
	 * @return <code>true</code> if the <code>encipherOnly</code> bit is set.
	 */
	public boolean isEncipherOnly() {
		return (usageBits & KeyUsage.encipherOnly) != 0;
	}


	/**
	 * Generates ASN.1 to place into the extensionValue in the
     * <code>Extension</code>.
	 *
     * @return An ASN1Object that provides Objects representing the bytes
     *     for this part of the extension.
     *
     * @throws CodingException Thrown if an error occurs using ASN.1.
	 */
	@Override
	public ASN1Object toASN1Object()
            throws CodingException {
		// If this extension was decoded, then a encodedForm was set.
		// If it was not decoded, we have to make it up.
		ASN1Object der = null;
		if (encodedForm != null) {
			der = encodedForm.toASN1Object();
		}
		else {
            final byte[] usages = new byte[1];
            usages[0] = (byte) usageBits;
			der = new BIT_STRING(usages, unusedBits);
		}
		return der;
	}


	/**
     * Returns a boolean array with a usage bit set for each enabled
     * usage.
     *
	 * @return A boolean array indexed by the usage indices for this class.
     */
	public boolean[] toBooleanArray() {
		boolean[] usages = null;
		try {
			usages = ((BIT_STRING) toASN1Object()).toBooleanArray();
		}
		catch (CodingException ignore) {
			throw new RuntimeException(stringTable[9]);
		}
		return usages;
	}


	/**
	 * Returns the key usages contained in the extension as a String.
	 */
	@Override
	public String toString() {
		final StringBuilder p = new StringBuilder();
		if ((usageBits & KeyUsage.digitalSignature) > 0) {
			p.append(stringTable[5]);
		}
		if ((usageBits & KeyUsage.nonRepudiation) > 0) {
			p.append(stringTable[7]);
		}
		if ((usageBits & KeyUsage.keyEncipherment) > 0) {
			p.append(stringTable[8]);
		}
		if ((usageBits & KeyUsage.dataEncipherment) > 0) {
			p.append(stringTable[1]);
		}
		if ((usageBits & KeyUsage.keyAgreement) > 0) {
			p.append(stringTable[4]);
		}
		if ((usageBits & KeyUsage.keyCertSign) > 0) {
			p.append(stringTable[0]);
		}
		if ((usageBits & KeyUsage.cRLSign) > 0) {
			p.append(stringTable[6]);
		}
		if ((usageBits & KeyUsage.encipherOnly) > 0) {
			p.append(stringTable[3]);
		}
		if (p.length() > 0) {
			p.setLength(p.length() - 1); // Drop the last character
		}
		return p.toString();
	}

    /**
     * Return a String representation of boolean[] bits.
     *
     * @param bits boolean array
     * @return String
     */
    public static String toString(final boolean[] bits) {
        if (bits == null) {
            return stringTable[2];
        }

        final StringBuilder p = new StringBuilder();
        if (bits.length > digitalSignatureIndex && bits[digitalSignatureIndex]) {
            p.append(stringTable[5]);
        }

        if (bits.length > nonRepudiationIndex && bits[nonRepudiationIndex]) {
            p.append(stringTable[7]);
        }

        if (bits.length > keyEnciphermentIndex &&
                bits[keyEnciphermentIndex]) {
            p.append(stringTable[8]);
        }

        if (bits.length > dataEnciphermentIndex &&
               bits[dataEnciphermentIndex]) {
            p.append(stringTable[1]);
        }

        if (bits.length > keyAgreementIndex &&
               bits[keyAgreementIndex]) {
            p.append(stringTable[4]);
        }

        if (bits.length > keyCertSignIndex && bits[keyCertSignIndex]) {
            p.append(stringTable[0]);
        }

        if (bits.length > cRLSignIndex && bits[cRLSignIndex]) {
            p.append(stringTable[6]);
        }

        if (bits.length > encipherOnlyIndex && bits[encipherOnlyIndex]) {
            p.append(stringTable[3]);
        }

        if (p.length() > 0) {
			p.setLength(p.length() - 1); // Drop the last character
		}
        return p.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final KeyUsage keyUsage = (KeyUsage) o;

        if (unusedBits != keyUsage.unusedBits) {
            return false;
        }
        if (usageBits != keyUsage.usageBits) {
            return false;
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 29 * result + usageBits;
        result = 29 * result + unusedBits;
        return result;
    }

///////////////////////////////////// PRIVATE DATA /////////////////////////////

	private ASN1 encodedForm;
	private int usageBits;
	private int unusedBits;

	private static String[] stringTable = new String[] {
		decodeString(prepareChars("")),
		decodeString(prepareChars("")),
		decodeString(prepareChars("")),
		decodeString(prepareChars("")),
		decodeString(prepareChars("")),
		decodeString(prepareChars("")),
		decodeString(prepareChars("")),
		decodeString(prepareChars("")),
		decodeString(prepareChars("")),
		decodeString(prepareChars("")),
	};

    /**
     * Turns a String into a char array for decodeString, flipping the first
     * char of strings shorter than two characters.
     *
     * @param original The original String.
     * @return The char array to decode.
     */
	private static char[] prepareChars(String original) {
        char[] chars = original.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) ((int)chars[0] ^ 38);
        }
        return chars;
    }

    /**
     * This method decodes char arrays as created using prepareChars.
     *
     * @param chars The char array representing a String.
     * @return The decoded String.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            int mask;
            switch (i % 5) {
                case 0 : {
                    mask = 54;
                    break;
                }
                case 1 : {
                    mask = 4;
                    break;
                }
                case 2 : {
                    mask = 7;
                    break;
                }
                case 3 : {
                    mask = 19;
                    break;
                }
                default : {
                    mask = 38;
                    break;
                }
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return (new String(chars)).intern();
    }

}
