/*
 * Defines the fixed set of operator tokens used to build query filters: comparisons, null checks,
 * string, collection and map matches, the AND/OR/NOT connectives, parentheses and wildcard
 * markers. Each one is a FilterConstant that wraps a string through the StringConstant superclass.
 * Most of these strings are built while the static fields initialise, by running a literal through
 * xorChars and then decodeXor; the rest are used as written. The protected constructor limits new
 * instances to this package and its subclasses.
 */
package com.elronor.persistence.query;

import com.elronor.util.StringConstant;

public class FilterConstant extends StringConstant
{
	  public static final FilterConstant OPERAND_EQUAL = new FilterConstant(decodeXor(xorChars("")));
	  public static final FilterConstant OPERAND_NOT_EQUAL = new FilterConstant(decodeXor(xorChars("")));
	  public static final FilterConstant OPERAND_GT = new FilterConstant("");
	  public static final FilterConstant OPERAND_GE = new FilterConstant(decodeXor(xorChars("")));
	  public static final FilterConstant OPERAND_LT = new FilterConstant("");
	  public static final FilterConstant OPERAND_LE = new FilterConstant(decodeXor(xorChars("")));
	  public static final FilterConstant OPERAND_IS_NULL = new FilterConstant(decodeXor(xorChars("")));
	  public static final FilterConstant OPERAND_IS_NOT_NULL = new FilterConstant(decodeXor(xorChars("")));
	  public static final FilterConstant STARTS_WITH = new FilterConstant(decodeXor(xorChars("")));
	  public static final FilterConstant ENDS_WITH = new FilterConstant(decodeXor(xorChars("")));
	  public static final FilterConstant CONTAINS = new FilterConstant(decodeXor(xorChars("")));
	  
	  public static final FilterConstant COLLECTION_CONTAINS = new FilterConstant(decodeXor(xorChars("")));
	  public static final FilterConstant COLLECTION_CONTAINS_VARIABLE = new FilterConstant(decodeXor(xorChars("")));
	  public static final FilterConstant MAP_CONTAINS_KEY = new FilterConstant(decodeXor(xorChars("")));
	  public static final FilterConstant MAP_CONTAINS_VALUE = new FilterConstant(decodeXor(xorChars("")));
	  
	  public static final FilterConstant AND = new FilterConstant(decodeXor(xorChars("")));
	  public static final FilterConstant OR = new FilterConstant(decodeXor(xorChars("")));
	  public static final FilterConstant NOT = new FilterConstant(decodeXor(xorChars("")));
	  public static final FilterConstant LEFT_PAREN = new FilterConstant("");
	  public static final FilterConstant RIGHT_PAREN = new FilterConstant("");
	  
	  public static final FilterConstant WILDCARD_MATCH = new FilterConstant(decodeXor(xorChars("")));
	  public static final FilterConstant WILDCARD_MATCH_END = new FilterConstant(decodeXor(xorChars("")));
	  static final long serialVersionUID = 6709506270840113723L;
	  
	  protected FilterConstant(String value)
	  {
	    super(value);
	  }
	  
	  // Decodes an obfuscated string constant (first step).
	  private static char[] xorChars(String s)
	  {
	    char[] chars = s.toCharArray();
	    // Only a one-character input is changed here, by XOR with 0x31. That character then gets a
	    // second XOR with key 116 in decodeXor, because it sits at index 0. Longer or empty input
	    // passes through unchanged.
	    if (chars.length == 1) {
	      chars[0] = ((char)(chars[0] ^ 0x31));
	    }
	    return chars;
	  }
	  
	  // Decodes an obfuscated string constant (second step).
	  private static String decodeXor(char[] xor)
	  {
	    int len = xor.length;
	    for (int i = 0; i < len; i++)
	    {
	      int key = 0;
	      // The key cycles through five values by position: index 0 uses 116, 1 uses 3, 2 uses 2,
	      // 3 uses 89 and 4 uses 49, then the cycle repeats, so index 7 uses key 2. The array is
	      // changed in place.
	      switch (i % 5)
	      {
	      case 0: 
	        key = 116;
	        break;
	      case 1: 
	        key = 3;
	        break;
	      case 2: 
	        key = 2;
	        break;
	      case 3: 
	        key = 89;
	        break;
	      default: 
	        key = 49;
	      }
	      xor[i] = ((char)(xor[i] ^ key));
	    }
	    // Interning makes equal results share one String instance.
	    return new String(xor).intern();
	  }
}
