/*
 * Holds one null-check filter term, an attribute name plus a FilterConstant, as a serializable
 * value object. Its equality, hash and text form all come from those two fields.
 */
package com.elronor.persistence.query;

import java.io.Serializable;

public class NullComparison
  implements Serializable
{
  private String attribute;
  private FilterConstant comparison;
  static final long serialVersionUID = 5030541577493515206L;
  
  public NullComparison(String attribute, FilterConstant comparison)
  {
    this.attribute = attribute;
    this.comparison = comparison;
  }
  
  public String getAttribute()
  {
    return this.attribute;
  }
  
  public FilterConstant getComparison()
  {
    return this.comparison;
  }
  
  public String toString()
  {
    // Joins the attribute and the operator's string with a space, so attribute "price" gives
    // "price " followed by that string.
    return this.attribute + " " + this.comparison.getValue();
  }
  
  public boolean equals(Object o)
  {
    if (this == o) {
      return true;
    }
    if (!(o instanceof NullComparison)) {
      return false;
    }
    NullComparison nulls = (NullComparison)o;
    if (!this.attribute.equals(nulls.attribute)) {
      return false;
    }
    if (!this.comparison.equals(nulls.comparison)) {
      return false;
    }
    return true;
  }
  
  public int hashCode()
  {
    int result = this.attribute.hashCode();
    // Multiplies by 29 before adding the operator's hash, which keeps it consistent with equals on
    // both fields.
    result = 29 * result + this.comparison.hashCode();
    return result;
  }
}
