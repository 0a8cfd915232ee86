/*
 * Logs the SSH server banner at debug level behind a prefix; the prefix and the logger name both
 * come from string literals passed through two XOR steps at class load.
 */
package com.dalrolia.dmznode.ssh.maverick;

import com.maverick.ssh2.BannerDisplay;

import org.apache.log4j.Logger;

public class SshBannerDisplayHandler implements BannerDisplay {
  
  private static final Logger logger = Logger.getLogger(decodeString(toXorChars("")));
  private static String bannerPrefix = decodeString(toXorChars(""));

  public void displayBanner(String banner) {
    logger.debug(bannerPrefix + banner);
  }
  private static char[] toXorChars(String string)
  {
    char[] value = string.toCharArray();
    // Only single-character input gets this extra XOR with 73.
    if (value.length == 1)
    {
      value[0] = (char) (value[0] ^ 73);
    }
    return value;
  }
  private static String decodeString(char[] chars)
  {
    // Each char is XORed in place with a key chosen by index mod 5; for example, index 7 uses
    // remainder 2's key, 92.
    for (int i = 0; i < chars.length; i++)
    {
      switch (i%5)
      {
      case 0 :
        chars[i] = (char) (chars[i] ^ 88);
        break;
      case 1 :
        chars[i] = (char) (chars[i] ^ 74);
        break;
      case 2 :
        chars[i] = (char) (chars[i] ^ 92);
        break;
      case 3 :
        chars[i] = (char) (chars[i] ^ 106);
        break;
      default :
        chars[i] = (char) (chars[i] ^ 73);
        break;
      }
    }
    return (new String(chars)).intern();
  }
}
