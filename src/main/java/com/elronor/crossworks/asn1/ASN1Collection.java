package com.elronor.crossworks.asn1;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * This is the superclass that represents collections of ASN1Object.
 * Each object in a collection is a component of the collection.
 * 
 * @see SEQUENCE
 * @see SET
 * @see ASN1Object
 */

public abstract class ASN1Collection extends ASN1Object
{
	// An array of ASN1Object here.

	protected ASN1Object[] _contentData;
	protected int _contentCount;

	private final static int INITIAL_CAPACITY = 5;

	private static String[] errorMessages = null;

	static
	{
		errorMessages = new String[]
		{
			// 0
			xorToString(toXorChars("")),

			// 1
			xorToString(toXorChars("")),

			// 2
			xorToString(toXorChars("")),

			// 3
			xorToString(toXorChars("")),
		};
	}

	/**
	 * Replace the components of the collection with those of the passed in array.
	 * The value is checked with checkValue against class ASN1Object[].
	 */

	public void setValue(Object collection)
	{
		checkValue(collection, (new ASN1Object[0]).getClass());
		ASN1Object[] components = (ASN1Object[])collection;
		_contentData = Arrays.copyOf(components, Math.max(components.length, INITIAL_CAPACITY));
		_contentCount = components.length;
	}

	/**
	 * Remove the first component that is equal to the given object.
	 * 
	 * @param object
	 *            The component to remove
	 */

	public synchronized void removeComponent(ASN1Object object)
	{
		for (int i = 0;i < _contentCount;i++)
		{
			if (object.equals(_contentData[i]))
			{
				removeComponent(i);
				return;
			}
		}
	}

	/**
	 * Remove a component at a given offset in the collection.
	 * 
	 * @param offset
	 *            Offset of component to remove, 0 is first
	 */

	public synchronized void removeComponent(int offset)
	{
		if (offset >= _contentCount)
			throw new ArrayIndexOutOfBoundsException(offset);

		_contentData[offset] = null;

		if(_contentCount - offset - 1 > 0)
		{
			System.arraycopy(_contentData, offset + 1, _contentData, offset, 
				_contentCount - offset - 1);
		}

		_contentData[--_contentCount] = null;
	}

	/**
	 * Get a component at a given offset in the collection.
	 * 
	 * @param offset
	 *            Offset of component to get, 0 is first
	 *            
	 * @throws ArrayIndexOutOfBoundsException
	 *             If the index is to an index outside of the collection.
	 */

	public ASN1Object getComponentAt(int offset)
		throws ArrayIndexOutOfBoundsException
	{
		if (offset >= _contentCount)
			throw new ArrayIndexOutOfBoundsException(offset);

		return _contentData[offset];
	}

	/**
	 * Set a component at a given offset in the collection.
	 * 
	 * @param offset
	 *            Offset of component to set, 0 is first
	 *            
	 * @throws ArrayIndexOutOfBoundsException
	 *             If the index is to an index outside of the collection.
	 */

	public void setComponent(int offset, ASN1Object component)
		throws ArrayIndexOutOfBoundsException
	{
		if (offset >= _contentCount)
			throw new ArrayIndexOutOfBoundsException(offset);

		_contentData[offset] = component;
	}

	/**
	 * Get the number of components in the collection.
	 * 
	 * @return the number of components of this object
	 */

	public int countComponents()
	{
		return _contentCount;
	}

	/**
	 * Decode the content of a collection from a
	 * DerDecodeInputStream.
	 * 
	 * @param tag
	 *            Identifier octet
	 * @param length
	 *            Length octet(s)
	 * @param in
	 *            Data source
	 * @exception CodingException
	 *                Out of spec or other encoding problem
	 * @exception IOException
	 *                IO problem
	 */

	protected void decode(int tag, int length, DerDecodeInputStream in)
	throws CodingException, IOException
	{
		int decoded = 0;
		int[] tl = new int[1];

		if (length < 0)
		{
			indefiniteLength  = true;
			// Using indefinite length form
			int b;
			while ((b = in.read()) != 0)
			{
				in.unread(b);
				addComponent(DerCoder.decodeObject(in, tl));
				decoded += tl[0];
			}

			if (in.read() != 0)
			{
				throw new CodingException(errorMessages[0]);
			}

			return;
		}

		while (decoded < length)
		{
			addComponent(DerCoder.decodeObject(in, tl));
			decoded += tl[0];
		}

		return;
	}

	/**
	 * Describe the collection object without its sub-objects.
	 * @return a string describing this object
	 */

	public String toString()
	{
		return toString(false);
	}

	/**
	 * Describe the collection object with the option to include sub-objects.
	 * 
	 * @return a string describing this object
	 */

	public String toString(boolean includeContent)
	{
		StringBuffer sb = new StringBuffer();

		sb.append(getTypeName()).append(errorMessages[2])
			.append(_contentCount).append(errorMessages[1]);

		if (includeContent)
		{
			for (int i = 0;i < _contentCount;i++)
			{
				if (_contentData[i] instanceof ASN1Collection)
				{
					sb.append(((ASN1Collection)_contentData[i])
						.toString(includeContent));
				}
				else
				{
					sb.append(_contentData[i].toString());
				}

				sb.append("\n");
			}
		}

		return sb.toString();
	}

	/**
	 * Compare two instances of this class for equality.
	 * 
	 * @param target
	 *            The data to be compared
	 * @return true, if equal, false otherwise
	 */

	public boolean equals(Object target)
	{
		// See if the places compared are the same object reference.
		
		if(this == target)
		{
			return(true);
		}
		
		// The class references of the two objects must match.
		
		if(!getClass().equals(target.getClass()))
		{
			return(false);
		}

		ASN1Collection collref = (ASN1Collection)target;

		if (_contentCount != collref._contentCount)
		{
			return false;
		}

		for (int i = 0;i < _contentCount;i++)
		{
			if (!_contentData[i].equals(collref._contentData[i]))
				return false;
		}

		return true;
	}

	/**
	 * Construct an empty collection.
	 */

	public ASN1Collection()
	{
		_contentData = new ASN1Object[INITIAL_CAPACITY];
		setConstructed(true);
	}

	/**
	 * Construct a collection from an array of ASN1Types.
	 * 
	 * @param asns
	 *            Array of ASN1Types
	 *            
	 * @throws CodingException
	 *             If a type in the array cannot be encoded to an ASN1Object
	 */

	public ASN1Collection(ASN1Type[] asns)
		throws CodingException
	{
		this();
		addComponents(asns);
	}

	/**
	 * Construct a collection from an array of ASN1Objects.
	 * 
	 * @param objects
	 *            Array of objects
	 *            
	 * @throws CodingException
	 */

	public ASN1Collection(ASN1Object[] objects)
		throws CodingException
	{
		this();
		addComponents(objects);
	}

	/**
	 * Construct a collection from a collection of ASN1Types or ASN1Objects.
	 * 
	 * @param objects
	 *            Collection of objects or ASN1Types
	 *            
	 * @throws CodingException
	 *             If any one of the objects in the collection is of an
	 *             unsupported type or cannot be encoded to an ASN1Object.
	 */

	public ASN1Collection(java.util.Collection objects)
		throws CodingException
	{
		this();
		addComponents(objects);
	}

	/**
	 * Create an empty collection and set the implicit flag.
	 * 
	 * @param isImplicit
	 */

	public ASN1Collection(boolean isImplicit)
	{
		this();
		setImplicitlyTagged(isImplicit);
	}

	/**
	 * Add an ASN1Object or an ASN1Type to this collection.
	 * 
	 * @param object
	 *            The object or ASN1Type to add
	 * 
	 * @exception CodingException
	 *                When the object cannot be encoded to an ASN1Object or is of
	 *                an unsupported type.
	 * @return
	 *            A reference to the ASN1Collection is returned so that addComponent
	 *            can be chained.
	 */

	public ASN1Collection addComponent(Object object)
		throws CodingException
	{
		if(object instanceof ASN1Object)
		{
			return(addComponent((ASN1Object)object));
		}
		
		if(object instanceof ASN1Type)
		{
			return(addComponent((ASN1Type)object));
		}
		
		// The object here is not of the supported type.
		
		throw(new CodingException(errorMessages[3] +
						   object.getClass().getName()));

	}

	/**
	 * Add an ASN1Object to this collection.
	 * 
	 * @param object
	 *            The object to add
	 * 
	 * @return
	 *            A reference to the ASN1Collection is returned so that addComponent
	 *            can be chained.
	 */

	public ASN1Collection addComponent(ASN1Object object)
	{
		return(addComponent(object, _contentCount));
	}
	
	/**
	 * Add an ASN1Object to this collection at the specified
	 * index.
	 * 
	 * @param object
	 *            The object to add
	 * 
	 * @return
	 *            A reference to the ASN1Collection is returned so that addComponent
	 *            can be chained.
	 */

	public synchronized ASN1Collection addComponent(ASN1Object object, int index)
	{
		if (_contentCount >= _contentData.length)
		{
			ASN1Object[] newData = new ASN1Object[_contentData.length * 2];
			System.arraycopy(_contentData, 0, newData, 0, _contentData.length);
			_contentData = newData;
		}
		
		if(index != _contentCount)
		{
			System.arraycopy(_contentData, index, _contentData, (index + 1), 
					(_contentCount - index));
		}

		_contentData[index] = object;
		_contentCount++;

		return(this);
	}

	/**
	 * Add an ASN1Type to this collection.
	 * 
	 * @param value
	 *            The object to add
	 * 
	 * @return
	 *            A reference to the ASN1Collection is returned so that addComponent
	 *            can be chained.
	 */

	public ASN1Collection addComponent(ASN1Type value) throws CodingException
	{
		return(addComponent(value.toASN1Object()));
	}

	/**
	 * Add an object to this collection. If the object is null, the argument is
	 * ignored and no exception is thrown.
	 * 
	 * @param object
	 *            The object to add
	 * 
	 * @exception CodingException
	 *                
	 * @return
	 *            A reference to the ASN1Collection is returned so that addComponent
	 *            can be chained.
	 */
	
	public ASN1Collection addComponentIfNotNull(ASN1Object object)
		throws CodingException
	{
		return(object != null ? addComponent(object) : this);
	}

	/**
	 * Add an ASN1Type to this collection. If it is null, the argument is
	 * ignored and no exception is thrown.
	 * 
	 * @param value
	 *            The object to add
	 * 
	 * @exception CodingException
	 *                When the parameter cannot be encoded to an ASN1Object
	 *                
	 * @return
	 *            A reference to the ASN1Collection is returned so that addComponent
	 *            can be chained.
	 */

	public ASN1Collection addComponentIfNotNull(ASN1Type value)
		throws CodingException
	{
		return(value != null ? addComponent(value) : this);
	}

	/**
	 * Add an array of ASN1Types to this collection.
	 * 
	 * @param asns
	 *            The array to add
	 * 
	 * @exception CodingException
	 *                When any one of the objects cannot be encoded to an
	 *                ASN1Object.
	 *                
	 * @return
	 *            A reference to the ASN1Collection is returned so that addComponent
	 *            can be chained.
	 */

	public ASN1Collection addComponents(ASN1Type[] asns) throws CodingException
	{
		if(asns != null)
		{
			for (int i = 0;i < asns.length;i++)
			{
				addComponent(asns[i]);
			}
		}
		
		return(this);
	}

	/**
	 * Add an array of objects to this collection.
	 * 
	 * @param objects
	 *            The array to add
	 *                
	 * @return
	 *            A reference to the ASN1Collection is returned so that addComponent
	 *            can be chained.
	 */

	public ASN1Collection addComponents(ASN1Object[] objects) throws CodingException
	{
		if(objects != null)
		{
			for (int i = 0;i < objects.length;i++)
			{
				addComponent(objects[i]);
			}
		}

		return(this);
	}

	/**
	 * Add a java.util.Collection of objects to this collection.
	 * 
	 * @param objects
	 *            The collection to add
	 * 
	 * @exception CodingException
	 *                When any one of the objects is of an unsupported type or
	 *                cannot be encoded to an ASN1Object.
	 *                
	 * @return
	 *            A reference to the ASN1Collection is returned so that addComponent
	 *            can be chained.
	 */

	public ASN1Collection addComponents(java.util.Collection objects) 
		throws CodingException
	{
		if(objects != null)
		{
			Iterator i = objects.iterator();

			while (i.hasNext())
			{
				addComponent(i.next());
			}
		}
		
		return(this);
	}

	/**
	 * Add a SEQUENCE to this collection.
	 * 
	 * @param asns
	 *            The array to add
	 * @return
	 *            A reference to the ASN1Collection is returned so that addComponent
	 *            can be chained.
	 */

	public ASN1Collection addSequence(ASN1Type[] asns) throws CodingException
	{
		return(addComponent(new SEQUENCE(asns)));
	}

	/**
	 * Add a SET to this collection.
	 * 
	 * @param asns
	 *            The array to add
	 * 
	 * @return
	 *            A reference to the ASN1Collection is returned so that addComponent
	 *            can be chained.
	 */

	public ASN1Collection addSet(ASN1Type[] asns) throws CodingException
	{
		return(addComponent(new SET(asns)));
	}

	/**
	 * Get the value of this object.
	 * 
	 * @return ASN1Object[] A copy of the component array
	 */

	public Object getValue()
	{
		ASN1Object[] clone = new ASN1Object[_contentCount];
		System.arraycopy(_contentData, 0, clone, 0, _contentCount);

		return clone;
	}

	/**
	 * Encode the collection content to an OutputStream.
	 * 
	 * @param out
	 *            Destination for encoded data
	 * 
	 * @exception IOException
	 *                IO problem
	 */

	protected void encode(OutputStream out) throws IOException
	{
		for (int i = 0;i < _contentCount;i++)
		{
			DerCoder.encode(_contentData[i], out);
		}
	}
	
	private static char[] toXorChars(String s)
	{
		char[] c = s.toCharArray();

		if(c.length == 1)
		{
			c[0] ^= 24;
		}

		return(c);
	}

	private static String xorToString(char[] c)
	{
		int i = 0;
		int charLength = c.length;

		// Simple XOR

		for(i = 0; i < charLength; i++)
		{
			switch(i % 5)
			{
				case 0:
					c[i] ^= 64;
					break;
				case 1:
					c[i] ^= 14;
					break;
				case 2:
					c[i] ^= 14;
					break;
				case 3:
					c[i] ^= 107;
					break;
				default:
					c[i] ^= 24;
					break;
			}
		}

		return(new String(c).intern());
	}
}
