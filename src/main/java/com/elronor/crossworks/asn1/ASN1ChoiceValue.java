package com.elronor.crossworks.asn1;

/**
 * This class is used to support attributes who are defined
 * as "CHOICE" types.  It holds the chosen value, which must be an
 * ASN1Object or an ASN1Type, together with its tag.
 * 
 * @see ASN1ChoiceMap
 */

public class ASN1ChoiceValue
{
	// Indicates that the choice is a default choice.
	public static final int TAG_DEFAULT = -1;
		
	// The tag of the element.
	protected int tag;
	
	// The object that the choice value contains.  The value
	// must be an ASN1Object or an ASN1Type.
	protected Object value;
	
	protected boolean isTagged;
	
	private static String errorMessage = decryptToString(stringToChars(""));
	
    /**
     * Construct a ASN1ChoiceValue with the specified Object  
     * as the value and the default tag.
     * 
     * @param value
     *            An ASN1Object or an ASN1Type.
     * 
     * @see ASN1ChoiceMap#encode(ASN1ChoiceValue)
     */
    
    public ASN1ChoiceValue(Object value)
    {
    	this(TAG_DEFAULT, value);
    	
    	isTagged = false;
    }
    
    /**
     * Construct a ASN1ChoiceValue with the specified Object  
     * as the value and the specified tag to be encoded.  
     * 
     * @param choiceTag
     *            The tag of the value.
     * 
     * @param value
     *            An ASN1Object or an ASN1Type.
     * 
     * @see ASN1ChoiceMap#encode(ASN1ChoiceValue)
     */
    
    public ASN1ChoiceValue(int choiceTag, Object value)
    {
    	setTag(choiceTag);
    	setValue(value);
    	
    	isTagged = true;
    }
	
	/**
	 * Return the value contained in this ASN1ChoiceValue.
	 * 
	 * @return
	 *            The contained object.
	 */
	
	public Object getValue()
	{
		return(this.value);
	}
	
	/**
	 * Sets the object for this ChoiceValue.  The object
	 * must be either an ASN1Object or an ASN1Type.
	 * 
	 * @param o
	 *            The object to set.  The object must be either
	 *            an ASN1Object or an ASN1Type.
	 *            
	 * @throws IllegalArgumentException
	 *             If the object is not either an ASN1Object or an ASN1Type.
	 */
	
	public void setValue(Object o)
	{
		this.value = o;
		
		// Validate that the assigned value is either an ASN1Object or an ASN1Type.
		
		if((isASN1Object() == false) && (isASN1Type() == false))
		{
			throw(new IllegalArgumentException(errorMessage +
							                   this.value.getClass().getName()));
		}
	}
	
	/**
	 * Return the tag for the object.
	 */
	
	public int getTag()
	{
		return(this.tag);
	}
	
	/**
	 * Set the tag for the ChoiceValue.
	 * 
	 * @param tag
	 *            The tag indicating the class stored in the value.
	 */
	
	public void setTag(int tag)
	{
		this.tag = tag;
	}
	
	public boolean isASN1Object()
	{
		return(value instanceof ASN1Object);
	}
	
	public boolean isASN1Type()
	{
		return(value instanceof ASN1Type);
	}

	/**
	 * Return whether this value carries the default tag.
	 */
	
	public boolean isDefault()
	{
		return(this.tag == TAG_DEFAULT);
	}
	
	/**
	 * Return whether this value was constructed with an explicit tag.
	 */
	
	public boolean isTagged()
	{
		return(this.isTagged);
	}
	
	/**
	 * This method overrides the default {@link Object#equals(java.lang.Object)} method.
	 * It returns true only if the target is of the same class, has the same tag
	 * when this value is tagged, and holds an equal value.
	 */
	
	public boolean equals(Object target)
	{
		// The caller is comparing to see if the object is null
		
		if(target == null)
		{
			return(false);
		}
		
		// The caller is comparing this to see if the same object reference is used.
		
		if(this == target)
		{
			return(true);
		}
		
		// See if the places compared are of the same class.
		
		if(!getClass().equals(target.getClass()))
		{
			return(false);
		}
		
		// Return the ASN.1 compare.
	
		if(isTagged() == true)
		{
			if(this.tag != ((ASN1ChoiceValue)target).getTag())
			{
				return(false);
			}
		}
		
		return(value.equals(((ASN1ChoiceValue)target).getValue()));
	}
		
	public void decode(ASN1Object o) throws CodingException
	{
		decode(o, false);
	}
	
	public void decode(ASN1Object o, boolean implicit) throws CodingException
	{
		// An ASN1Type value decodes the object itself.
		
		if(isASN1Type())
		{
			if(isDefault() == true)
			{
				// The default value is not wrapped, so the type
				// decodes the object directly.
				
				((ASN1Type)value).decode(o);
			}
			else
			{
				// The type decodes the object contained in the
				// wrapping object.
				
				((ASN1Type)value).decode((ASN1Object)o.getValue());
			}
		}
		else if(implicit == true)
		{
			// The value contained in the ContextSpecific is read as the type
			// of the current value and takes its place.
					
			value = ((ContextSpecific)o).getValueAs(((ASN1Object)value).getAsnType());
		}
		else
		{
			value = o.getValue();
		}
	}
	
	/**
	 * Encode a new ASN1Object to the caller.  If the contained value
	 * is already an ASN1Object, that object is returned.  Otherwise the
	 * toASN1Object() method of the contained ASN1Type is called and its
	 * result is returned.
	 */
	
	public ASN1Object toASN1Object() throws CodingException
	{
		ASN1Object returnValue = null;
		
		if(isASN1Object() == true)
		{
			returnValue = (ASN1Object)this.value;
		}
		else
		{
			returnValue = ((ASN1Type)this.value).toASN1Object();
		}
		
		// Return the encoded object.
		
		return(returnValue);
	}
	
	private static char[] stringToChars(String s)
	{
		char[] c = s.toCharArray();
		
		if(c.length == 1)
		{
			c[0] ^= 0x57;
		}
	
		return(c);
	}
	
	private static String decryptToString(char[] c)
	{
		int i = 0;
		int charLength = c.length;
		
		char[] xorBytes = {0x26, 0x17, 0x06, 0x43, 0x57};
	
		// Simple XOR
	
		for(i = 0; i < charLength; i++)
		{
			c[i] ^= xorBytes[i % 5];
		}
		
		return(new String(c).intern());
	}

}
