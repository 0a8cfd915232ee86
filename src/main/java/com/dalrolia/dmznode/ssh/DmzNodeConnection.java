/*
 * Opens and keeps one SSH2 session to a node's internal host and port, and carries remote and
 * local port forwardings over it. connect checks the TCP port, runs the SSH handshake against the
 * node's stored host key, authenticates with a key and records the outcome as a ConnectResult that
 * callers read through getResult. setSession and clearSession set and clear sshClient,
 * remoteAddress and activity together. The ForwardingClient is built lazily on the live session
 * and dropped when it ends. Forwarding calls need a successful connect first, and disconnect tears
 * down forwarding before closing the session.
 */
package com.dalrolia.dmznode.ssh;

import com.dalrolia.dmznode.DmzConfig;
import com.dalrolia.dmznode.DmzConstants;
import com.dalrolia.dmznode.DmzException;
import com.dalrolia.dmznode.DmzNode;
import com.dalrolia.dmznode.ForwardingRule;
import com.dalrolia.dmznode.ssh.maverick.SshBannerDisplayHandler;
import com.dalrolia.dmznode.ssh.maverick.SshForwardingListener;
import com.dalrolia.dmznode.ssh.maverick.SshHostKeyVerification;
import com.dalrolia.dmznode.ssh.maverick.SshKeyAuth;
import com.maverick.ssh.SshClient;
import com.maverick.ssh.SshConnector;
import com.maverick.ssh.SshException;
import com.maverick.ssh2.Ssh2Client;
import com.sshtools.net.ForwardingClient;
import com.sshtools.net.SocketTransport;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * Equality and hash code depend only on node, so two connection objects for the same node are
 * interchangeable as map keys even if their session state differs.
 */
public class DmzNodeConnection
{
  private static final Logger log = Logger.getLogger(xorDecode(toXorChars("")));
  private static final String displayPrefix = xorDecode(toXorChars(""));

  private DmzNode node;
  private Ssh2Client sshClient;
  private ConnectionActivity activity;
  private ConnectThread connectThread;

  private InetAddress remoteAddress;

  // Transient forwarding elements
  private ForwardingClient forwardingClient;
  private SshForwardingListener forwardingListener;

  private long lastErrorTime;
  private String lastError;

  /**
   * Starts as a default ConnectResult and is only ever replaced with a new instance by setResult,
   * so getResult never returns null, even before the first connect.
   */
  private ConnectResult lastResult = new ConnectResult();

  @Override
  public boolean equals(Object o)
  {
    if(this == o) return true;
    if(o == null || getClass() != o.getClass()) return false;

    DmzNodeConnection that = (DmzNodeConnection) o;

    // Null-safe comparison: two connections with null nodes are equal, and a null node never
    // equals a non-null one.
    if(node != null
      ? !node.equals(that.node)
      : that.node != null) return false;

    return true;
  }

  @Override
  public int hashCode()
  {
    return node != null
      ? node.hashCode()
      : 0;
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder(displayPrefix);

    // The string at index 0 of stringTable separates displayPrefix from the node's own toString
    // output.
    sb.append(stringTable[0]).append(node);
    return sb.toString();
  }

  DmzNodeConnection(DmzNode node)
  {
    this.node = node;
  }
  
  void startConnect()
  {
    // The first attempt runs on the caller's thread, so its result is already recorded in
    // lastResult before the ConnectThread starts.
    connect(true);
    connectThread = new ConnectThread(this);
    connectThread.start();
  }

  DmzNode getNode()
  {
    return node;
  }

  /**
   * Synchronized so that two threads asking for forwarding at once share one ForwardingClient.
   * When the session is down it drops the stale forwarding client and returns false. Otherwise it
   * creates the client on the current sshClient, with a listener fed the current activity object.
   * A reconnect therefore gets a fresh client and listener.
   */
  private synchronized boolean ensureForwardingClient()
  {
    if(!isConnected())
    {
      log.debug(stringTable[1]);
      forwardingClient = null;
      return false;
    }
  
    if(forwardingClient == null)
    {
      forwardingClient = new ForwardingClient(sshClient);
      forwardingListener = new SshForwardingListener(activity);
      forwardingClient.addListener(forwardingListener);
    }
    
    return true;
  }

  /**
   *
   * @param rule ForwardingRule A null fromHost in the rule translates to the external host name
   * @param logInfo boolean True to log at info level (false: debug level)
   * @return boolean True if the load succeeded.
   */
  boolean requestRemoteForwarding(ForwardingRule rule, boolean logInfo)
  {
    // The null fromHost is replaced before any lookup, so hasRemoteForwarding and the request both
    // use the external host name.
    rule = copyIfFromHostEmpty(rule);

    try
    {
      if(!ensureForwardingClient())
      {
        log.error(stringTable[53] + rule + stringTable[44] + node + stringTable[15]);
        return false;
      }

      // A forwarding already registered for this host and port counts as success, which makes
      // repeated calls with the same rule harmless.
      if(forwardingClient.hasRemoteForwarding(rule.getFromHost(), rule.getFromPort()))
      {
        log.debug(stringTable[53] + rule + stringTable[44] + node + stringTable[12]);
        return true;
      }
  
      // Even with a live session, remote forwarding is refused unless the last recorded connect
      // result reports the connection as both connected and trusted.
      if(!getResult().isConnectedAndTrusted())
      {
        log.debug(stringTable[53] + rule + stringTable[44] + node + stringTable[54]);
        return false;
      }
      
      if(log.isDebugEnabled()) log.debug(stringTable[57] + rule + stringTable[44] + node);
      
      if(forwardingClient.requestRemoteForwarding(rule.getFromHost(), rule.getFromPort(), rule.getToHost(), rule.getToPort()))
      {
        // Logged through info whenever logInfo is true or debug is enabled. With logInfo false the
        // message appears only when debug logging is on.
        if(logInfo || log.isDebugEnabled()) log.info(stringTable[55] + rule + stringTable[44] + node);
        return true;
      }
      else
      {
        log.error(stringTable[50] + rule + stringTable[44] + node + 
          stringTable[49] + rule.getFromPort() + stringTable[56] +
          stringTable[52] + stringTable[48] +  stringTable[51]);
      }
    }
    catch(Exception ex)
    {
      log.error(stringTable[50] + rule + stringTable[44] + node, ex);
    }
    
    return false;
  }
  
  void cancelRemoteForwarding(ForwardingRule rule, boolean logInfo)
  {
    // Does nothing without a live session or an existing forwarding client, so a call after
    // disconnect neither throws nor creates a client.
    if(!isConnected() || forwardingClient == null) return;
    
    rule = copyIfFromHostEmpty(rule);

    if(log.isDebugEnabled())
      log.debug(stringTable[47] + rule + stringTable[44] + node);
    
    try
    {
      forwardingClient.cancelRemoteForwarding(rule.getFromHost(), rule.getFromPort());
      if(logInfo || log.isDebugEnabled()) log.info(stringTable[46] + rule + stringTable[44] + node);
    }
    catch(Exception ex)
    {
      log.error(stringTable[45] + rule + stringTable[44] + node, ex);
    }
  }

  /**
   * Return a copy of the specified forwarding rule with the rule's fromHost set to node.getExternalHost() if it is null (the
   * wildcard value).  Return the specified rule if the from host is non-null.
   *
   * @param rule ForwardingRule
   * @return ForwardingRule
   */
  public ForwardingRule copyIfFromHostEmpty(ForwardingRule rule)
  {
    // The copy keeps the original from port, to host and to port. Only a null fromHost triggers
    // it, so a rule whose fromHost is already set is returned unchanged.
    return rule.getFromHost() == null
      ? new ForwardingRule(node.getExternalHost(), rule.getFromPort(),  rule.getToHost(), rule.getToPort())
      : rule;
  }

  /**
   * Destroy the ForwardingClient associated with this connection.
   *
   * @param cancelRemote boolean True to cancel all remote forwardings before the client is released.
   */
  private void closeForwarding(boolean cancelRemote)
  {
    if(forwardingClient == null) return;

    // Remote forwardings can only be cancelled over a live session. When cancelRemote is false, or
    // the session is gone, the forwardings are left to the server side.
    if(cancelRemote && isConnected())
    {
      try
      {
        log.debug(stringTable[29] + this);
        forwardingClient.cancelAllRemoteForwarding(true);
      }
      catch(Exception ex)
      {
        log.error(stringTable[28] + this + stringTable[0] + ex);
      }
    }

    // The listener is removed and the fields cleared even when cancellation failed, so the next
    // ensureForwardingClient always builds a new client.
    forwardingClient.removeListener(forwardingListener);
    clearForwarding();
  }


  private synchronized void clearForwarding()
  {
    forwardingListener = null;
    forwardingClient = null;
  }

  /**
   * Start local forwarding on this connection for the specified forwarding rule.  A from port of -1
   * selects a random local port.
   *
   * @param rule FowardingRule
   * @param logInfo boolean True to log activity at level INFO, false to log at level DEBUG
   * @return int The local port used for forwarding, or -1 if forwarding did not start.
   */
  int startLocalForwarding(ForwardingRule rule, boolean logInfo)
  {
    // A from port of -1 selects the random-port path. Any other value is used as the literal local
    // port and also as the return value.
    boolean randomPort = rule.getFromPort() == -1;

    try
    {
      if(!ensureForwardingClient())
      {
        log.error(stringTable[22] + rule + stringTable[23] + node + stringTable[15]);
        return -1;
      }

      // For a fixed port that the forwarding client already reports for this host, the method
      // returns that port without starting a second forwarding.
      if(!randomPort && forwardingClient.hasRemoteForwarding(rule.getFromHost(), rule.getFromPort()))
      {
        if(log.isDebugEnabled()) log.debug(stringTable[22] + rule + stringTable[23] + node + stringTable[12]);
        return rule.getFromPort();
      }

      // No forwarding without a known host public key
      if(node.getEncodedHostPublicKey() == null)
      {
        if(log.isDebugEnabled()) log.debug(stringTable[22] + rule + stringTable[23] + node + stringTable[14]);
        return -1;
      }

      if(log.isDebugEnabled())
      {
        log.debug(stringTable[20] + (randomPort ? stringTable[21] : "") + stringTable[19] +
          rule + stringTable[23] + node);
      }

      int port;

      if(randomPort)
      {
        // Returns the local port that was actually bound, for example some free port chosen by the
        // library when the rule's from port was -1. That value is what the caller receives.
        port = forwardingClient.startLocalForwardingOnRandomPort(rule.getFromHost(), 50, rule.getToHost(), rule.getToPort());
        
        if(logInfo || log.isDebugEnabled()) log.info(stringTable[16] + rule + 
          stringTable[23] + node + stringTable[18] + port);
      }
      else
      {
        port = rule.getFromPort();
        forwardingClient.startLocalForwarding(rule.getFromHost(), rule.getFromPort(), rule.getToHost(), rule.getToPort());
        if(logInfo || log.isDebugEnabled()) log.info(stringTable[17] + rule + stringTable[23] + node);
      }
      
      return port;
    }
    catch(Exception ex)
    {
      log.error(stringTable[13] + rule + stringTable[23] + node, ex);
    }
    
    return -1;
  }
  
  void stopLocalForwarding(ForwardingRule rule, boolean logInfo)
  {
    if(!isConnected() || forwardingClient == null) return;
    
    if(log.isDebugEnabled())
      log.debug(stringTable[42] + rule + stringTable[44] + node);
    
    try
    {
      // The rule is passed as given, without copyIfFromHostEmpty, so the host must match the one
      // used when the forwarding was started.
      forwardingClient.stopLocalForwarding(rule.getFromHost(), rule.getFromPort(), true);
      if(logInfo || log.isDebugEnabled()) log.info(stringTable[43] + rule + stringTable[44] + node);
    }
    catch(Exception ex)
    {
      log.error(stringTable[41] + rule + stringTable[44] + node, ex);
    }
  }

  void disconnect(boolean logInfo, boolean stopForwarding)
  {
    // A null sshClient means there is no session, so repeated disconnects are no-ops.
    if(sshClient == null) return;
    
    if(logInfo || log.isDebugEnabled()) log.info(stringTable[31] + node);

    // Forwarding is closed first, because cancelling remote forwardings needs the session that is
    // about to be closed.
    closeForwarding(stopForwarding);

    try
    {
      sshClient.disconnect();
    }
    catch(Error err)
    {
      log.debug(stringTable[30] + node);
    }

    clearSession();
  }
  
  private synchronized void clearSession()
  {
    sshClient = null;
    remoteAddress = null;
    activity = null;
  }

  /**
   * The connect thread is asked to stop and forgotten before disconnecting. Remote forwardings are
   * not cancelled (stopForwarding is false), but closeForwarding still discards the local
   * forwarding client.
   */
  synchronized void stop()
  {
    if(connectThread != null)
      connectThread.requestStop();

    connectThread = null;

    disconnect(true, false);
  }

  synchronized void interruptConnect()
  {
    if(connectThread == null)
    {
      log.warn(stringTable[24]);
    }
    else
    {
      connectThread.interrupt();
    }
  }

  ConnectResult connect(boolean logInfo)
  {
    // Already connected: the earlier result is returned unchanged and no second session is opened.
    if(isConnected())
    {
      log.warn(stringTable[4] + node);
      return getResult();
    }

    if(log.isDebugEnabled() || logInfo) log.debug(stringTable[7] + node + stringTable[8] + stringTable[3]);
    
    SocketTransport transport;
    SshClient client;
    
    try
    {
      // A plain TCP connect with DmzConstants.CONNECT_TIMEOUT_MILLIS lets a refused or unreachable
      // port fail fast with a ConnectException, before the SSH handshake starts.
      checkReachable();
      transport = new SocketTransport(node.getInternalHost(), node.getInternalPort());
      SshConnector con = SshConnector.getInstance();
      con.setSupportedVersions(2);
      // Host key verification uses the node's stored encoded public key, which may be null when no
      // key is known yet.
      con.setKnownHosts(new SshHostKeyVerification(node.getEncodedHostPublicKey()));
  
      con.getContext(2).setBannerDisplay(new SshBannerDisplayHandler());
      client = con.connect(transport, DmzConfig.getInstance().getU(), true);
    }
    catch(ConnectException ex)
    {
      handleError(stringTable[10] + node + stringTable[0] + ex + stringTable[11]);
      // A refused TCP connection is recorded as CONNECTING rather than as an error status, so
      // callers can treat it as still trying.
      return setResult(ConnectResult.Status.CONNECTING, ex.toString());
    }
    catch(SshException ex)
    {
      handleError(stringTable[10] + node + stringTable[6] + ex.getReason() + stringTable[0] + ex);
      // SshException reasons 9 and 8 are mapped to key statuses: NEED_SERVER_KEY when the node has
      // no stored host key, SERVER_KEY_UNTRUSTED when it has one. Any other reason becomes
      // SSH_ERROR.
      ConnectResult.Status s =
        (ex.getReason() == 9 || ex.getReason() == 8)
          ? (node.getEncodedHostPublicKey() == null ? ConnectResult.Status.NEED_SERVER_KEY : ConnectResult.Status.SERVER_KEY_UNTRUSTED)
          : ConnectResult.Status.SSH_ERROR;
      return setResult(s, ex.toString());
    }
    catch(Exception ex)
    {
      handleError(stringTable[10] + node + stringTable[0] + ex);
      return setResult(ConnectResult.Status.GENERAL_ERROR, ex.toString());
    }
    
    // Only SSH2 is enabled above, but the session is still checked so that the casts below cannot
    // fail.
    if(!(client instanceof Ssh2Client))
    {
      String error = stringTable[9] + client;
      handleError(error);
      return setResult(ConnectResult.Status.SSH_ERROR, error);
    }

    try
    {
      authenticate((Ssh2Client) client);
    }
    catch(Exception ex)
    {
      handleError(stringTable[5] + node + stringTable[2] + ex);
      return setResult(ConnectResult.Status.CLIENT_CREDENTIALS_REJECTED, ex.toString());
    }

    // The session fields are published only after authentication succeeds, so isConnected stays
    // false for a connection that failed to authenticate.
    setSession((Ssh2Client) client, transport.getInetAddress());
    if(logInfo || log.isDebugEnabled()) logConnected();
    
    return setResult(ConnectResult.Status.RUNNING, null);
  }

  private void checkReachable() throws IOException
  {
    // Uses the same internal host and port as the SSH transport, so a success here means the later
    // SocketTransport targets a listening port.
    InetSocketAddress addr = new InetSocketAddress(node.getInternalHost(),node.getInternalPort());
    
    if(log.isDebugEnabled()) log.debug(stringTable[26] + addr + stringTable[25] + DmzConstants.CONNECT_TIMEOUT_MILLIS + stringTable[27]);
    
    Socket socket = new Socket();
    socket.connect(addr, DmzConstants.CONNECT_TIMEOUT_MILLIS);
    socket.close();
  }

  private synchronized void setSession(Ssh2Client client, InetAddress address)
  {
    activity = new ConnectionActivity();
    sshClient = client;
    remoteAddress = address;
  }
  
  private void handleError(String error)
  {
    // Every failure path goes through here, and any half-open session is disconnected before the
    // error is logged.
    disconnect(false, false);

    if(log.isDebugEnabled())
    {
      log.debug(error);
      return;
    }
    
    // Outside debug mode, an error repeating the previous message is logged only after
    // DmzConstants.DMZ_NODE_CONNECT_ERROR_MILLIS has passed. A different message is logged at once
    // and restarts the window.
    long now = System.currentTimeMillis();
    
    if(now - lastErrorTime > DmzConstants.DMZ_NODE_CONNECT_ERROR_MILLIS || !error.equals(lastError))
    {
      log.error(error);
      lastErrorTime = now;
      lastError = error;
    }
  }

  private void logConnected()
  {
    StringBuilder builder = new StringBuilder(stringTable[33] + node);
    // An extra note is appended when the node has no stored host public key.
    if(node.getEncodedHostPublicKey() == null) builder.append(stringTable[32]);
    log.info(builder.toString());
  }

  private void authenticate(Ssh2Client client) throws DmzException, SshException
  {
    if(log.isDebugEnabled()) log.debug(stringTable[39]);
    
    // The key material comes from the SshKeyAuth singleton. Only a result of 1 counts as success.
    // The values 2, 3 and 4 and any other value each throw a DmzException with a different
    // message.
    int result = client.authenticate(SshKeyAuth.getInstance().get());
    
    switch(result)
    {
      case 1:

        if(log.isDebugEnabled()) log.debug(stringTable[35] + node);
        return;

      case 2:
        throw new DmzException(stringTable[38] + node);

      case 3:
        throw new DmzException(stringTable[36] + node);

      case 4:
        throw new DmzException(stringTable[40] + node);
      
      default:
        // The unexpected numeric result is included in the message so that it can be diagnosed.
        throw new DmzException(stringTable[37] + result + stringTable[34] + node);
    }
  }

  synchronized boolean isConnected()
  {
    // Both checks are needed: sshClient is null before connect and after disconnect, and a
    // non-null client can still report that its transport has dropped.
    return sshClient != null && sshClient.isConnected();
  }
  
  synchronized ConnectResult setResult(ConnectResult.Status status, String message)
  {
    lastResult = new ConnectResult(status, message);
    return lastResult;
  }

  synchronized ConnectResult getResult()
  {
    return lastResult;
  }

  public synchronized InetAddress getInetAddr()
  {
    return remoteAddress;
  }

  /**
   * Does nothing without a live session. Otherwise it forces a key exchange to generate traffic
   * and then stamps the activity record.
   */
  void keepAlive() throws SshException
  {
    if(!isConnected()) return;
    sshClient.forceKeyExchange();
    activity.setStamp();
  }

  synchronized boolean isIdle()
  {
    // Delegates to the activity record created in setSession, so it relies on a session having
    // been set.
    boolean idle = activity.isIdle();
    
    if(idle && log.isDebugEnabled()) log.debug(stringTable[58]);
    
    return idle;
  }

  /**
   * Copies the string into a mutable char array for xorDecode. A one-character input gets an extra
   * XOR with 'e' before decoding.
   */
  private static char[] toXorChars(String str)
  {
    char[] chars = str.toCharArray();
    if(chars.length == 1) chars[0] ^= 'e';
    return chars;
  }

  // Decodes a string by XOR with a five-position repeating key
  private static String xorDecode(char[] chars)
  {
    // Each character is XORed in place with a key chosen by its position modulo 5. The result is
    // interned, so equal decoded strings share one instance.
    for(int mx = chars.length, ix = 0; mx > ix; ix++)
    {
      int key;
      switch(ix % 5)
      {
        case 0: key = 86; break;
        case 1: key = 86; break;
        case 2: key = 89; break;
        case 3: key = 118; break;
        default: key = 101; break;
      }
      chars[ix] ^= key;
    }
    return new String(chars).intern();
  }
  /**
   * Message fragments for the log calls and toString, addressed by fixed index. They are built
   * once when the class loads, so new entries must be appended to keep existing indices valid.
   */
  private static String[] stringTable;
  static
  {
    stringTable = new String[]
    {
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars(""))
    };
  }

}
