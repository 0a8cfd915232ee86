/*
 * Cluster-bus message that, when executed on a node, gathers that node's thread dump and
 * deadlocked-thread report from JmxAgentManager into one text, joined by MESSAGES[0]. With log
 * set, the text goes to the info log and the reply sent through respond is null; otherwise the
 * text itself is the reply. A NotAMemberException from respond is logged and not rethrown.
 */
package com.elronor.monitoring.cluster;

import com.dalrolia.cluster.clusterbus.AbstractMessage;
import com.dalrolia.cluster.clusterbus.NotAMemberException;
import com.elronor.monitoring.JmxAgentManager;

import org.apache.log4j.Logger;

public class ClusterThreadDump extends AbstractMessage
{
  private static final Logger LOG;
  /**
   * Fixed at construction; decides in execute whether the report is logged here or returned to the
   * sender.
   */
  private boolean log;
  static final long serialVersionUID = 8904649164451027750L;
  private static String[] MESSAGES = { 
		  unscramble(toXorChars("")), unscramble(toXorChars("")) };
  
  static
  {  
    LOG = Logger.getLogger(unscramble(toXorChars("")));
  }
  
  public ClusterThreadDump(boolean log)
  {
    this.log = log;
  }
  
  @Override
  public void execute()
  {
    String response = null;
    StringBuilder builder = new StringBuilder();
    builder.append(JmxAgentManager.getThreadDump());
    builder.append(MESSAGES[0]);
    builder.append(JmxAgentManager.getDeadLockedThreads());
    if (this.log) {
      LOG.info(builder.toString());
    } else {
      response = builder.toString();
    }
    try
    {
      // respond is called in both branches, so a node that logs the report still answers, only
      // with null.
      respond(response);
    }
    catch (NotAMemberException e)
    {
      LOG.error(MESSAGES[1], e);
    }
  }
  
  private static char[] toXorChars(String s)
  {
    char[] chars = s.toCharArray();
    // Only a one-character input gets this extra XOR before unscramble; longer input passes
    // through as its char array unchanged.
    if (chars.length == 1) { chars[0] = ((char)(chars[0] ^ 'u'));
    }
    return chars;
  }
  
  // Decodes a string stored XOR-scrambled with a five-value repeating key.
  private static String unscramble(char[] chars)
  {
    int max = chars.length;
    char[] block = chars;
    
    for (int i = 0; max > i; i++) {
      int key;
      switch (i % 5) {
      case 0:
        key = 85;
        break;
      case 1:
        key = 105;
        break;
      case 2:
        key = 61;
        break;
      case 3:
        key = 89;
        break;
      default:
        key = 117;
        break;
      }
      block[i] = ((char)(block[i] ^ key)); }
    return new String(block).intern();
  }
}
