package com.elronor.crossworks.asn1;

/**
 * An ASN.1 Attribute: a type ObjectID and a SET of values.
 */
public class Attribute
	implements ASN1Type
{
	/**
	 * The is the ObjectID that represents the 'type' field of this attribute
	 */
	private ObjectID type;

	/**
	 * This is the value of the Attribute. It does not have to contain
	 * only one element. However, it is expected that every element in
	 * this array will be of the same class
	 */
	private SET values;

	/**
	 * Reference back to the ASN1 structure that was used to decode this
	 * object if it was decoded from a raw ASN1 object.
	 */
	private ASN1	asn1;

	/**
	 * Separator for toString() method
	 */
	private static String separator = xorToString(toXorChars(""));

	/**
	 * Creates an empty Attribute.
	 */
	protected Attribute()
	{
		//do nothing
	}

	/**
	 * Creates an attribute with the given type and set of objects
	 */
	public Attribute(ObjectID iD, ASN1Object objs[])
	{
		try	{
			this.type = iD;
			this.values = new SET(objs);
		} catch (CodingException e) {
			// the values are left unset
		}
	}

	/**
	 * Creates an attribute with the given type and set of objects
	 */
	public Attribute(ObjectID iD, ASN1Type objs[])
	{
		try	{
			this.type = iD;
			this.values = new SET(objs);
		} catch (CodingException e) {
			// the values are left unset
		}
	}

	/**
	 * Creates an Attribute decoded from the passed in ASN1Object
	 *
	 * @throws com.elronor.crossworks.asn1.CodingException
	 */
	public Attribute(ASN1Object object) throws CodingException
	{
		decode(object);
	}

	/**
	 * Decodes the next element from the passed in ASN1Object
	 *
	 * @param object object to compute from
	 * @exception CodingException on internal programming errors
	 */
	public void decode(ASN1Object object) throws CodingException
	{
		asn1 = new ASN1(object);

		type = (ObjectID)asn1.getComponentAt(0);
		values = (SET)asn1.getComponentAt(1);
	}

	/**
	 * Encodes the internal object as an ASN object and returns it
	 */
	public ASN1Object toASN1Object() throws CodingException
	{
		if (asn1!=null)
			return asn1.toASN1Object();
		else	{
			SEQUENCE seq = new SEQUENCE();
			seq.addComponent(type);
			seq.addComponent(values);
			return	seq;
		}
	}

	/**
	 * Returns the type of this Attribute
	 */
	public ObjectID getType()
	{
		return type;
	}

	/**
	 * Returns the values of this Attribute.
	 */
	public ASN1Object[] getValue()
	{
		return (ASN1Object[]) values.getValue();	
	}

	/**
	 * Returns true if the "type" Oid passed in actually represents
	 * this Attribute's type
	 */
	public boolean isType(ObjectID iD)
	{
		return type.equals(iD);
	}

	/**
	 * Returns true if the parameter is another Attribute with the
	 * same type and value as this one.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof Attribute))
		{
			return false;
		}
		Attribute a = (Attribute) o;
		if (!type.equals(a.type))
		{
			return false;
		}
		if (!values.equals(a.values))
		{
			return false;
		}
		return true;
	}

	/**
	 * Returns a String representation of this Attribute
	 */
	@Override
	public String toString()
	{
		StringBuffer buffer = new StringBuffer(type.getName());
		buffer.append(separator);

		ASN1Object[] values = getValue();
		for (int i = 0; i < values.length; i++)
		{
			buffer.append(values[i].toString());
		}
		buffer.append("\n");
		return buffer.toString();
	}
	private static char[] toXorChars(String value)
	{
		char[] chars = value.toCharArray();
		if (chars.length == 1)
			chars[0] = (char) (chars[0] ^ 0x45);
		return chars;
	}
	private static String xorToString(char[] chars)
	{
		int max = chars.length;
		for (int i = 0; i < max; ++i)
		{
			chars[i] = (char) (chars[i] ^ (
				i % 5 == 1 ? '&' :
				i % 5 == 2 ? '`' :
				i % 5 == 0 ? 'L' :
				i % 5 == 3 ? 'c' : 'E'));
		}

		return new String(chars).intern();
	}
}
