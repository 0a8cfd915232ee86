package com.elronor.licensing;

/**
 * Holds information pertaining to the license for a particular feature.
 * 
 */
public class FeatureLicense {
    private static String strings[] = {
            FeatureLicense.xorDecode(FeatureLicense
                    .toXorChars("")),
            FeatureLicense
                    .xorDecode(FeatureLicense
                            .toXorChars("")),
            FeatureLicense
                    .xorDecode(FeatureLicense
                            .toXorChars("")),
            FeatureLicense
                    .xorDecode(FeatureLicense
                            .toXorChars("")),
            FeatureLicense
                    .xorDecode(FeatureLicense
                            .toXorChars("")) };

    private String name;
    private String value;
    private String description;

    /**
     * Constructor
     * 
     * @param name The name of the tag being licensed
     * @param value The value of the tag being licensed
     * @param description The textual description of the feature
     */
    public FeatureLicense(String name, String value, String description) {
        this(name, description);
        this.value = value;
    }


    /**
     * Constructor
     * 
     * @param name The name of the tag being licensed
     * @param description The textual description of the feature
     */
    public FeatureLicense(String name, String description) {
        this(name);
        this.description = description;
    }


    /**
     * Constructor
     * 
     * @param name The name of the tag being licensed
     */
    public FeatureLicense(String name) {
        super();

        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException(strings[0]);
        }

        this.name = name;
    }


    /**
     * Returns the tag name
     * 
     * @return the name of the tag
     */
    public String getName() {
        return this.name;
    }


    /**
     * Returns the description of the tag
     * 
     * @return Description of the tag
     */
    public String getDescription() {
        return description;
    }


    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append(strings[4]);
        sb.append(name);
        sb.append(strings[2]);
        sb.append((value != null && value.length() != 0) ? value : strings[3]);

        sb.append(strings[1]);
        sb.append(description);

        return sb.toString();
    }


    /**
     * The value of the tag
     * 
     * @return The value of the tag
     */
    public String getValue() {
        return value;
    }


    /**
     * The value of this item
     * 
     * @param value STRING
     */
    public void setValue(String value) {
        this.value = value;
    }

private static char[] toXorChars(String s) {
		
		char[] c = s.toCharArray();
		if(c.length == 1) {
			c[0] ^= 51;
		}
		return c;
	}

	private static String xorDecode(char[] c) {
	
		for(int i=0,l=c.length; i<l; i++) {
			c[i] ^= (i%5 == 0 ? 0x44 : i%5 == 1 ? 0x8 : i%5 == 2 ? 0x51 : i%5 == 3 ? 0x34 : 0x33); 
		}
		return new String(c).intern();
	}    
}
