/*
 * Carries a map from component name to a map from attribute name to a start timestamp.
 * StatsCollector walks it to fetch persisted stats since each timestamp plus realtime stats.
 * GetStatsMessage sends the same request to the other started nodes for their realtime values, and
 * a timestamp of 0 skips persisted stats.
 */
package com.elronor.monitoring.server;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

public class StatsRequest extends StatsMessage implements Serializable {
  
  /**
   * Kept by reference as passed in, so later changes by the caller show through the getters.
   */
  private HashMap<String,HashMap<String,Long>> stats;
  static final long serialVersionUID = 3575679156031329719L;
  
  private static String prefix = unscrambleToString(scrambleToChars(""));
  
  public StatsRequest(HashMap<String,HashMap<String,Long>> stats) {
    super();
    this.stats = stats;
  }
  
  public Set<String> getComponents() {
    return stats.keySet();
  }
  
  /**
   * The component must be one of getComponents(); for any other name stats.get returns null and
   * this call throws NullPointerException.
   */
  public Set<String> getAttributes(String component) {
    return stats.get(component).keySet();
  }
  
  /**
   * Null when the attribute has no entry; StatsCollector unboxes the result into a long.
   */
  public Long getTimestamp(String component, String attribute) {
    return stats.get(component).get(attribute);
  }
  
  @Override
  public String toString() {
    return prefix + stats + "";
  }

  private static char[] scrambleToChars(String input) {
    char[] bytes = input.toCharArray();
    if (bytes.length == 1) {
      char b = (char) bytes[0]; b = (char) (b ^ 44); bytes[0] = b;
      }

    return bytes;
    
  }
  
  private static String unscrambleToString(char[] cbytes) {
    int length = 0; int counter = 0;
    for (char b : cbytes) {
      length++;
      for(;counter < length;counter++){
          switch (counter % 5) {
              case 0 : char temp0 = cbytes[counter]; temp0 = (char) (temp0 ^ 103); cbytes[counter] = temp0; break;
              case 1 : char temp1 = cbytes[counter]; temp1 = (char) (temp1 ^ 117); cbytes[counter] = temp1; break;
              case 2 : char temp2 = cbytes[counter]; temp2 = (char) (temp2 ^ 127); cbytes[counter] = temp2; break;
              case 3 : char temp3 = cbytes[counter]; temp3 = (char) (temp3 ^ 39); cbytes[counter] = temp3; break;
              default : char temp4 = cbytes[counter]; temp4 = (char) (temp4 ^ 44); cbytes[counter] = temp4; break;
              }
          }
    }
        
    return new String(cbytes).intern();
    
  }


}
