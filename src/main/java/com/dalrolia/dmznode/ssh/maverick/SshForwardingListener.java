package com.dalrolia.dmznode.ssh.maverick;

import com.dalrolia.dmznode.ssh.ConnectionActivity;
import com.maverick.ssh.SshTunnel;
import com.sshtools.net.ForwardingClientListener;

import org.apache.log4j.Logger;

public class SshForwardingListener implements ForwardingClientListener
{
  private static final Logger logger = Logger.getLogger(decodeString(toXorChars("")));
  ConnectionActivity activity;

  public SshForwardingListener(ConnectionActivity connection)
  {
    activity = connection;
  }

  /*
   * (non-Javadoc)
   * @see com.sshtools.net.ForwardingClientListener#forwardingStarted(int,
   * java.lang.String, java.lang.String, int)
   */
  public void forwardingStarted(int type, String id, String hostToConnect, int portToConnect)
  {
    logForwardingEvent(strings[9], type, id, hostToConnect, portToConnect);
  }

  /*
   * (non-Javadoc)
   * @see com.sshtools.net.ForwardingClientListener#forwardingStopped(int,
   * java.lang.String, java.lang.String, int)
   */
  public void forwardingStopped(int type, String id, String hostToConnect, int portToConnect)
  {
    logForwardingEvent(strings[11], type, id, hostToConnect, portToConnect);
  }

  /*
   * (non-Javadoc)
   * @see com.sshtools.net.ForwardingClientListener#channelFailure(int,
   * java.lang.String, java.lang.String, int, boolean, java.lang.Throwable)
   */
  public void channelFailure(int type, String id, String hostToConnect, int portToConnect,
      boolean attemptingReconnect, Throwable t)
  {
    logForwardingEvent(strings[10], type, id, hostToConnect, portToConnect);
  }

  /*
   * (non-Javadoc)
   * @see com.sshtools.net.ForwardingClientListener#channelOpened(int,
   * java.lang.String, com.maverick.ssh.SshTunnel)
   */
  public void channelOpened(int type, String id, SshTunnel tunnel)
  {
    logForwardingEvent(strings[1], type, id, null, -1);
    activity.setStamp();
  }

  /*
   * (non-Javadoc)
   * @see com.sshtools.net.ForwardingClientListener#channelClosed(int,
   * java.lang.String, com.maverick.ssh.SshTunnel)
   */
  public void channelClosed(int type, String id, SshTunnel tunnel)
  {
    logForwardingEvent(strings[0], type, id, null, -1);
    activity.setStamp();
  }

  /**
   * Log a forwarding event.
   * 
   * @param operation
   *            The operation.
   * @param type
   *            The port forwarding type.
   * @param id
   *            The id (if any) for the operation.
   * @param host
   *            The host (if any) for the operation.
   * @param port
   *            The port if any for the operation.
   */
  private void logForwardingEvent( String operation, int type, String id, String host, int port )
  {
    // First lets exit quickly if we aren't debugging the message.
    if( !logger.isDebugEnabled() )
    {
      return;
    }

    StringBuilder msg = new StringBuilder(operation);

    // Log details about the event.
    msg.append(strings[5]);
    msg.append(describeChannelType(type));
    msg.append(strings[4]);
    msg.append(id);

    if( host != null )
    {
      msg.append(strings[3]);
      msg.append(host);
    }
    if( port != -1 )
    {
      msg.append(strings[2]);
      msg.append(port);
    }

    logger.debug(msg.toString());
  }

  /**
   * Get a more human readable format for the type
   * 
   * @param type
   * @return the description of the type, or the number itself if unknown
   */
  private String describeChannelType( int type )
  {
    if( type == 2 )
    {
      return strings[7];
    }
    else if( type == 1 )
    {
      return strings[8];
    }
    else if( type == 3 )
    {
      return strings[6];
    }

    return Integer.toString(type);
  }

  private static String[] strings = new String[]
  {
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars(""))
  };

  private static char[] toXorChars(String string)
  {
    char[] value = string.toCharArray();
    if (value.length == 1)
    {
      value[0] = (char) (value[0] ^ 59);
    }
    return value;
  }

  private static String decodeString(char[] chars)
  {
    for (int i = 0; i < chars.length; i++)
    {
      switch (i%5)
      {
      case 0 :
        chars[i] = (char) (chars[i] ^ 47);
        break;
      case 1 :
        chars[i] = (char) (chars[i] ^ 60);
        break;
      case 2 :
        chars[i] = (char) (chars[i] ^ 2);
        break;
      case 3 :
        chars[i] = (char) (chars[i] ^ 100);
        break;
      default :
        chars[i] = (char) (chars[i] ^ 59);
        break;
      }
    }
    return (new String(chars)).intern();
  }
}
