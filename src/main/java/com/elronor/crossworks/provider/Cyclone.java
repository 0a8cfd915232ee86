/*
 * Defines a java.security Provider whose constructor registers a fixed set of property entries.
 * Every key and value comes from the strings table, which the static initializer fills at class
 * load along with the provider name and info text. Because that block runs before any instance
 * exists, the constructor can pass name, version and info straight to super. All 35 table entries
 * are used: 19 serve as keys and 16 as values, and some values are shared by more than one key.
 */
package com.elronor.crossworks.provider;

import java.security.Provider;

/**
 * Security provider that registers the service implementations set up
 * in its constructor.
 *
 * To use these services, register this provider either programmatically
 * using java.security.Security using the method addProvider or statically
 * using the java.security file.
 */

public final class Cyclone extends Provider
{
   /**
    * Declared final without an initializer, so it must be assigned exactly once in the static
    * block, together with info.
    */
   private static final String providerName;
   private static final double version = 4.0;
   private static final String info;
   
   /**
    * Sized to match indexes 0 through 34 filled below.
    */
   private static String[] strings = new String[35];

   static {
      providerName = decrypt(toChars(""));
      info = decrypt(toChars(""));
      strings[0] = decrypt(toChars(""));
      strings[1] = decrypt(toChars(""));
      strings[2] = decrypt(toChars(""));
      strings[3] = decrypt(toChars(""));
      strings[4] = decrypt(toChars(""));
      strings[5] = decrypt(toChars(""));
      strings[6] = decrypt(toChars(""));
      strings[7] = decrypt(toChars(""));
      strings[8] = decrypt(toChars(""));
      strings[9] = decrypt(toChars(""));
      strings[10] = decrypt(toChars(""));
      strings[11] = decrypt(toChars(""));
      strings[12] = decrypt(toChars(""));
      strings[13] = decrypt(toChars(""));
      strings[14] = decrypt(toChars(""));
      strings[15] = decrypt(toChars(""));
      strings[16] = decrypt(toChars(""));
      strings[17] = decrypt(toChars(""));
      strings[18] = decrypt(toChars(""));
      strings[19] = decrypt(toChars(""));
      strings[20] = decrypt(toChars(""));
      strings[21] = decrypt(toChars(""));
      strings[22] = decrypt(toChars(""));
      strings[23] = decrypt(toChars(""));
      strings[24] = decrypt(toChars(""));
      strings[25] = decrypt(toChars(""));
      strings[26] = decrypt(toChars(""));
      strings[27] = decrypt(toChars(""));
      strings[28] = decrypt(toChars(""));
      strings[29] = decrypt(toChars(""));
      strings[30] = decrypt(toChars(""));
      strings[31] = decrypt(toChars(""));
      strings[32] = decrypt(toChars(""));
      strings[33] = decrypt(toChars(""));
      strings[34] = decrypt(toChars(""));
   }

   /**
    * Fixed because Provider is serializable through its Properties superclass.
    */
   static final long serialVersionUID = 8269751574254802337L;

	public Cyclone ()
	{
	   // The static initializer has already set providerName and info, which allows them to be
	   // used in this first statement.
	   super (providerName, version, info);
   	
	   // Each put adds one mapping, with the first argument as the property key and the second as
	   // its value.
	   put (strings[29], strings[28]);
   	
	   put (strings[18], strings[16]);
	   put (strings[14], strings[10]);

	   put (strings[33], strings[19]);

	   put (strings[21], strings[6]);
	   put(strings[22], strings[31]);
   	
	   put (strings[13], strings[4]);
	   put (strings[20], strings[17]);
   	
	   // strings[23] is the value here, and strings[15] is shared by the next two keys.
	   put (strings[1],  strings[23]);
	   put (strings[27], strings[15]);
	   put (strings[8],  strings[15]);
   	
	   put(strings[32], strings[26]);

	   put (strings[2],  strings[3]);

	   // strings[9] is the value for both of the next two keys, and strings[24] for the two after
	   // them.
	   put (strings[11], strings[12]);
	   put (strings[30], strings[9]);
	   put (strings[25], strings[9]);
	   put (strings[34], strings[24]);
	   put (strings[5], strings[24]);
	   put (strings[7], strings[0]);	
	}

	   /**
	    * A one-character input is XORed with 111; others are returned unchanged.
	    */
	   private static char[] toChars (String x)
	   {
	      char[] b = x.toCharArray ();

	      if (b.length == 1)
	         b[0] ^= 111;

	      return b;
	   }

	   /**
	    * XORs each character with a five-step repeating key, then interns the string so repeated
	    * texts share one instance.
	    */
	   private static String decrypt (char[] x)
	   {
	      for (int i = 0, len = x.length; i < len; i++)
	      {
	         switch (i % 5)
	         {
	            case 0:
	               x[i] ^= 42;
	               break;
	            case 1:
	               x[i] ^= 22;
	               break;
	            case 2:
	               x[i] ^= 39;
	               break;
	            case 3:
	               x[i] ^= 34;
	               break;
	            default:
	               x[i] ^= 111;
	               break;
	         }
	      }

	      return new String (x).intern ();
	   }
}
