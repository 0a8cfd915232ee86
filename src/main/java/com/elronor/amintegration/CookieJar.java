/*
 * Process-wide registry of Cookie objects in one eagerly created singleton, keyed by the Base64
 * text of each cookie's token. Cookies are added, looked up by token or by user id, and removed by
 * token or by cookie object. Each operation logs its outcome at debug level. The backing Hashtable
 * synchronizes each single put, get and remove call.
 */
package com.elronor.amintegration;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class CookieJar
{
  private static final CookieJar instance = new CookieJar();
  private static final Logger log = Logger.getLogger("");
  /**
   * String keys from toKey are used because byte arrays compare by identity: two arrays with equal
   * bytes give equal Base64 strings and so reach the same entry.
   */
  private Map cookies;

  private CookieJar()
  {
    cookies = new Hashtable();
  }

  public static CookieJar getInstance()
  {
    return instance;
  }

  
  /**
   * Replaces any cookie already stored under the same token and returns the replaced one, or null
   * if the token was new.
   */
  public Cookie add(Cookie cookie)
  {
    if(log.isDebugEnabled())
    {
      log.debug((new StringBuilder()).append("").append(cookie).toString());
    }
    return (Cookie)cookies.put(toKey(cookie.getCookie()), cookie);
  }

  
  /**
   * Returns the first value in the Hashtable's iteration order, which is unspecified, or null when
   * the jar is empty.
   */
  public Cookie anyCookie()
  {
    Iterator i = cookies.values().iterator();
    Cookie cookie = i.hasNext() ? (Cookie)i.next() : null;
    if(log.isDebugEnabled())
    {
      log.debug((new StringBuilder()).append("").append(cookie).toString());
    }
    return cookie;
  }

  
  public Cookie get(byte bytes[])
  {
    Cookie cookie = (Cookie)cookies.get(toKey(bytes));
    if(log.isDebugEnabled())
    {
      log.debug((new StringBuilder()).append("").append(cookie).toString());
    }
    return cookie;
  }

   
  /**
   * Linear scan over all cookies that returns the first one whose user id equals the argument. If
   * a user has several cookies, which one is found depends on iteration order. A null argument
   * matches nothing, because stored user ids are never null, so the result is null.
   */
  public Cookie get(String userId)
  {
    Iterator i = cookies.values().iterator();
    do
    {
      if(!i.hasNext())
      {
        break;
      }
      Cookie cookie = (Cookie)i.next();
      if(cookie.getUserId().equals(userId))
      {
        if(log.isDebugEnabled())
        {
          log.debug((new StringBuilder()).append("").append(cookie).toString());
        }
        return cookie;
      }
    } while(true);
    if(log.isDebugEnabled())
    {
      log.debug((new StringBuilder()).append("").append(userId).append('"').toString());
    }
    return null;
  }

  
  /**
   * Returns null when no entry has this token; the debug message then prints the encoded token,
   * since there is no cookie to show.
   */
  public Cookie remove(byte bytes[])
  {
    Cookie cookie = (Cookie)cookies.remove(toKey(bytes));
    if(log.isDebugEnabled())
    {
      if(cookie == null)
      {
        log.debug((new StringBuilder()).append("").append(Cookie.toString(bytes)).toString());
      } else
      {
        log.debug((new StringBuilder()).append("").append(cookie).toString());
      }
    }
    return cookie;
  }

  
  /**
   * Removal goes by the cookie's token, so an entry stored under equal bytes is removed even if it
   * is a different Cookie object.
   */
  public Cookie remove(Cookie cookie)
  {
    Cookie removed = (Cookie)cookies.remove(toKey(cookie.getCookie()));
    if(log.isDebugEnabled())
    {
      if(removed == null)
      {
        log.debug((new StringBuilder()).append("").append(cookie).toString());
      } else
      {
        log.debug((new StringBuilder()).append("").append(cookie).toString());
      }
    }
    return removed;
  }

  public String toKey(byte bytes[])
  {
    return Cookie.toString(bytes);
  }

  
}
