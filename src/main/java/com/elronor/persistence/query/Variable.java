package com.elronor.persistence.query;

import java.io.Serializable;

/**
 * A query variable: the class of the variable and its name.
 */
public class Variable
  implements Serializable
{
  private Class type;
  private String variableName;

  public Variable(Class type, String variableName)
  {
    this.type = type;
    this.variableName = variableName;
  }

  public Class getType()
  {
    return this.type;
  }

  public String getVariableName()
  {
    return this.variableName;
  }
}
