/*
 * Represents one sort key for a query: an attribute name and a descending flag. It is compared and
 * hashed on both fields, so equal orderings match as map or set keys.
 */
package com.elronor.persistence.query;

import java.io.Serializable;

public class Ordering
  implements Serializable
{
  private String attribute;
  private boolean decending;
  static final long serialVersionUID = -2317560902096530424L;
  
  public Ordering(String attribute, boolean decending)
  {
    this.attribute = attribute;
    this.decending = decending;
  }
  
  public String getAttribute()
  {
    return this.attribute;
  }
  
  public boolean isDecending()
  {
    return this.decending;
  }
  
  public boolean equals(Object o)
  {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Ordering)) {
      return false;
    }
    Ordering ordering = (Ordering)o;
    if (this.decending != ordering.decending) {
      return false;
    }
    if (!this.attribute.equals(ordering.attribute)) {
      return false;
    }
    return true;
  }
  
  public int hashCode()
  {
    int result = this.attribute.hashCode();
    // The flag adds 1 when descending, so "name" descending hashes one higher than "name"
    // ascending.
    result = 29 * result + (this.decending ? 1 : 0);
    return result;
  }
}
