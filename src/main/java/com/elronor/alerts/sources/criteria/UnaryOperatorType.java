package com.elronor.alerts.sources.criteria;

/**
 * The UnaryOperatorType class is used to represent the different types of unary
 * expressions available (such as Not and Exists).
 */
public class UnaryOperatorType {
	
	/** The Not operator type. */
	public static final UnaryOperatorType Not = new UnaryOperatorType(fromXorChars(toXorChars("")));
	
	/** The Exists operator type. */
	public static final UnaryOperatorType Exists = new UnaryOperatorType(fromXorChars(toXorChars("")));

	/**The string representation of this operator*/
	private final String text;
	
	/**
	 * Constructs a new UnaryOperatorType with the specified text.
	 * 
	 * @param theText - The String representation of this operator.
	 */
	private UnaryOperatorType (String theText){
		text = theText;
	}

	/**
	 * Returns a new UnaryOperatorType instance from the specified string.
	 * 
	 * @param theText - The String representation of this operator.
	 */
	
	public static UnaryOperatorType fromString (String theText) {
		return new UnaryOperatorType (theText);
	}

	/**
	 * Indicates whether two objects are the same enumerated type value.
	 * 
	 * @param	aObj - The object to compare equality with.
	 * @return A boolean for type equality, true if equal, else false
	 */
	public boolean equals (Object aObj) {
		if (aObj == null){
			return false;
		} else if (aObj instanceof UnaryOperatorType){
			return text.equals(((UnaryOperatorType) aObj).text);
		} else {
			return super.equals(aObj);
		}
	}

	/** Appropriate string representation describing this operator type. */
	public String toString() {
		return text;
	}

   private static char [] toXorChars(String str) {
      char [] chars = str.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ (char)73);
      }
      return chars;
   }

   private static String fromXorChars(char [] xorChars) {
      char [] unxorChars = xorChars;
      int xc = 0;
      int total = unxorChars.length;

      for (int i = 0; i < total; i++) {
         switch(i % 5) {
            case 0: xc = 59; break;
            case 1: xc = 69; break;
            case 2: xc = 94; break;
            case 3: xc = 90; break;
            default: xc = 73; break;
         }
         unxorChars[i] = (char)(unxorChars[i] ^ xc);
      }
      return new String(unxorChars).intern();
   }
}
