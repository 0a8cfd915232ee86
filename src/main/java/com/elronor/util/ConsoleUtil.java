package com.elronor.util;

import com.dalrolia.util.StringUtil;
import org.apache.log4j.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 A menu displays a small set of menu choices to the console, and returns
 an integer representing a user's menu selection.
*/
public class ConsoleUtil
{
    private static final Logger log =
        Logger.getLogger(decodeString(toXorCharArray("")));

    private static String[] encodedStrings;

    static
    {
    encodedStrings = new String[]{ 
       decodeString(toXorCharArray("")),
       decodeString(toXorCharArray("")),
       decodeString(toXorCharArray("")),
       decodeString(toXorCharArray("")),
       decodeString(toXorCharArray("")),
       decodeString(toXorCharArray("")),
       decodeString(toXorCharArray("")),
       decodeString(toXorCharArray("")),
       decodeString(toXorCharArray("")),
       decodeString(toXorCharArray("")),
       decodeString(toXorCharArray("")),
       decodeString(toXorCharArray("")),
       decodeString(toXorCharArray("")),
       decodeString(toXorCharArray("")),
       decodeString(toXorCharArray("")),
       decodeString(toXorCharArray("")),
       decodeString(toXorCharArray("")),
       decodeString(toXorCharArray("")),
       decodeString(toXorCharArray("")),
       decodeString(toXorCharArray("")),
       decodeString(toXorCharArray("")),
       };
    }

    /**
     Print the menu choices to the console, and obtain a valid menu selection
     from the user.
     <p>
     @param  title    A title shown at the top of the menu.
     @param  prompt   A prompt requesting that the user make a menu selection.
     @param  options  An array of strings which contains text to display for
                      each of several different menu options.

     @return A menu selection.
    */
    public static int menu(String title, String prompt, String [] options)
    {
        if (log.isDebugEnabled())
        {
            log.debug(encodedStrings[18] + title);
            log.debug(encodedStrings[4] + prompt);
            log.debug(StringUtil.toString(options));
        }

        String input;
        int choice  = -1; 

        if (!StringUtil.isNullEmptyOrBlank(title))
        {
            writeln(StringUtil.center(title, 79, 
                ""));
        }

        while (true)
        {
            if (!StringUtil.isNullEmptyOrBlank(prompt))
            {
                writeln(encodedStrings[5] + 
                        prompt + encodedStrings[6]);
            }

            for (int i = 0; i < options.length; i++)
            {
                writeln(i + 1 + encodedStrings[20] + options[i]);
            }

            input = ConsoleUtil.readln();
 
            try
            {
                choice = Integer.parseInt(input);
                if (choice > 0 && choice <= options.length )
                {
                    break;
                }
            }
            catch (NumberFormatException ignored) { } // NOP

            ConsoleUtil.writeln(encodedStrings[19] + options.length);
        }
        return choice - 1;
    }

    /**
     Print the menu choices to the console, and obtain a valid menu selection
     from the user.

     @param  prompt  A prompt requesting that the user make a menu selection.
     @param  options An array of strings which contains text to display for
                     each of several different menu options.

     @return A menu selection.
    */
    public static int menu(String prompt, String [] options)
    {
       return menu(null, prompt, options);
    }

    /**
     Prompt user for data.

     @param  msg  Text to display.
     @return User's input.
    */

    public static String prompt(String msg) 
    {
        String prompt = StringUtil.isNullEmptyOrBlank(msg) 
            ? encodedStrings[5]
            : encodedStrings[5] + msg + encodedStrings[6];
        log.debug(encodedStrings[4] + prompt);
        ConsoleUtil.write(prompt);
        return ConsoleUtil.readln();
    }

    /**
     Prompt user for data, providing a default that will be entered if they
     do not enter anything.
     
     @param  msg     Text to display.
     @param  dflt    The default value to return.
     @return User's input or default value.
    */
    public static String prompt(String msg, String dflt) 
    {
        String input   = prompt(msg + encodedStrings[0] +
                                dflt + "");

        if ( StringUtil.isNullEmptyOrBlank(input) )
        {
            input = dflt;
        }
        return input;
    }


    /**
     Print the prompt at the end of the current line instead of 
     a new line.

     @param  msg  Text to display.
     @return User's input.
    */

    public static String prompt2(String msg) 
    {
        if (!StringUtil.isNullEmptyOrBlank(msg))
        {
            log.debug(encodedStrings[4] + msg);
            ConsoleUtil.writeln(msg);
        }
        ConsoleUtil.write(encodedStrings[5]);
        return ConsoleUtil.readln();
    }

    /**
     Print the prompt at the end of the current line instead of 
     a new line, and provide a default that will be entered if the
     user does not enter anything.

     @param  msg     Text to display.
     @param  dflt    A default value if user enters nothing.
     @return User's input.
    */
    public static String prompt2(String msg, String dflt) 
    {
        String input   = prompt2(msg + encodedStrings[0] +
                                dflt + "" );
        if ( StringUtil.isNullEmptyOrBlank(input) ) 
        {
            input = dflt;
        }
        return input;
    }

    //
    // Prompt for a boolean value from console, requiring a yes or no
    // answer. When any other response is entered, the user is asked to
    // respond again, until a yes or no answer is entered. This way, no
    // default is needed since true or false will be returned at the
    // user's discretion.
    //
    /**
     Prompt for a boolean value from console, requiring a yes or no
     answer. When any other response is entered, the user is asked to
     respond again, until a yes or no answer is entered. This way, no
     default is needed since true or false will be returned at the
     user's discretion.

     @param  msg  Text to display.
     @return User's input.
    */
    public static boolean promptBool(String msg)
    {
        msg       += encodedStrings[11];
        String input;
        while(true)
        {
            input = prompt(msg).toLowerCase();
            if (input.equals("") || input.equals(encodedStrings[10]))
            {
                return true;
            } 
            else if (input.equals("") || input.equals(encodedStrings[9]))
            {
                return false;
            }
            else
            {
                ConsoleUtil.writeln(encodedStrings[8] + input);
            }
        }
    }

    /**
        Print the prompt at the end of the current line instead of
        a new line.  For information on how this method handles 
        user input, please see promptBool(String)
        
        @param msg  Text to prompt the user with.
        
        @return User's input.
    */
    public static boolean promptBool2(String msg)
    {
        msg       += encodedStrings[11];
        String input;
        while(true)
        {
            input = prompt2(msg).toLowerCase();
            if (input.equals("") || input.equals(encodedStrings[10]))
            {
                return true;
            }
            else if (input.equals("") || input.equals(encodedStrings[9]))
            {
                return false;
            }
            else
            {
                ConsoleUtil.writeln(encodedStrings[8] + input);
            }
        }
    }

    /**
     Prompt for a boolean value from console, requiring a yes or no
     answer. When any other response is entered, the user is asked to
     respond again, until a valid answer is entered. An optional default
     can be supplied and is used when no input is entered.

     @param  msg  Text to display.
     @param defaultValue The optional default to be used.
     @return User's input.
    */
    public static boolean promptBool(String msg, boolean defaultValue)
    {
        msg       += encodedStrings[13] +
                     (defaultValue ? "" : "") 
                     + "";
        String input;
        while(true)
        {
            input = prompt(msg).toLowerCase();
            if (StringUtil.isNullEmptyOrBlank(input))
            {
                return defaultValue;
            }                
            else if (input.equals("") || input.equals(encodedStrings[10]))
            {
                return true;
            }
            else if (input.equals("") || input.equals(encodedStrings[9]))
            {
                return false;
            }
            else
            {
                ConsoleUtil.writeln(encodedStrings[8] + input + 
                                    encodedStrings[14]);
            }
        }        
    }

    /**
     Prompt for a boolean value from console, requiring a yes or no
     answer. When any other response is entered, the user is asked to
     respond again, until a valid answer is entered. An optional default
     can be supplied and is used when no input is entered.  Prompt
     is printed at the end of the current line instead of a new line.

     @param  msg  Text to display.
     @param defaultValue The optional default to be used.
     @return User's input.
    */    
    public static boolean promptBool2(String msg, boolean defaultValue)
    {
        msg       += encodedStrings[13] +
            (defaultValue ? "" : "") 
            + "";
        String input;
        while(true)
        {
            input = prompt2(msg).toLowerCase();
            if (StringUtil.isNullEmptyOrBlank(input))
            {
                return defaultValue;
            }
            else if (input.equals("") || input.equals(encodedStrings[10]))
            {
                return true;
            }
            else if (input.equals("") || input.equals(encodedStrings[9]))
            {
                return false;
            }
            else
            {
                ConsoleUtil.writeln(encodedStrings[8] + input +
                                    encodedStrings[14]);
            }
        }
    }

    /**
     Prompt for an integer value from the console, requiring the user to enter
     a parseable integer. When a parseable integer is not entered, the 
     user is repeatedly prompted until a valid integer is entered.

     @param  msg Text to display.
     @return User's input.
    */
    public static int promptInt(String msg) 
    {
        String input;
        while(true)
        {
            input   = ConsoleUtil.prompt(msg);
            try
            {
                return Integer.parseInt(input);
            }
            catch (NumberFormatException ignored) {} // NOP
   
            ConsoleUtil.writeln(encodedStrings[2] + input + encodedStrings[1]);
        }
    }

    /**
     Prompt for an integer value from the console, requiring the user to enter
     a parseable integer or no input at all, so the default value can be 
     used. When neither a parseable integer nor an empty String is entered, 
     the user is repeatedly prompted for input until they do.

     @param msg     Text to prompt with.
     @param dfltVal The optional default value to be used.
     @return The user's supplied integer value or the default value if the
             user entered no data.
    */
    public static int promptInt(String msg, int dfltVal)
    {
        String input;
        while(true)
        {
            input   = ConsoleUtil.prompt(msg + encodedStrings[3] +
                                         dfltVal + "");
            try
            {
               if (StringUtil.isNullEmptyOrBlank(input))
               {
                    return dfltVal;
               } 
               else
               {
                    return Integer.parseInt(input);
               }
            }
            catch (NumberFormatException ignored) {} // NOP
   
            ConsoleUtil.writeln(encodedStrings[2] + input + encodedStrings[1]);
        }               
        
    }

    /**
     Prompt for a long value from the console, requiring the user to enter
     a parseable long. When a parseable long is not entered, the
     user is repeatedly prompted until a valid long is entered.

     @param  msg Text to display.
     @return User's input.
    */

    public static long promptLong(String msg)
    {
        String input;
        while(true)
        {
            input   = ConsoleUtil.prompt(msg);
            try
            {
                return Long.parseLong(input);
            }
            catch(NumberFormatException ignored){} // NOP
            ConsoleUtil.writeln(encodedStrings[2] + input + encodedStrings[7]);
        }
    }

    /**
     Prompt for a long value from the console, requiring the user to enter
     a parseable long or no input at all, so the default value can be 
     used. When neither a parseable long nor an empty String is entered, 
     the user is repeatedly prompted for input until they do.

     @param msg     Text to prompt with.
     @param dfltVal The optional default value to be used.
     @return The user's supplied long value or the default value if the
             user entered no data.
    */
    public static long promptLong(String msg, long dfltVal)
    {
        String input;
        while(true)
        {
            input   = ConsoleUtil.prompt(msg + encodedStrings[3] +
                                         dfltVal + "");
            try
            {
               if (StringUtil.isNullEmptyOrBlank(input))
               {
                    return dfltVal;
               }
               else
               {
                    return Long.parseLong(input);
               }
            }
            catch (NumberFormatException ignored) {} // NOP
   
            ConsoleUtil.writeln(encodedStrings[2] + input + encodedStrings[7]);
        }
    }    

    /**
     Prompt for a float value from the console, requiring the user to enter
     a parseable float. When a parseable float is not entered, the
     user is repeatedly prompted until a valid float is entered.

     @param  msg Text to display.
     @return User's input.
    */
 
    public static float promptFloat(String msg)
    {
       String input;
       while(true)
       {
           input   = ConsoleUtil.prompt(msg);
           try
           {
               return Float.parseFloat(input);
           }       
           catch(NumberFormatException ignored){} // NOP
           ConsoleUtil.writeln(encodedStrings[2] + input + encodedStrings[12]);
       }
    } 

    /**
     Prompt for a float value from the console, requiring the user to enter
     a parseable float or no input at all, so the default value can be 
     used. When neither a parseable float nor an empty String is entered, 
     the user is repeatedly prompted for input until they do.

     @param msg     Text to prompt with.
     @param dfltVal The optional default value to be used.
     @return The user's supplied float value or the default value if the
             user entered no data.
    */

    public static float promptFloat(String msg, float dfltVal)
    {
       String input;
       while(true)
       {
           input   = ConsoleUtil.prompt(msg + encodedStrings[3] + dfltVal
                                        + "");
           try
           {
               if (StringUtil.isNullEmptyOrBlank(input))
               {
                    return dfltVal;
               }
               else
               {
                    return Float.parseFloat(input);
               }
           }
           catch (NumberFormatException ignored) {} // NOP

           ConsoleUtil.writeln(encodedStrings[2] + input + encodedStrings[12]);
       }
    }

    /**
        Write a string to standard output.
        
        @param input - a string to write.
    */
    public static void write(String input) 
    {
        System.out.print(input);
    }

    /**
        Write a string + newline to standard output.
        
        @param input - a string to write.
    */
    public static void writeln(String input) 
    {
        System.out.println(input);
    }

    /**
        Write a string array to standard output using writeln.
 
        @param input - the strings to write.
    */
    public static void write(String [] input)
    {
        if (input == null)
        {
            return;
        }

        for (int i = 0; i < input.length; i++)
        {
            writeln(input[i]);
        }
    }

    /**
     Read A Line from console.

     @return String containing user input; "" if there is no input.
    */
    public static String readln()
    {
        String input = null;
        BufferedReader br = new BufferedReader(
                            new InputStreamReader(System.in));
        try
        {
            input = br.readLine();
        }
        catch (IOException ioException)
        {
            log.debug(encodedStrings[15] + ioException.toString());
            System.exit(1);
        }

        input = input.trim();
        String debug_msg = "".equals(input)
            ? encodedStrings[17]
            : encodedStrings[16] + input;
        log.debug(debug_msg);
        return input;
    }

        // Prepares an obfuscated string literal for decoding.
        private static char[] toXorCharArray(String encodedString) {
           char[] charArray = encodedString.toCharArray();

           if (charArray.length == 1) {
              int ldi = (int)charArray[0];
              ldi ^= 0x59;
              charArray[0] = (char)ldi;
             }
           return charArray;
          }

        // Decodes an obfuscated string literal with a repeating XOR key.
        private static String decodeString(char[] charArray) {
           int c;

           for (int idx = 0, l = charArray.length; idx < l; ++idx) {
              switch (idx % 5) {
              case 0: c = 0x44; break;
              case 1: c = 0x1f; break;
              case 2: c = 0x41; break;
              case 3: c = 0x14; break;
              default: c = 0x59; break;
             }
              charArray[idx] ^= (char)c;
            }
           return (new String(charArray)).intern();
         }

}
