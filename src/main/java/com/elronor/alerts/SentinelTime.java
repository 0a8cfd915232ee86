package com.elronor.alerts;

import java.util.Date;

/**
 * A date (superclass) instance marking a sentinel time.
 * 
 *
 */

public class SentinelTime extends Date
{
  static final long serialVersionUID = 7511598091749902641L;

  public SentinelTime() {}
  
  public SentinelTime(long lLongTime)
  {
    super(lLongTime);
  }
  
  public SentinelTime(Date pDate)
  {
    super(pDate.getTime());
  }
}
