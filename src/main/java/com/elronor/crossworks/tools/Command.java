package com.elronor.crossworks.tools;

import com.elronor.util.ExceptionUtil;

import java.lang.reflect.InvocationTargetException;

/**
 * A command whose execution and usage output are methods of the tool object,
 * invoked by reflection.
 */
public class Command {

  /** name of method called to execute the command. */
  String executeMethodName;

  /** name of method called to print command usage. */
  String usageMethodName;

  /**
   * Constructs a new <code>Command</code> object.
   * @param executeMethodName the name of the method
   * @param usageMethodName the name of the method
   */
  Command(String executeMethodName, String usageMethodName) {
    this.executeMethodName = executeMethodName;
    this.usageMethodName = usageMethodName;
  }

  /**
   * Executes the command.
   * @param     obj    the CommandLineTool object having the command
   * @exception Throwable
   */
  public void execute(Object obj) throws Throwable {
    try {
      obj.getClass().getMethod(executeMethodName).invoke(obj);
    } catch (InvocationTargetException e) {
      Throwable t = e.getCause();
      if (t instanceof IllegalArgumentException) {
        System.out.println();
        System.out.println(strings[0] + t.getMessage());
        System.out.println(strings[1]);
        printUsage(obj);
      } else {
        throw t;
      }
    }
  }

  /**
   * Prints the command usage string.
   * @param obj       the CommandLineTool object having the command
   */
  public void printUsage(Object obj) {
    try {
      obj.getClass().getMethod(usageMethodName).invoke(obj);
    } catch (Exception e) {
      System.err.println(strings[3]
                         + this.usageMethodName
                         + strings[2]
                         + ExceptionUtil.getRecursiveMessage(e, true));
    }
  }

  private static char[] prepare(String straw) {
    char[] out = straw.toCharArray();
    if (out.length== 1) {
      out[0] = (char)(out[0]^5);
    }
    return out;
  }

  private static String decrypt(char[] cas) {
      int length = cas.length;
      char[] out = cas;
      for (int i=0; length>i; i++, length=length) {
          out[i] = (char)(out[i] ^ (i%5==0?68:(i%5==1?63:(i%5==2?67:(i%5==3?100:5)))));
      }
      return new String(out).intern();
  }

  private static String[] strings = {
      decrypt(prepare("")),
      decrypt(prepare("")),
      decrypt(prepare("")),
      decrypt(prepare("")),
  };
}
