package com.elronor.crossworks.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.EventListener;
import java.util.Vector;

/**
 * Base class for all ASN and ASN1 classes.
 *
 * @see ASN1
 * @see ASN
 */
public abstract class ASN1Object
{
	/**
	 * Extendable listener class
	 */
	public interface Listener extends EventListener
	{
		/**
		 * Indicates that encoding is starting on <code>asn1</code>
		 */
		void encodeStart(ASN1Object asn1) throws IOException;
	}

	/**
	 * Is this object contructed or primitive?
	 */
	boolean constructed = false;

	/**
	 * Is this a indefinite length?
	 */
	boolean indefiniteLength = false;

	/**
	 * Should this object be encoded with an implicit tag?
	 */
	boolean implicitlyTagged = false;

	/**
	 * If any listeners have registered, they'll be stored here.
	 */
	Vector<Listener> listeners;

	/**
	 * Creates an ASN1Object
	 */
	public ASN1Object() {}

	/**
	 * Adds a listener to this object.
	 */
	public void addListener(Listener l) {
		if (listeners == null)
		{
			listeners = new Vector<Listener>();
		}
		listeners.addElement(l);
	}

	/**
	 * Returns an ASN object representing this object's type
	 */
	public abstract ASN getAsnType();

	/**
	 * Returns the Integer tag representing this ASN1Object
	 */
	public int getTag() {
		return getAsnType().getTag();
	}

	/**
	 * Indicates to the encoder if this uses an indefinite length tag
	 */
	public void setIndefiniteLength(boolean b) {
		this.indefiniteLength = b;
	}

	/**
	 * Indicates that this should be encoded with an implicit tag
	 */
	public void setImplicitlyTagged(boolean b) {
		this.implicitlyTagged = b;
	}

	/**
	 * Is this an instance of the class described by the "asn" param?
	 */
	public boolean isA(ASN asn) {
		if (asn.equals(ASN.ContextSpecific))
			return this instanceof ContextSpecific;
		return getAsnType().equals(asn);
	}


	/**
	 * Returns the component at the given index
	 */
	public ASN1Object getComponentAt(int index) throws CodingException
	{
		throw new CodingException(getTypeName()
			+ strings[6]);
	}

	/**
	 * Returns the number of components
	 */
	public int countComponents() throws CodingException
	{
		throw new CodingException( getAsnType().getName()
			+ strings[5]);
	}

	/**
	 * Returns the default Java object representation of this object.
	 */
	public abstract Object getValue();

	/**
	 * Sets the default Java object representation of this object.
	 *
	 * @exception java.lang.IllegalArgumentException this object
	 * can only encode objects of a specific Java class
	 */
	public abstract void setValue(Object o);

	/**
	 * Write this item to an output stream
	 */
	abstract void encode(OutputStream os) throws IOException;

	/**
	 * Parse tag from an input stream and populate this object
	 */
	abstract void decode(int tag, int length, DerDecodeInputStream is)
		throws CodingException, IOException;

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getTypeName());
		buffer.append(strings[4]);
		return buffer.toString();
	}

	/**
	 * Returns the type name
	 */
	public String getTypeName() {
		return getAsnType().getName();
	}

	/**
	 * For subclasses to indicate whether this is a primitive or constructed
	 * object. Should be set on subclass' constructor or init()
	 */
	protected void setConstructed(boolean b) {
		this.constructed = b;
	}

	/**
	 * Issues the notification to listeners
	 */
	protected void notifyListeners() throws IOException {
		if (listeners == null)
		{
			return;
		}
		for (Listener l : listeners)
		{
			l.encodeStart(this);
		}
	}

	/**
	 * Notifies listeners and encodes the value
	 */
	protected void encodeAndNotifyListeners(OutputStream out)
		throws IOException
	{
		notifyListeners();
		encode(out);
	}

	/**
	 * Is this object constructed or primitive?
	 */
	public boolean isConstructed() {
		return constructed;
	}

	/**
	 * Has this object been implicitly tagged
	 */
	public boolean isImplicitlyTagged() {
		return implicitlyTagged;
	}

	/**
	 * Is this encoded w/ an indefinite-length tag?
	 */
	public boolean isIndefiniteLength() {
		return indefiniteLength;
	}

	/**
	 * May otherwise be know as a "nested sequence". This returns true
	 * if this object is made up solely of other collections
	 */
	public boolean isCollectionOfCollections() throws CodingException
	{
		for (int i=0; i < countComponents(); i++) {
			if (!(getComponentAt(i) instanceof ASN1Collection))
				return	false;
		}
		return	true;
	}

	/**
	 * Parses this object as a SEQUENCE OF, first wrapping it in a SEQUENCE
	 * unless it is already a nested sequence
	 */
	public ASN1Type[] parseMicrosoftSequenceOf(Class asn)
		throws CodingException
	{
		ASN1Object node = null;
		if (isCollectionOfCollections()) {
			node = this;
		} else {
			// wrap it up, sequence or set, whatever
			node = new SEQUENCE();
			((SEQUENCE)node).addComponent(this);
		}
		return node.parseSequenceOf(asn);
	}

	/**
	 * Parses this object (which must be SEQUENCE OF or SET OF objects, but
	 * this is not explicitly checked) as a SEQUENCE of objects of the passed
	 * in ASN1Type Class
	 */
	public ASN1Type[] parseSequenceOf(Class asn) throws CodingException
	{
		// create a typed array
		Vector<ASN1Type> typed = parseSequenceOfAsVector(asn);
		return typed.toArray((ASN1Type[]) Array.newInstance(
			asn, typed.size()));
	}

	/**
	 * Parses this object (which must be SEQUENCE OF or SET OF objects, but
	 * this is not explicitly checked) as a SEQUENCE of objects of the passed
	 * in ASN1Type Class
	 */
	public Vector<ASN1Type> parseSequenceOfAsVector(Class asn) throws CodingException
	{
		try	{
			// create a typed vector
			Vector<ASN1Type> typed = new Vector<ASN1Type>();
			ASN1Type converted = null;
			int num = countComponents();
			
			for (int i = 0; i < num; i++) {
				converted = (ASN1Type) asn.newInstance();
				converted.decode(getComponentAt(i));
				typed.add(converted);
			}
			
			return typed;
		} catch	(InstantiationException e) {
			throw (CodingException) (new CodingException
				(strings[0]
				+ asn.getName())
				).initCause(e);
		} catch	(IllegalAccessException e) {
			throw ((CodingException) (new CodingException
				(strings[0]
				+ asn.getName())
				).initCause(e));
		}
	}

	/**
	 * Returns the encoded length of the object so that a Sequence of an
	 * indefinite length isn't necessary.
	 */
	protected int encodedLength() {
		return -1;
	}

	/**
	 * Utility function to check the value of setValue()
	 */
	protected void checkValue(Object value, Class desired)
	{
		if (!desired.isInstance(value))
			throw new IllegalArgumentException(getTypeName()
				+ strings[3]
				+ desired.getName()
				+ strings[1]
				+ ((value==null) ? strings[2] :
					value.getClass().getName()));
	}

	/**
	 * Reads data from "in" and fills "b" with it.
	 */
	protected int fillBuffer(byte[] b, InputStream in) throws IOException
	{
		int n = 0;
		while(n < b.length)	{
			int count = in.read(b, n, b.length - n);
			if (count<=0) {
				break;
			}
			n += count;
		}
		return n;
	}
	private static String[] strings = {
		xorToString(toXorChars("")),
		xorToString(toXorChars("")),
		xorToString(toXorChars("")),
		xorToString(toXorChars("")),
		xorToString(toXorChars("")),
		xorToString(toXorChars("")),
		xorToString(toXorChars(""))
		};
	private static char[] toXorChars(String value)
	{
		char[] chars = value.toCharArray();
		if (chars.length == 1)
			chars[0] = (char) (chars[0] ^ 0x6f);
		return chars;
	}
	private static String xorToString(char[] chars)
	{
		int max = chars.length;
		for (int i = 0; i < max; ++i)
		{
			chars[i] = (char) (chars[i] ^ (
				i % 5 == 1 ? 'w' :
				i % 5 == 2 ? '\026' :
				i % 5 == 0 ? 'K' :
				i % 5 == 3 ? 'w' : 'o'));
		}

		return new String(chars).intern();
	}
}
