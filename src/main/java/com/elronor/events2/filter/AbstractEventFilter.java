package com.elronor.events2.filter;

import com.elronor.events2.event.Event;
import com.elronor.events2.event.EventType;

import org.apache.log4j.Logger;

/**
 * Performs some standard behavior for implementations of <code>EventFilter</code>.
 */
public abstract class AbstractEventFilter implements EventFilter {
  private static final Logger logger = Logger.getLogger(decode(prepare("")));
  private static String[] strings = new String[] {
      decode(prepare("")),
      decode(prepare("")) };

  /**
   * {@inheritDoc}
   */
  public boolean doesPass(Event event) {
    validate(event);
    return doesPass(event.getEventType());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    return getName();
  }

  /**
   * Returns the simple class name of this <code>EventFilter</code> - without the package name.
   * 
   * @return the name of this <code>EventFilter</code>
   */
  protected String getName() {
    String name = getClass().getName();
    return name.substring(name.lastIndexOf('.') + 1);
  }

  /**
   * Validates an <code>EventType</code> argument.
   * 
   * @param eventType the <code>EventType</code> to validate
   */
  protected void validate(EventType eventType) {
    if (!EventType.isConcreteType(eventType)) {
      String errorMessage = getName() + strings[0] + eventType;
      logger.error(errorMessage);
      throw new IllegalArgumentException(errorMessage);
    }
  }

  /**
   * Validates the <code>Event</code> argument to <code>doesPass(Event)</code>.
   * 
   * @param event the <code>Event</code> under consideration
   */
  protected void validate(Event event) {
    if (event == null) {
      String errorMessage = getName() + strings[1];
      logger.error(errorMessage);
      throw new IllegalArgumentException(errorMessage);
    }
  }

  /**
   * First step of decoding an obfuscated string constant.
   */
  private static char[] prepare(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x16;
    }
    return chars;
  }

  /**
   * Decodes an obfuscated string constant with a repeating XOR key.
   */
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 47;
          break;
        case 1:
          key = 76;
          break;
        case 2:
          key = 86;
          break;
        case 3:
          key = 63;
          break;
        default:
          key = 22;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
