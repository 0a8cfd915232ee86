package com.elronor.crossworks.dnparser;

public class ParseException extends Exception {
   private static final long serialVersionUID = 1L;
   public Token currentToken;
   public int[][] expectedTokenSequences;
   public String[] tokenImage;
   protected String eol;
   private static String[] strings;

   public ParseException(Token currentToken, int[][] expectedTokenSequences, String[] tokenImage) {
      super(buildMessage(currentToken, expectedTokenSequences, tokenImage));
      this.eol = System.getProperties().getProperty(strings[0], "\n");
      this.currentToken = currentToken;
      this.expectedTokenSequences = expectedTokenSequences;
      this.tokenImage = tokenImage;
   }

   public ParseException() {
      this.eol = System.getProperties().getProperty(strings[0], "\n");
   }

   public ParseException(String message) {
      super(message);
      this.eol = System.getProperties().getProperty(strings[0], "\n");
   }

   private static String buildMessage(Token token, int[][] sequences, String[] images) {
      String lineSeparator = System.getProperties().getProperty(strings[0], "\n");
      StringBuffer expected = new StringBuffer();
      int maxSize = 0;

      for(int i = 0; i < sequences.length; ++i) {
         if(maxSize < sequences[i].length) {
            maxSize = sequences[i].length;
         }

         for(int j = 0; j < sequences[i].length; ++j) {
            expected.append(images[sequences[i][j]]).append(' ');
         }

         if(sequences[i][sequences[i].length - 1] != 0) {
            expected.append(strings[5]);
         }

         expected.append(lineSeparator).append(strings[7]);
      }

      String message = strings[3];
      Token next = token.next;

      for(int i = 0; i < maxSize; ++i) {
         if(i != 0) {
            message = message + " ";
         }

         if(next.kind == 0) {
            message = message + images[0];
            break;
         }

         message = message + " " + images[next.kind];
         message = message + strings[1];
         message = message + escapeString(next.image);
         message = message + strings[1];
         next = next.next;
      }

      message = message + strings[4] + token.next.beginLine + strings[8] + token.next.beginColumn;
      message = message + "" + lineSeparator;
      if(sequences.length == 1) {
         message = message + strings[6] + lineSeparator + strings[7];
      } else {
         message = message + strings[2] + lineSeparator + strings[7];
      }

      message = message + expected.toString();
      return message;
   }

   static String escapeString(String value) {
      StringBuffer escaped = new StringBuffer();

      for(int i = 0; i < value.length(); ++i) {
         char ch;
         switch(value.charAt(i)) {
         case '\u0000':
            break;
         case '\b':
            escaped.append(strings[12]);
            break;
         case '\t':
            escaped.append(strings[17]);
            break;
         case '\n':
            escaped.append(strings[16]);
            break;
         case '\f':
            escaped.append(strings[14]);
            break;
         case '\r':
            escaped.append(strings[9]);
            break;
         case '\"':
            escaped.append(strings[10]);
            break;
         case '\'':
            escaped.append(strings[15]);
            break;
         case '\\':
            escaped.append(strings[11]);
            break;
         default:
            if((ch = value.charAt(i)) >= 32 && ch <= 126) {
               escaped.append(ch);
            } else {
               String hex = strings[18] + Integer.toString(ch, 16);
               escaped.append(strings[13] + hex.substring(hex.length() - 4, hex.length()));
            }
         }
      }

      return escaped.toString();
   }

   // First step of decoding the obfuscated string table
   private static char[] toChars(String value) {
      char[] chars;
      if((chars = value.toCharArray()).length == 1) {
         short key;
         switch(0) {
         case 0:
            key = 73;
            break;
         case 1:
            key = 107;
            break;
         case 2:
            key = 5;
            break;
         case 3:
            key = 98;
            break;
         default:
            key = 47;
         }

         chars[0] ^= key;
      }

      return chars;
   }

   // Second step of decoding: XOR each char with a key that cycles every five positions
   private static String decode(char[] chars) {
      int length = chars.length;

      for(int i = 0; length > i; ++i) {
         char c = chars[i];
         short key;
         switch(i % 5) {
         case 0:
            key = 47;
            break;
         case 1:
            key = 107;
            break;
         case 2:
            key = 5;
            break;
         case 3:
            key = 98;
            break;
         default:
            key = 73;
         }

         chars[i] = (char) (c ^ key);
      }

      return (new String(chars)).intern();
   }

   static {
      String[] values = new String[]{decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};
      strings = values;
   }
}
