/*
 * Immutable outcome of one connection attempt: a status plus an optional error message. The
 * no-argument form means an attempt still CONNECTING, with no message.
 */
package com.dalrolia.dmznode.ssh;

/**
 * Outcome of the last connection attempt to a DMZ node.
 */
public class ConnectResult
{
  public enum Status
  {
    CONNECTING, RUNNING, NEED_SERVER_KEY, SERVER_KEY_UNTRUSTED, CLIENT_CREDENTIALS_REJECTED, SSH_ERROR, GENERAL_ERROR
  }

  private final Status status;
  private final String errMsg;

  public ConnectResult()
  {
    this(Status.CONNECTING, null);
  }

  public ConnectResult(Status status, String errMsg)
  {
    this.status = status;
    this.errMsg = errMsg;
  }

  public Status getStatus()
  {
    return status;
  }

  public String getErrMsg()
  {
    return errMsg;
  }

  /**
   * Only RUNNING returns true; every other status, including CONNECTING and NEED_SERVER_KEY,
   * returns false.
   */
  public boolean isConnectedAndTrusted()
  {
    return status == Status.RUNNING;
  }
}
