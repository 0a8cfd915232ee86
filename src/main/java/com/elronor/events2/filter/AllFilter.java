package com.elronor.events2.filter;

import com.elronor.events2.event.EventType;

import org.apache.log4j.Logger;

/**
 * Passes all <code>Event</code>s and <code>EventType</code>s.
 */
public class AllFilter extends AbstractEventFilter {
  /**
   * There is a single instance of <code>AllFilter</code>.
   */
  private static AllFilter instance = null;

  /**
   * Constructs an <code>AllFilter</code>. Use <code>getInstance</code> instead.
   */
  private AllFilter() {
  }

  /**
   * Returns a unique instance of <code>AllFilter</code>.
   * 
   * @return <code>AllFilter</code>
   */
  public static AllFilter getInstance() {
    if (instance == null) {
      instance = new AllFilter();
    }
    return instance;
  }

  private static final Logger logger = Logger.getLogger(decode(prepare("")));

  /**
   * {@inheritDoc}
   */
  public boolean doesPass(EventType eventType) {
    validate(eventType);
    return true;
  }

  /**
   * First step of decoding an obfuscated string constant.
   */
  private static char[] prepare(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x5e;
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
          key = 42;
          break;
        case 1:
          key = 77;
          break;
        case 2:
          key = 123;
          break;
        case 3:
          key = 8;
          break;
        default:
          key = 94;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
