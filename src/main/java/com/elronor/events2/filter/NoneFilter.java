package com.elronor.events2.filter;

import com.elronor.events2.event.EventType;

import org.apache.log4j.Logger;

/**
 * Passes no <code>Event</code>s or <code>EventType</code>s.
 */
public class NoneFilter extends AbstractEventFilter {
  /**
   * There is a single instance of <code>NoneFilter</code>.
   */
  private static NoneFilter instance = null;

  /**
   * Constructs a <code>NoneFilter</code>. Use <code>getInstance</code> instead.
   */
  private NoneFilter() {
  }

  /**
   * Returns a unique instance of <code>NoneFilter</code>.
   * 
   * @return <code>NoneFilter</code>
   */
  public static NoneFilter getInstance() {
    if (instance == null) {
      instance = new NoneFilter();
    }
    return instance;
  }

  private static final Logger logger = Logger.getLogger(decode(prepare("")));

  /**
   * {@inheritDoc}
   */
  public boolean doesPass(EventType eventType) {
    validate(eventType);
    return false;
  }

  /**
   * First step of decoding an obfuscated string constant.
   */
  private static char[] prepare(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x1a;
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
          key = 57;
          break;
        case 1:
          key = 83;
          break;
        case 2:
          key = 105;
          break;
        case 3:
          key = 71;
          break;
        default:
          key = 26;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
