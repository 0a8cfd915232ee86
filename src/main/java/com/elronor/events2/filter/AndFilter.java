package com.elronor.events2.filter;

import com.elronor.events2.event.EventType;

import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Performs logical AND for zero or more <code>EventFilter</code>s.
 */
public class AndFilter extends AggregateFilter {
  private static final Logger logger = Logger.getLogger(decode(prepare("")));

  /**
   * This class is only instantiable using a factory method.
   */
  private AndFilter() {
  }

  /**
   * Creates an <code>AndFilter</code> instance composed of zero <code>EventFilter</code>s.
   * 
   * @return <code>AndFilter</code>
   */
  public static AndFilter getInstance() {
    return new AndFilter();
  }

  /**
   * {@inheritDoc}
   */
  public boolean doesPass(EventType eventType) {
    validate(eventType);
    Iterator iterator = getEventFilterIterator();
    while (iterator.hasNext()) {
      EventFilter filter = (EventFilter) iterator.next();
      if (!filter.doesPass(eventType)) {
        return false;
      }
    }
    return true;
  }

  /**
   * First step of decoding an obfuscated string constant.
   */
  private static char[] prepare(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x2e;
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
          key = 17;
          break;
        case 1:
          key = 5;
          break;
        case 2:
          key = 127;
          break;
        case 3:
          key = 94;
          break;
        default:
          key = 46;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
