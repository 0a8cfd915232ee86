/*
 * Converts a CertTemplate to and from a sequence of context-specific tagged fields. Subclasses
 * decide how integers and extensions are unwrapped and which explicit flag most fields use.
 * decodeFields walks the components of the given object and dispatches on each tag number to set
 * the matching field of the template passed to the constructor. encode reads those same fields
 * back and writes them into a new SEQUENCE in the order of their tag numbers, leaving out absent
 * ones.
 */
package com.elronor.crossworks.pkix;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.asn1.ASN;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ContextSpecific;
import com.elronor.crossworks.asn1.INTEGER;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.x509.PublicKeyInfo;
import com.elronor.crossworks.x509.X500Name;
import com.elronor.crossworks.x509.extensions.X509Extensions;

abstract class CertTemplateCoder
{
	/**
	 * Message texts computed once at class load: index 0 prefixes the error for a first component
	 * that is not context-specific, and index 1 is the error for an unrecognized tag.
	 */
	private static String[] strings = {decrypt(toChars("")),
			decrypt(toChars(""))};

	/**
	 * Held by reference, so values set by decodeFields are visible to whoever passed the template
	 * in.
	 */
	protected CertTemplate template;

	public CertTemplateCoder(CertTemplate template)
	{
		this.template = template;
	}

	/**
	 * Decodes a CertTemplate from an ASN.1 representation.
	 * 
	 * @param obj an ASN1Object representing the template
	 * @exception CodingException if obj cannot be decoded
	 */
	public void decodeFields(ASN1Object obj) throws CodingException
	{
		ContextSpecific cs;

		// Only the first component is checked here; later components are cast to ContextSpecific
		// inside the loop, so an untagged one there raises a ClassCastException rather than a
		// CodingException.
		if (obj.getComponentAt(0).isA(ASN.ContextSpecific) == false)
			throw new CodingException(strings[0] + obj);

		// Components may arrive in any order, and a repeated tag overwrites the earlier value. Any
		// tag other than 0 to 6 or 9 stops decoding with strings[1], and fields already set stay
		// set.
		for (int i = 0; i < obj.countComponents(); i++)
		{
			cs = (ContextSpecific) obj.getComponentAt(i);

			// The stored version is one higher than the encoded integer: an encoded 2 gives
			// _version 3, and encode subtracts the one again.
			if (cs.getAsnType().getTag() == 0)
				template._version = decodeInt(cs) + 1;

			else if (cs.getAsnType().getTag() == 1)
				template._serialNumber = decodeInt(cs);

			else if (cs.getAsnType().getTag() == 2)
				template._signingAlg = 
						new AlgorithmIdentifier((ASN1Object) cs.getValue(), true);

			else if (cs.getAsnType().getTag() == 3)
				template._issuer = new X500Name((ASN1Object) cs.getValue());

			else if (cs.getAsnType().getTag() == 4)
				template._validity = new OptionalValidity((ASN1Object) cs.getValue());

			else if (cs.getAsnType().getTag() == 5)
				template._subject = new X500Name((ASN1Object) cs.getValue());

			else if (cs.getAsnType().getTag() == 6)
				template._publicKeyInfo =
						new PublicKeyInfo((ASN1Object) cs.getValue());

			else if (cs.getAsnType().getTag() == 9)
				template._extensions = this.decodeExtensions(cs);

			else
				throw new CodingException(strings[1]);
		}
	}

	/**
	 * Subclass hook that yields the int inside a tagged field; used here for both the version and
	 * the serial number.
	 */
	abstract int decodeInt(ASN1Object wrappedInt)
			throws CodingException;
	/**
	 * Subclass hook that builds the extensions from the field tagged 9.
	 */
	abstract X509Extensions decodeExtensions(ASN1Object wrappedExts)
			throws CodingException;

	public ASN1Object encode() throws CodingException
	{
		SEQUENCE obj = new SEQUENCE();

		// A version of -1 counts as unset and is skipped; otherwise a stored 3 is written as
		// INTEGER 2.
		if (template.getVersion() != -1)
			obj.addComponent(new ContextSpecific(0, new INTEGER(template.getVersion() - 1), isExplicit()));

		if (template._signingAlg != null)
			obj.addComponent(new ContextSpecific(2, template._signingAlg.toASN1Object(), isExplicit()));

		// Issuer and subject use the two-argument ContextSpecific constructor, so isExplicit()
		// does not affect their tagging.
		if (template._issuer != null)
			obj.addComponent(new ContextSpecific(3, template._issuer.toASN1Object()));

		if (template._validity != null)
			obj.addComponent(new ContextSpecific(4, template._validity.toASN1Object(), isExplicit()));

		if (template._subject != null)
			obj.addComponent(new ContextSpecific(5, template._subject.toASN1Object()));

		if (template._publicKeyInfo != null)
			obj.addComponent(new ContextSpecific(6, template._publicKeyInfo.toASN1Object(), isExplicit()));

		if (template._extensions != null)
			obj.addComponent(new ContextSpecific(9, template._extensions.toASN1Object(), isExplicit()));

		return obj;
	}

	/**
	 * Supplies the explicit flag for the version, signing algorithm, validity, public key and
	 * extension fields.
	 */
	abstract boolean isExplicit();
	abstract int getVersionValue();

	/**
	 * When the input has exactly one character, that character is XORed with 0x10; longer or empty
	 * inputs are returned unchanged as a char array.
	 */
	private static char[] toChars (String x)
	{
		char[] b = x.toCharArray();
		
		if (b.length == 1)
			b[0] ^= 0x10;
		
		return b;
	}

	/**
	 * XORs each character in place with a key that repeats every five positions, then interns the
	 * result so equal texts share one String instance.
	 */
	private static String decrypt (char[] x)
	{
		for (int i = 0, len = x.length; i < len; i++)
		{
			switch (i % 5)
			{
				case 0:  x[i] ^=  47; break;
				case 1:  x[i] ^= 101; break;
				case 2:  x[i] ^=  48; break;
				case 3:  x[i] ^=  93; break;
				default: x[i] ^=  16; break;
			}
		}

		return new String(x).intern();
	}
}
