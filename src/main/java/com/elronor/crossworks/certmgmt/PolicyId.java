/*
 * Identifier type for policies, a SecurityId subclass supplying its own prefix; Policy creates and
 * rebuilds ids with it.
 */
package com.elronor.crossworks.certmgmt;

public class PolicyId extends SecurityId
{
  static final long serialVersionUID = -2640286734850413498L;

  public PolicyId()
  {
  }

  public PolicyId(String policyId)
  {
    super(policyId);
  }

  @Override
  protected String getPrefix()
  {
    return "";
  }
}
