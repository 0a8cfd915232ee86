/*
 * Holds an ordered list of Attribute values and converts it to and from an ASN.1 SET. Decoding
 * keeps the parsed object in `value` as a cached encoding, and add, remove and setAttributes clear
 * that cache so that getEncoded and toASN1Object rebuild the SET from the current list.
 * getFingerprint digests whatever getEncoded returns. Subclasses can change the decoded element
 * type by overriding getElementClass.
 */
package com.elronor.crossworks.asn1;

import com.elronor.crossworks.AlgorithmIdentifier;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class Attributes {
	protected ASN1 value;
	protected ArrayList<Attribute> attributes = new ArrayList<Attribute>();
	
	public Attributes() {
	}
	
	public Attributes(Attribute[] attributes) {
		this();
		setAttributes(attributes);
	}
	
	public Attributes(ASN1Object obj) throws CodingException {
		this();
		decode(obj);
	}
	
	public Attributes(ASN1InputStream in) throws CodingException, IOException {
		this();
		decode(in);
	}
	
	public boolean add(Attribute attr) {
		value = null;
		return attributes.add(attr);
	}
	
	public void decode(ASN1InputStream in) throws CodingException, IOException {
		decode(in.readASN1Object(ASN.SET));
	}
	
	public void decode(ASN1Object obj) throws CodingException {
		setAttributes((Attribute[])obj.parseSequenceOf(getElementClass()));
		// This runs after setAttributes because setAttributes clears the cache; swapping the two
		// lines would lose the decoded object.
		value = new ASN1(obj);
	}
	
	/**
	 * A linear search returns the first attribute whose isType matches, or null if none does, so a
	 * later attribute of the same type is never returned here.
	 */
	public Attribute get(ObjectID type) {
		Attribute att = null;
		
		Iterator<Attribute> it = attributes.iterator();
		while(it.hasNext()) {
			Attribute a = it.next();
			if (a.isType(type)) {
				att = a;
				break;
			}
		}
		
		return att;
	}
	
	public Attribute remove(ObjectID type) {
		Attribute att = get(type);
		if (att != null) {
			// The cache is cleared only when something was actually removed.
			attributes.remove(att);
			value = null;
		}
		
		return att;
	}
	
	public Attribute[] getAttributes() {
		Attribute[] atts = new Attribute[attributes.size()];
		atts = attributes.toArray(atts);
		
		return atts;
	}
	
	/**
	 * The digest algorithm is looked up by the identifier's name, and NoSuchAlgorithmException
	 * propagates if the platform has no such MessageDigest.
	 */
	public byte[] getFingerprint(AlgorithmIdentifier EncoderIdentifier) 
			throws NoSuchAlgorithmException, CodingException {
		byte[] fingerprint = null;
		
		byte[] b = getEncoded();
		if (b != null)
			fingerprint 
				= MessageDigest.getInstance(EncoderIdentifier.getName()).digest(b);
			
		return fingerprint;
	}
	
	public byte[] getEncoded() 
			throws CodingException {
		// A decoded SET is returned exactly as it was received rather than being re-encoded from
		// the list.
		if (value != null)
			return value.getBytes();
		return DerCoder.encode(toASN1Object());
	}
	
	public void setAttributes(Attribute[] attributes) {
		value = null;
		this.attributes.clear();
		// The array's elements are copied into the list, so replacing entries in the caller's
		// array later does not affect this object.
		this.attributes.addAll(Arrays.asList(attributes));
	}
	
	public int size() {
		return attributes.size();
	}
	
	public ASN1Object toASN1Object() throws CodingException {
		return (value != null) ? value.toASN1Object() : new SET(getAttributes());
	}
	
	public String toString() {
		return attributes.toString();
	}
	
	protected Class getElementClass() {
		return Attribute.class;
	}
}
