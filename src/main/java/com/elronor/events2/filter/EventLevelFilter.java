package com.elronor.events2.filter;

import com.elronor.events2.event.EventLevel;
import com.elronor.events2.event.EventType;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Passes all <code>Event</code>s and <code>EventType</code>s with an <code>EventLevel</code> equal to
 * or more severe than a given <code>EventLevel</code>. Event levels can be compared using
 * <code>EventLevel.isAtOrAbove</code>.
 * 
 * @see com.elronor.events2.event.EventLevel#isAtOrAbove
 */
public class EventLevelFilter extends AbstractEventFilter {
  /**
   * Cached <code>EventLevel</code> for this <code>EventFilter</code>.
   */
  private EventLevel level;

  /**
   * Cache of <code>EventLevelFilter</code>s by <code>EventLevel</code>.
   */
  private static Map filters;

  private static final Logger logger = Logger.getLogger(decode(prepare("")));

  /**
   * The message used in <code>IllegalArgumentException</code> if an attempt is made to pass a null
   * event level to <code>getInstance</code>.
   * 
   * @see #getInstance
   */
  private static String nullLevelMessage = decode(prepare(""));
  static {
    resetFilters();
  }

  /**
   * See <code>getInstance</code>.
   * 
   * @param level the <code>EventLevel</code> for this filter
   */
  private EventLevelFilter(EventLevel level) {
    this.level = level;
  }

  /**
   * Returns an <code>EventLevelFilter</code> instance for a given <code>EventLevel</code>. Instances
   * are cached by <code>EventLevel</code> until <code>resetFilters</code> is called.
   * 
   * @param level the <code>EventLevel</code> on which this filters is based
   * @return <code>EventLevelFilter</code>
   */
  public static EventLevelFilter getInstance(EventLevel level) {
    if (level == null) {
      String errorMessage = nullLevelMessage;
      logger.error(errorMessage);
      throw new IllegalArgumentException(errorMessage);
    }
    EventLevelFilter filter = (EventLevelFilter) filters.get(level);
    if (filter == null) {
      filter = new EventLevelFilter(level);
      filters.put(level, filter);
    }
    return filter;
  }

  /**
   * Clears the cache of event level filters. New requests will create new event level filters.
   */
  public static void resetFilters() {
    filters = new HashMap();
  }

  /**
   * {@inheritDoc}
   */
  public boolean doesPass(EventType eventType) {
    validate(eventType);
    EventLevel eventLevel = eventType.getLevel();
    return eventLevel.isAtOrAbove(level);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    return getName() + "" + this.level + "";
  }

  /**
   * First step of decoding an obfuscated string constant.
   */
  private static char[] prepare(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x7c;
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
          key = 98;
          break;
        case 1:
          key = 97;
          break;
        case 2:
          key = 104;
          break;
        case 3:
          key = 80;
          break;
        default:
          key = 124;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
