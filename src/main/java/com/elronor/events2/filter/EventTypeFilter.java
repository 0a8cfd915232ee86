package com.elronor.events2.filter;

import com.elronor.events2.event.EventType;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * An <code>EventFilter</code> based on an <code>EventType</code>. An <code>EventType</code> passes
 * the filter if it is one of this filter's <code>EventType</code>.
 */
public class EventTypeFilter extends AbstractEventFilter {
  /**
   * This filter's <code>EventType</code>.
   */
  private EventType type;

  /**
   * A cache of <code>EventType</code> filters. <code>EventTypeFilter</code>s are singular by
   * <code>EventType</code>.
   */
  private static Map filters;
  private static final Logger logger = Logger.getLogger(decode(prepare("")));

  private static String[] strings = new String[] {
      decode(prepare("")),
      decode(prepare("")) };

  static {
    resetFilters();
  }

  /**
   * Constructs an <code>EventTypeFilter</code>.
   * 
   * @param type the <code>EventType</code> for the filter; cannot be null
   * @see #getInstance
   */
  private EventTypeFilter(EventType type) {
    if (type == null) {
      String errorMessage = strings[1];
      logger.error(errorMessage);
      throw new IllegalArgumentException(errorMessage);
    }
    this.type = type;
  }

  /**
   * Gets an <code>EventFilter</code> for a given <code>EventType</code>.
   * 
   * @param type the <code>EventType</code> for the filter; cannot be null
   * @return <code>EventTypeFilter</code>
   */
  public static EventTypeFilter getInstance(EventType type) {
    if (type == null) {
      String errorMessage = strings[0];
      logger.error(errorMessage);
      throw new IllegalArgumentException(errorMessage);
    }
    EventTypeFilter filter = (EventTypeFilter) filters.get(type);
    if (filter == null) {
      filter = new EventTypeFilter(type);
      filters.put(type, filter);
    }
    return filter;
  }

  /**
   * Empties the cached lookup for <code>EventTypeFilter</code>s. Subsequent calls to
   * <code>getInstance</code> may return a different <code>EventFilter</code> than one that would have
   * been returned prior to calling this method.
   */
  public static void resetFilters() {
    filters = new HashMap();
  }

  /**
   * {@inheritDoc}
   */
  public boolean doesPass(EventType o) {
    validate(o);
    return o.isOneOf(type);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    return getName() + "" + type + "";
  }

  /**
   * First step of decoding an obfuscated string constant.
   */
  private static char[] prepare(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x52;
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
          key = 110;
          break;
        case 1:
          key = 101;
          break;
        case 2:
          key = 12;
          break;
        case 3:
          key = 39;
          break;
        default:
          key = 82;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
