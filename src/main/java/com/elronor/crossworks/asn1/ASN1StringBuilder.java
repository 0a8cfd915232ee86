package com.elronor.crossworks.asn1;

/**
 * Chooses the DirectoryString type a text value is encoded with.
 */
public class ASN1StringBuilder {
	/** PrintableString if every character allows it, else UTF8String. */
	public int buildDirectoryStringTag(String value) {
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || " '()+,-./:=?".indexOf(c) >= 0))
				return ASN.TAG_UTF8STRING;
		}
		return ASN.TAG_PRINTABLESTRING;
	}
}
