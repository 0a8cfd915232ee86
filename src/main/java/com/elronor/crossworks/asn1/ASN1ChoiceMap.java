package com.elronor.crossworks.asn1;

import java.util.ArrayList;

/**
 * <p>A mapping of types to context-specific tags.  This class is used when an
 * ASN.1 structure has one or more sub-types that can be encoded as one of
 * many types.</p>
 * 
 * <p>The tag number of each type is its index in the map.  A tag number of 0
 * refers to the type that was added by the first call to
 * {@link #addContextSpecific}, a tag number of 1 to the second type that was
 * added, and so on.  An untagged value of the default class is encoded
 * without a context-specific wrapper.</p>
 */

public class ASN1ChoiceMap
{
	// The MapElement entries, indexed by tag number.
	protected ArrayList contextSpecificMap = new ArrayList();
	
	protected Class defaultClass;
	
	private static String[] errorMessages = null;
	
	/**
	 * Construct an empty ASN1ChoiceMap.  Elements can be added using
	 * {@link #addContextSpecific(Class)}.  The default class can be
	 * set using {@link #setDefaultClass(Class)}.
	 */
	
	public ASN1ChoiceMap()
	{
		// DO NOTHING.
	}
	
	/**
	 * Construct an ASN1ChoiceMap using the Class objects passed in the
	 * array.  Elements are indexed by their array index and are not
	 * implicitly tagged.
	 * 
	 *  @param defaultClass
	 *            The default class.
	 *            
	 *  @param classes
	 *            The list of classes to add to the context specific list.
	 */
	
	public ASN1ChoiceMap(Class defaultClass, Class[] classes)
	{
		this(defaultClass, classes, false);
	}
	
	/**
	 * Construct an ASN1ChoiceMap using the Class objects passed in the
	 * array.  Elements are indexed by their array index.
	 * 
	 *  @param defaultClass
	 *            The default class.
	 * 
	 *  @param classes
	 *            The list of classes to add to the context specific list.
	 * 
	 *  @param implicit
	 *            Indicates if the added classes will be implicitly tagged.
	 */
	
	public ASN1ChoiceMap(Class defaultClass, Class[] classes, boolean implicit)
	{
		this();
		
		// Set the default class.
		
		setDefaultClass(defaultClass);
		
		for(Class current : classes)
		{
			addContextSpecific(current, implicit);
		}
	}

	/**
	 * Decode a ASN1Object.  If the ASN1Object is context
	 * specific, then {@link #decodeContextSpecific(ASN1Object)} is
	 * called.  Otherwise, the ASN1Object is decoded as the default
	 * value.
	 * 
	 * @throws CodingException
	 */
	
	public ASN1ChoiceValue decode(ASN1Object o) throws CodingException
	{
		ASN1ChoiceValue value = null;
		
		if(o.isA(ASN.ContextSpecific) == true)
		{
			// Decode the object further.
			value = decodeContextSpecific(o);
		}
		else
		{
			value = decodeDefault(o);
		}
		
		// Return the decoded object.
		return(value);
	}
	
	/**
	 * Decode a ContextSpecific object by creating an instance of the
	 * class that its tag number indexes in the map and letting the new
	 * value decode the object.
	 * 
	 * @throws CodingException
	 *             If the tag is not in the map or the class cannot be
	 *             instantiated.
	 * 
	 * @see #getChoiceClass(int)
	 * @see #getTag(Object)
	 */
	
	protected ASN1ChoiceValue decodeContextSpecific(ASN1Object o) throws CodingException
	{
		ASN1ChoiceValue value = null;
		Class c = null;
		
		try
		{
			int tag = o.getTag();
			c = getChoiceClass(tag);
			value  = new ASN1ChoiceValue(tag, 
										 c.newInstance());
			
			// Tell the new value object to decode the object and
			// store the value.
			value.decode(o, isImplicit(tag));
		}
		catch(IllegalAccessException iae)
		{
			throwInstantiationCodingException(c);
		}
		catch(InstantiationException ie)
		{
			throwInstantiationCodingException(c);
		}

		// Return the decoded object.
		return(value);
	}
	
	/**
	 * Decode an object as the default value, using an instance of the
	 * default class.
	 * 
	 * @throws CodingException
	 *             If no default class is set or it cannot be instantiated.
	 */
	
	protected ASN1ChoiceValue decodeDefault(ASN1Object o) throws CodingException
	{
		// Decode the object using the default class.
		ASN1ChoiceValue value = null;
		
		try
		{
			if(this.defaultClass == null)
			{
				throw(new CodingException(errorMessages[1]));
			}
			
			// Create an instance of the default class and decode it.
			value = new ASN1ChoiceValue(defaultClass.newInstance());
			value.decode(o);
		}
		catch(InstantiationException ie)
		{
			throwInstantiationCodingException(defaultClass);
		}
		catch(IllegalAccessException iae)
		{
			throwInstantiationCodingException(defaultClass);
		}
		
		return(value);
	}
	
	/**
	 * Encode the given value based on the contents of the ChoiceValue that is
	 * passed in.  A value with the default tag, or an untagged value of the
	 * default class, is encoded plainly; any other value is wrapped in a
	 * ContextSpecific with its tag.
	 * 
	 * @throws CodingException
	 *             If the value does not match the class of its tag or its
	 *             class is not in the map.
	 */
	
	public ASN1Object encode(ASN1ChoiceValue o) throws CodingException
	{
		ASN1Object aso = null;
		
		// Check the class type of the ChoiceValue passed in against the
		// requested tag type or the default class type.  Get the tag for
		// the class value.  The tag is either the index in the map of the
		// class or can be explicitly set in the ASN1ChoiceValue.
		
		// Get the class and check with default class.  If the class is the default class,
		// then set the tag value to be -1.  If it is not, get the map index for the class.
		
		Class clazz = o.getValue().getClass();
		int tag = 0;
		
		if(o.isTagged() == true)
		{
			// Get the choice class referenced by the tag passed in to the value.
			Class choiceClass = null;
			if(o.isDefault() == true)
			{
				choiceClass = this.defaultClass;
			}
			else
			{
				choiceClass = getChoiceClass(o.getTag());
			}
			
			if(choiceClass.isAssignableFrom(clazz) == true)
			{
				// The objects match, assign the tag to the tag in the object.
				tag = o.getTag();
			}
			else
			{
				// Throw a coding exception.
				throw(new CodingException(errorMessages[4] +
						                  choiceClass.getName() +
						                  errorMessages[3] +
						                  clazz.getName()));
			}
		}
		else
		{
			if(this.defaultClass == clazz)
			{
				tag = -1;
			}
			else
			{
				// Get the tag for the class.
				tag = getTag(o.getValue());
			}
		}
			
		// Now that the tag has been determined, encode the object using that tag.
		// If the tag is -1 (the default) encode it plainly.  Other wise, create a
		// ContextSpecific and return it.
		
		if(tag == -1)
		{
			aso = o.toASN1Object();
		}
		else
		{
			ContextSpecific context = new ContextSpecific(tag, 
					                                      o.toASN1Object(),
					                                      isImplicit(tag));
			aso = context;
		}
		
		// Return the ASN1Object reference.
		return(aso);
	}
	
	/**
	 * Return the implied class from the index tag value.  If the value
	 * is out of bounds of the internal array list, then a coding exception
	 * is thrown.
	 */
	
	protected Class getChoiceClass(int tag) throws CodingException
	{
		Class clazz = null;
		
		try
		{
			clazz = ((MapElement)this.contextSpecificMap.get(tag)).elementClass;
		}
		catch(IndexOutOfBoundsException ioobe)
		{
			throw(new CodingException(errorMessages[2] +
									  tag)); // tag is out of bounds
		}
		
		return(clazz);
	}
	
	/**
	 * Indicates if the requested tag should be implicitly tagged.
	 */
	
	protected boolean isImplicit(int tag) throws CodingException
	{
		boolean isImplicit = false;
		
		try
		{
			isImplicit = ((MapElement)this.contextSpecificMap.get(tag)).implicit;
		}
		catch(IndexOutOfBoundsException ioobe)
		{
			throw(new CodingException(errorMessages[2] +
									  tag)); // tag is out of bounds
		}
		
		return(isImplicit);
	}
	
	/**
	 * Return the tag for the object passed in.  If the tag cannot be found, a
	 * coding exception is thrown.
	 */
	
	protected int getTag(Object o) throws CodingException
	{
		// Find the first map entry whose class is the class of the object.
		int tag = -1;
		
		int count = this.contextSpecificMap.size();
		
		for(int i = 0; i < count; i++)
		{
			Class mapClass = ((MapElement)this.contextSpecificMap.get(i)).elementClass;
			
			if(mapClass.equals(o.getClass()))
			{
				tag = i;
				break;
			}
		}
		
		// If the tag wasn't found, throw an exception
		// that indicates that the tag wasn't found.
		if(tag == -1)
		{
			throw(new CodingException(errorMessages[0] +
									  o.getClass()));
		}
			
		// Return the tag value.
		return(tag);
	}
	
	protected void throwInstantiationCodingException(Class c) throws CodingException
	{
		throw(new CodingException(errorMessages[5] +
								  c));
	}
	
	// Method to add an element on to the end of the map.
	
	/**
	 * Adds a class to the end of the map.  Its tag number is its index
	 * in the map.  The entry is not implicitly tagged.
	 * 
	 * @return
	 *            A reference to the map is returned to allow methods to
	 *            be chained.
	 */
	
	public ASN1ChoiceMap addContextSpecific(Class clazz)
	{
		// Create the map element and add it to the array list.
		MapElement me = new MapElement(clazz);
		this.contextSpecificMap.add(me);
		
		// Return a reference to this object.
		return(this);
	}
	
	/**
	 * Adds a class to the end of the map.  Its tag number is its index
	 * in the map.
	 * 
	 * @param implicit
	 *            Whether to implicitly tag the new entry.
	 * @return
	 *            A reference to the map is returned to allow methods to
	 *            be chained.
	 */
	
	public ASN1ChoiceMap addContextSpecific(Class clazz, boolean implicit)
	{
		// Create the map element and add it to the array list.
		MapElement me = new MapElement(clazz, implicit);
		this.contextSpecificMap.add(me);
		
		// Return a reference to this object.
		return(this);
	}
	
	/**
	 * Set the default class for the ASN1ChoiceMap.
	 */
	
	public void setDefaultClass(Class c)
	{
		this.defaultClass = c;
	}
	
	/**
	 * A simple data structure for storing a class element and the implicit
	 * property.
	 */
	
	protected static class MapElement
	{
		// The implicit property.
		protected boolean implicit;
		
		// The element class.
		protected Class elementClass;
		
		/**
		 * Basic map element that contains the class and whether the 
		 * tag is implicitly defined in the map.
		 * 
		 * @param c
		 *            The element class.
		 *            
		 * @param implicit
		 *            Whether the element is to be implicitly tagged.
		 */
		
		public MapElement(Class c, boolean implicit)
		{
			this.implicit = implicit;
			this.elementClass = c;
		}
		
		/**
		 * Basic map element that contains a class that is not
		 * implicitly tagged.
		 * 
		 * @param c
		 *            The element class.
		 */
		
		public MapElement(Class c)
		{
			this(c, false);
		}
	}
	static
	{
		errorMessages = new String[]
		{
			// 0
			decryptToString(stringToChars("")),
			
			// 1
			decryptToString(stringToChars("")),
			
			// 2
			decryptToString(stringToChars("")),
			
			// 3
			decryptToString(stringToChars("")),
			
			// 4
			decryptToString(stringToChars("")),
			
			// 5
			decryptToString(stringToChars("")),
		};
	}
	
	private static char[] stringToChars(String s)
	{
		char[] c = s.toCharArray();
		
		if(c.length == 1)
		{
			c[0] ^= 31;
		}
	
		return(c);
	}
	
	private static String decryptToString(char[] c)
	{
		int i = 0;
		int charLength = c.length;
		
		char[] xorBytes = {95, 0x04, 77, 7, 31};
	
		// Simple XOR
	
		for(i = 0; i < charLength; i++)
		{
			c[i] ^= xorBytes[i % 5];
		}
		
		return(new String(c).intern());
	}

}
