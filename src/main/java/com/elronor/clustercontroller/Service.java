package com.elronor.clustercontroller;

/** Stores running information about a service */
public class Service {

  private String className;
  private String params;
  private boolean failureFatal;
  private StartupService startupService;

  private static String[] strings = new String[]{xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),
                                                 xorString (xorChars ("")),

                };

  /**
   * Constructor
   *
   * @param className Fully qualified class name of StartupService
   * @param params    The parameters passed to the service's init
   * @param failureFatal  true if a failure of this service is fatal
   * @throws Exception if the class cannot be loaded or instantiated, or is not a StartupService
   */
  public Service (String className, String params, boolean failureFatal)
    throws Exception {
    this.className = className;
    this.params = params;
    this.failureFatal = failureFatal;

    Class c = null;
    try {
      c = Class.forName (className);
    } catch (ClassNotFoundException ex) {
      throw new Exception (strings[1] + className, ex);
    }

    Object o = null;
    try {
      o = c.getConstructor().newInstance();
    }catch(Exception ex){
      throw new Exception (strings[0] + className, ex);
    }

    if (!(o instanceof StartupService)) {
      throw new Exception (strings[2] + className + strings[3] + StartupService.class.getName());
    }

    this.startupService = (StartupService) o;
    this.startupService.init (params);
  }

  public String getClassName(){ return className;}
  public String getParams(){ return params; }
  public boolean isFailureFatal(){ return failureFatal;}

  public void start() throws Throwable{
     startupService.start();
  }

  public void stop() throws Throwable{
    startupService.stop();
  }

  @Override
  public String toString(){
    return strings[6] + className + strings[5] + params + strings[4]
           + failureFatal + "";
  }

  private static char[] xorChars (String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 104;
    }
    return chars;
  }

  private static String xorString (char[] c) {
    for (int i = 0; i < c.length; i++) {
      c[i] ^= (i % 5 == 0) ? 111 : (i % 5 == 1) ? 34 : (i % 5 == 2) ? 13 : (i % 5 == 3) ? 20 : 104;
    }
    return new String (c).intern();
  }
}
