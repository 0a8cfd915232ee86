package com.dalrolia.dmznode.ssh;

import com.dalrolia.dmznode.ForwardingRule;

class ForwardingTask implements Runnable
{

  private boolean connect;
  private DmzNodeConnection connection;
  private ForwardingRule rule;
  private boolean result = true;
  private boolean force;

  /**
   * Task for connecting or disconnecting remote port forwarding.
   * 
   * @param connect
   *            If true, connects the forwarding, otherwise disconnects it.
   * @param sshConn
   *            The ssh connection to use to create the channel.
   * @param rule
   *            The rule to request forwarding for.
   * @param force
   *            True to force the request forwarding
   */
  ForwardingTask( boolean connect, DmzNodeConnection sshConn, ForwardingRule rule, boolean force )
  {
    this.connect = connect;
    this.connection = sshConn;
    this.rule = rule;
    this.force = force;
  }

  public void run()
  {
    if( this.connect )
    {
      this.result = this.connection.requestRemoteForwarding(this.rule, this.force);
    }
    else
    {
      this.connection.cancelRemoteForwarding(this.rule, this.force);
    }
  }

  /**
   * Getter for the results of the task.
   * 
   * @return True for success
   */
  boolean getResult()
  {
    return this.result;
  }
}
