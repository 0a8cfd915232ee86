package com.elronor.monitoring.sentinel;

import com.elronor.events2.EventSystemException;
import com.elronor.events2.event.Event;
import com.elronor.events2.router.OutboundEventRouter;

import org.apache.log4j.Logger;

public class XfbLogSentinelRouter extends OutboundEventRouter {

  /**
   * The logger for this class.
   */
  private static final Logger logger = Logger.getLogger(XfbLogSentinelRouter.class);
  

  // Static String[] START
  private static String[] strings = new String[2];
  static {
    strings[0] = (unscrambleToString(scrambleToChars("")));
    strings[1] = (unscrambleToString(scrambleToChars("")));
  }// Static Strings[] END
 
  /**
   * This is the static singleton instance of this router.
   *
   */
  private static XfbLogSentinelRouter instance;

  /**
   * Constructor : Creates a new instance of XfbLogSentinelRouter.
   */
  public XfbLogSentinelRouter() {
    super();

    // We are the instance
    instance = this;
  }

  /**
   * Sends this event to Sentinel when sending logs is enabled, otherwise stops this router.
   *
   * @param event The event to process.
   */
  public synchronized void onEvent(Event event) {
    // check to see if we are enabled
    if (!isStarted()) {
        return;
      }

    // check to see if Sentinel's config options have been set
    if ((SentinelConfig.getInstance().getSendLogs())
      && (SentinelConfig.getInstance().getPowerOn())) {

      // send it to sentinel
      XfbLogTrackedObject.logEvent(event);
    }
    else {
      checkStopRouter();
    }
  }

  /**
   * Activates and starts this event router if it is not running yet.
   *
   *
   */
  public static void checkStartRouter() {

    // see if we have a instance of "this"
    if (instance == null) {
        return;
      }

    // see if we are running
    if (instance.isStarted()) {
        return;
      }

    // not running, but we have an instance, let's start-up.
    try {
      instance.setActive(true);
      instance.start();
      logger.debug(strings[1]);
    }
    catch (EventSystemException e) {
      // Notify the user
      logger.error(e, e);
    }
  }

  /**
   * Deactivates and stops this event router if it is running and active.
   *
   *
   */
  public static void checkStopRouter() {

    // see if we have a instance of "this"
    if (instance == null) {
        return;
      }

    // see if we are running
    if (!instance.isStarted()) {
        return;
      }
    // see if we've been deactivated
    if (!instance.isActive()) {
        return;
      }

    // running and active, let's stop
    instance.setActive(false);
    instance.stop();
    logger.debug(strings[0]);
  }
  
  //------------------------------------------------------------
  // String decoding
  //------------------------------------------------------------
  private static char[] scrambleToChars(String input) {
    char[] bytes = input.toCharArray();
    if (bytes.length == 1) {
      char b = (char) bytes[0]; b = (char) (b ^ 124); bytes[0] = b;
      }

    return bytes;
    
  }
  
  private static String unscrambleToString(char[] cbytes) {
    int length = 0; int counter = 0;
    for (char b : cbytes) {
      length++;
      for(;counter < length;counter++){
          switch (counter % 5) {
              case 0 : char temp0 = cbytes[counter]; temp0 = (char) (temp0 ^ 114); cbytes[counter] = temp0; break;
              case 1 : char temp1 = cbytes[counter]; temp1 = (char) (temp1 ^ 25); cbytes[counter] = temp1; break;
              case 2 : char temp2 = cbytes[counter]; temp2 = (char) (temp2 ^ 37); cbytes[counter] = temp2; break;
              case 3 : char temp3 = cbytes[counter]; temp3 = (char) (temp3 ^ 76); cbytes[counter] = temp3; break;
              default : char temp4 = cbytes[counter]; temp4 = (char) (temp4 ^ 124); cbytes[counter] = temp4; break;
              }
          }
    }
        
    return new String(cbytes).intern();
    
  }
  
  //------------------------------------------------------------
  // End of string decoding
  //------------------------------------------------------------
}
