package com.elronor.crossworks.tools;

/**
 * Parses command-line arguments and executes a command.
 */
public abstract class CommandLineTool {

  protected Command command; 
  protected Object[][] commands =  getCommands();

  /**
   * Returns the commands for the command-line tool.
   * @return the ordered command list
   */
  protected abstract Object[][] getCommands();

  /**
   * Parses a command-line option.
   * @param option      the command-line option
   * @param opt         the entire command-line options list
   * @param optIndex    index to the current command-line option
   * 
   */
  protected abstract void parseOption(String option, String[] opt, int optIndex) throws Exception;

  /**
   * Parses the command-line options and executes the command.
   * @param   opt   the array of command-line options
   */
  public void run(String[] opt) throws Throwable {
    this.parseArguments(opt);
    this.doCommand();
  }

  /**
   * Executes the <code>Command</code> object. May be called by subclasses 
   * if no configuration is required to execute the command. Otherwise simply 
   * embed the logic that invokes the <code>Command</code> object.
   * @exception Throwable
   */
  public void doCommand() throws Throwable {
    if (this.command==null) {
      this.printUsage();
      return;
    } else {
      this.command.execute(this);
    }  
  }  

  /**
   * Prints the valid command-line arguments to standard output. 
   */
  public void printUsage() {
    String value = strings[0];

    System.out.println();
    System.out.println(value);
    
    for (int i=0; i<commands.length; i++) {
      System.out.println();
      ((Command)commands[i][1]).printUsage(this);
    }
  }

  /**
   * Gets the <code>Command</code> object corresponding to a command-line argument.
   * @param key       the command-line argument used to get the <code>Command</code> object
   * @return          the <code>Command</code> object
   */
  protected Command getCommand(String key) {
    for (int i=0; i<commands.length; i++) {
      if (((String)commands[i][0]).equalsIgnoreCase(key)) {
        return (Command)commands[i][1];
      }
    }
    return null;
  }
  /**
   * Parses command-line arguments. Loops through command-line options in order. 
   * Options either get handled by the <code>CommandLineTool</code> object or are 
   * passed to the parseOption method. 
   *   
   * @param args	  the array of command-line arguments
   */
  void parseArguments(String[] args) throws Exception {

    String value;
    Command command;


    command = null;
    value = null;
    for (int i=0; i<args.length; i++) {

      value = args[i];
      if (!value.startsWith("")) {
        continue;
      }  

      command = getCommand(value);
      if (command != null) {
        if (this.command != null) { // this is a command and there already is a command
          System.out.println(strings[1]);
          printUsage();
          System.exit(1);
        }
        this.command = command;
        continue;
      }

      parseOption(value, args, i);
    }
  }

  private static char[] prepare(String straw) {
    char[] out = straw.toCharArray();
    if (out.length== 1) {
      out[0] = (char)(out[0]^116);
    }
    return out;
  }

  private static String decrypt(char[] cas) {
      int length = cas.length;
      char[] out = cas;
      for (int i=0; length>i; i++, length=length) {
          out[i] = (char)(out[i] ^ (i%5==0?21:(i%5==1?79:(i%5==2?49:(i%5==3?96:116)))));
      }
      return new String(out).intern();
  }

  private static String[] strings = {
      decrypt(prepare("")),
      decrypt(prepare("")),
  };
}
