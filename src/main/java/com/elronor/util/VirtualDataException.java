package com.elronor.util;

/**
 * VirtualDataException -- runtime exception type used with
 * {@link VirtualData}.
 *
 * @see VirtualData
 * @see VirtualDataInputStream
 */
public class VirtualDataException extends RuntimeException
{
   /**
    * Creates an instance of VirtualDataException
    */
   public VirtualDataException()
   {
      super();
   }

   /**
    * Creates an instance of VirtualDataException based on a message
    * string describing the nature of the exception.
    * @param aMessage Description of the exceptional condition
    */
   public VirtualDataException(String aMessage)
   {
      super(aMessage);
   }

   /**
    * Creates an instance of VirtualDataException based on a message
    * string describing the nature of the exception and the cause or
    * causes of the exception.
    * @param aMessage Description of the exceptional condition
    * @param aCause Throwable still in early stages of propagation
    */
   public VirtualDataException(String aMessage, Throwable aCause)
   {
      super(aMessage, aCause);
   }

   /**
    * Creates an instance of VirtualDataException based on another
    * exception which represents the initial cause of this
    * exception.
    * @param aCause Throwable still in early stages of propagation
    */
   public VirtualDataException(Throwable aCause)
   {
      super(aCause);
   }

   static final long serialVersionUID = -3277494301646093855L;

   private static final org.apache.log4j.Logger logger =
      org.apache.log4j.Logger.getLogger(decodeString(stringToChars("")));


   private static char [] stringToChars(String aString)
   {
      char [] chars = aString.toCharArray();
      if (chars.length == 1)
         chars[0] ^= 0x4B;
      return chars;
   }
   // XOR char values with a repeating five-value key
   private static String decodeString(char [] aChars)
   {
      for (int i = 0, iMax = aChars.length; i < iMax; i++)
      {
         int key;
         switch (i % 5)
         {
            case 0:
               key = 107;
               break;
            case 1:
               key = 14;
               break;
            case 2:
               key = 110;
               break;
            case 3:
               key = 25;
               break;
            default:
               key = 75;
               break;
         }
         aChars[i] ^= key;
      }
      return new String(aChars).intern();
   }
}
