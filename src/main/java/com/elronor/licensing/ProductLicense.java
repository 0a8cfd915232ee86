package com.elronor.licensing;

/**
 * The ProductLicense class represents a licensable feature defined by the
 * license and controls access to various capabilities within the product.
 */
public class ProductLicense
{
	private String name = null;

	private String value = null;

	private String description = null;

	private static String[] labels = {
	    decryptToString(stringToKeyChars("")),
	    decryptToString(stringToKeyChars("")),
	    decryptToString(stringToKeyChars("")),
	    decryptToString(stringToKeyChars("")),
	    decryptToString(stringToKeyChars(""))
	};


	/**
	 * Creates a new <code>ProductLicense</code> with the specified attributes.
	 *
	 * @param name A String that indicates the name of the licensable feature.
	 * @param value A String that indicates the value of the feature.
	 * @param description A String that indicates a description of the feature.
	 */
	public ProductLicense(String name, String value, String description)
	{
		this(name, description);
		this.value = value;
	}

	/**
	 * Creates a new <code>ProductLicense</code> with the specified attributes.
	 *
	 * @param name A String that indicates the name of the licensable feature.
	 * @param description A String that indicates a description of the feature.
	 *
	 * @throws IllegalArgumentException thrown if the name is
	 * not specified.
	 */
	public ProductLicense(String name, String description)
	{
		this(name);
		this.description = description;
	}

	/**
	 * Creates a new <code>ProductLicense</code> with the specified name.
	 *
	 * @param name A String that indicates the name of the licensable feature.
	 *
	 * @throws IllegalArgumentException thrown if the name is
	 * not specified.
	 */
	public ProductLicense(String name)
	{
		if (name == null || name.length() == 0) {
			throw new IllegalArgumentException(labels[4]);
		}

		this.name = name;
	}

	/**
	 * Returns the name of the product feature.
	 *
	 * @return A String that indicates the name of the licensed
	 * feature.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Returns the description for the product feature.
	 *
	 * @return A String that indicates the description of the
	 * licensed feature.
	 */
	public String getDescription()
	{
		return description;
	}

	@Override
	public String toString()
	{
		StringBuffer stringValue = new StringBuffer();
		stringValue.append(labels[3]).append(name);
		stringValue.append(labels[1]);
		stringValue.append(value != null && value.length() != 0
		    ? value
		    : labels[0]);
		stringValue.append(labels[2]).append(description);
		return stringValue.toString();
	}

	/**
	 * Returns the value of the feature.
	 *
	 * @return A String that indicates the value for the licensed
	 * feature.
	 */
	public String getValue()
	{
		return value;
	}

	/**
	 * Defines the value of the feature.
	 *
	 * @param value A String that indicates the value for the
	 * licensed feature.
	 */
	public void setValue(String value)
	{
		this.value=value;
	}

	/**
     * @param str A string.
     * @return The string's characters, with the first one masked when
     * the string is shorter than two characters.
     */
    private static char[] stringToKeyChars(String str)
    {
        char[] chars = str.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x54;
        }

        return chars;
    }

    /**
     * @param chars A cipher text char array.
     * @return The specified char array as a plain text String
     */
    private static String decryptToString(char[] chars)
    {
        char prime;
        for (int i = 0, n = chars.length; i < n; i++)
        {
            switch(i % 5)
            {
                case 0:
                    prime = 0x61;
                    break;
                case 1:
                    prime = 0x2D;
                    break;
                case 2:
                    prime = 0x3E;
                    break;
                case 3:
                    prime = 0x3F;
                    break;
                default:
                    prime = 0x54;
                    break;
            }

            chars[i] ^= prime;
        }

        return (new String(chars)).intern();
    }

}
