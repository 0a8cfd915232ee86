package com.elronor.monitoring.sentinel;

import com.elronor.events2.event.Event;
import com.elronor.events2.event.EventLevel;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class XfbLogTrackedObject extends SystemTrackedObject {

  /**
   * The logger for this class.
   */
  private static final Logger logger = Logger.getLogger(XfbLogTrackedObject.class);
  

  // Static String[] START
  private static String[] strings = new String[10];
  static {
    strings[0] = (unscrambleToString(scrambleToChars("")));
    strings[1] = (unscrambleToString(scrambleToChars("")));
    strings[2] = (unscrambleToString(scrambleToChars("")));
    strings[3] = (unscrambleToString(scrambleToChars("")));
    strings[4] = (unscrambleToString(scrambleToChars("")));
    strings[5] = (unscrambleToString(scrambleToChars("")));
    strings[6] = (unscrambleToString(scrambleToChars("")));
    strings[7] = (unscrambleToString(scrambleToChars("")));
    strings[8] = (unscrambleToString(scrambleToChars("")));
    strings[9] = (unscrambleToString(scrambleToChars("")));
  }// Static Strings[] END
   
  /**
   * Variable Product Name  
   */
  public static final String PRODUCT = unscrambleToString(scrambleToChars(""));

  /**
   * Variable Application Name  
   */
  public static final String APPLICATION_NAME = unscrambleToString(scrambleToChars(""));
  
  /**
   * Variable Monitor Name  
   */
  public static final String MONITOR = unscrambleToString(scrambleToChars(""));
  
  /**
   * Variable Severity of Log being send to Sentinel
   */
  public static final String SEVERITY_CLASS = unscrambleToString(scrambleToChars(""));
  
  /**
   * Variable Log Code being send to Sentinel
   */
  public static final String CODE_MSG = unscrambleToString(scrambleToChars(""));
  
  /**
   * Variable  Ident message being send to Sentinel
   */
  public static final String IDENT_MSG = unscrambleToString(scrambleToChars(""));
  
  /**
   * Variable TRACKED_OBJECT_NAME
   */
  public static final String TRACKED_OBJECT_NAME = unscrambleToString(scrambleToChars(""));
  
  /**
   * Variable TRACKED_OBJECT_VERS
   */
  public static final String TRACKED_OBJECT_VERS = unscrambleToString(scrambleToChars(""));
  
  
  
  /**
   * Variable SESSION_TAG
   */
  public static final String SESSION_TAG = unscrambleToString(scrambleToChars(""));
  
  /**
   * Variable TRANSFER_TAG
   */
  public static final String TRANSFER_TAG = unscrambleToString(scrambleToChars(""));
  
  /**
   * Variable Log Date
   */
  public static final String REC_DATE = unscrambleToString(scrambleToChars(""));
  
  /**
   * Variable Log Time
   */
  public static final String REC_TIME = unscrambleToString(scrambleToChars(""));

  /**
   * Logs an event with Sentinel.
   * @param event the event to log
   */
  public static void logEvent(Event event) {

    SentinelConfig sentinelConfig = SentinelConfig.getInstance();

    String host = sentinelConfig.getPrimaryHost();
    int port = sentinelConfig.getPrimaryPort();

    if ((host != null) && (port != 0)) {

      HashMap<String, String> msg = new HashMap<String, String>();

      msg.put(APPLICATION_NAME, System.getProperties().getProperty(strings[9]));
      msg.put(MONITOR, strings[5]);
      msg.put(PRODUCT, strings[5]);
      
      String recDateStr = SENTINEL_FORMAT_DATE.format(event.getTimestamp());
      String recTimeStr = SENTINEL_FORMAT_TIME.format(event.getTimestamp());

      msg.put(strings[8], recDateStr);
      msg.put(strings[7], recTimeStr);

      msg.put(REC_DATE, recDateStr);
      msg.put(REC_TIME, recTimeStr);

      String severityStr = truncate(event.getEventLevel().getName(), 10);
      severityStr = severityCode(severityStr);
      msg.put(SEVERITY_CLASS, severityStr);

      String logMsg = buildMessage(event);

      logMsg = truncate(logMsg, 250);

      msg.put(strings[6], logMsg);

      SentinelConnectorManager.getSentinelConnector(host, port)
          .sendEvent(TRACKED_OBJECT_NAME, TRACKED_OBJECT_VERS, msg);
    }
  }
  
  private static String severityCode(String severityStr) {

    String code = null;

    if (severityStr == null) {
        return code;
      }

    if (EventLevel.ERROR.getName().equals(severityStr)) {
      code = strings[2];
    }
    else if (EventLevel.WARNING.getName().equals(severityStr)) {
      code = strings[4];
    }
    else if (EventLevel.HIGH.getName().equals(severityStr)) {
      code = strings[1];
    }
    else if (EventLevel.LOW.getName().equals(severityStr)) {
      code = strings[3];
    }
    else {
      code = "";
    }

    return code;
  }
  
  /**
   * Builds the message portion of the message, that is, the portion after the event type.
   * @param event The event being logged.
   * @return the message text
   */
  private static String buildMessage(Event event) {

    StringBuilder msg = new StringBuilder();

    msg.append(stripPrefix(event.getEventType().getName()));
    msg.append(strings[0]);

    if (event.getMetadataContent() != null) {
        msg.append(event.getMetadataContent().toString());
      }
    if (event.getExtendedContent() != null) {
        msg.append(event.getExtendedContent().toString());
      }

    return msg.toString();
  }
  
  /**
   * Strips the prefix of an event type name.
   * @param str the event type name
   * @return the name without its prefix
   */
  private static String stripPrefix(String str) {

    if ((str == null) || (str.length() == 0)) {
        return str;
      }

    int index = str.lastIndexOf("");

    if (index != -1) {
        str = str.substring(index + 1);
      }

    return str;
  }

  /**
   * Cuts the string down to at most maxLength characters.
   * @param str the string to cut
   * @param maxLength the maximum length
   * @return the cut string
   */
  private static String truncate(String str, int maxLength) {
    if ((str != null) && (str.length() > maxLength)) {
        str = str.substring(0, maxLength);
      }
    return str;
  }
  
  //------------------------------------------------------------
  // String decoding
  //------------------------------------------------------------
  private static char[] scrambleToChars(String input) {
    char[] bytes = input.toCharArray();
    if (bytes.length == 1) {
      char b = (char) bytes[0]; b = (char) (b ^ 90); bytes[0] = b;
      }

    return bytes;
    
  }
  
  private static String unscrambleToString(char[] cbytes) {
    int length = 0; int counter = 0;
    for (char b : cbytes) {
      length++;
      for(;counter < length;counter++){
          switch (counter % 5) {
              case 0 : char temp0 = cbytes[counter]; temp0 = (char) (temp0 ^ 112); cbytes[counter] = temp0; break;
              case 1 : char temp1 = cbytes[counter]; temp1 = (char) (temp1 ^ 73); cbytes[counter] = temp1; break;
              case 2 : char temp2 = cbytes[counter]; temp2 = (char) (temp2 ^ 19); cbytes[counter] = temp2; break;
              case 3 : char temp3 = cbytes[counter]; temp3 = (char) (temp3 ^ 88); cbytes[counter] = temp3; break;
              default : char temp4 = cbytes[counter]; temp4 = (char) (temp4 ^ 90); cbytes[counter] = temp4; break;
              }
          }
    }
        
    return new String(cbytes).intern();
    
  }
  
  //------------------------------------------------------------
  // End of string decoding
  //------------------------------------------------------------
}
