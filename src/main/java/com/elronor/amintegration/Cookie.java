/*
 * Holds one authenticated session: an opaque byte token, the user id, the JAAS LoginContext and
 * the AMContext whose authentication, authorization, profile and provisioning modules it exposes
 * by delegation. Both constructors end in the validating one, so every instance has a non-empty
 * token, a non-blank user id and both contexts. The static toString gives the single-line Base64
 * form of a token, which CookieJar also uses as its map key.
 */
package com.elronor.amintegration;

import com.dalrolia.passport.am.api.context.AMContext;
import com.dalrolia.passport.am.api.service.AMAuthenticationModule;
import com.dalrolia.passport.am.api.service.AMAuthorizationModule;
import com.dalrolia.passport.am.api.service.AMSelfProvisioningModule;
import com.dalrolia.passport.am.api.service.AMUserProfile;
import com.dalrolia.util.StringUtil;
import com.elronor.util.GUIDGenerator;
import com.elronor.util.codec.Base64;

import javax.security.auth.login.LoginContext;

import org.apache.log4j.Logger;

public class Cookie
{
  private static final Logger log = Logger.getLogger("");
  private byte cookieBytes[];
  private String userId;
  private LoginContext loginContext;
  private AMContext amContext;

  public Cookie(byte[] cookieBytes, String userId, LoginContext loginContext, AMContext amContext)
  {
    if(cookieBytes == null || cookieBytes.length == 0)
    {
      throw new IllegalArgumentException("");
    }
    if(StringUtil.isNullEmptyOrBlank(userId))
    {
      throw new IllegalArgumentException("");
    }
    if(loginContext == null)
    {
      throw new IllegalArgumentException("");
    }
    if(amContext == null)
    {
      throw new IllegalArgumentException("");
    }
    // The caller's array is stored as is, not copied, and getCookie returns that same array, so
    // its contents must not change while the cookie is in use.
    this.cookieBytes = cookieBytes;
    this.userId = userId;
    this.loginContext = loginContext;
    this.amContext = amContext;
    // Logging comes only after every field is set because the message embeds toString(), which
    // reads userId and cookieBytes.
    if(log.isDebugEnabled())
    {
      log.debug((new StringBuilder()).append("").append(this).toString());
    }
  }

  public Cookie(String userId, LoginContext loginContext, AMContext amContext)
  {
    // The token is the bytes of a freshly generated GUID string, encoded with the platform default
    // charset by String.getBytes().
    this(GUIDGenerator.getInstance().getGUID().getBytes(), userId, loginContext, amContext);
  }

  public byte[] getCookie()
  {
    return cookieBytes;
  }

  public String getUserId()
  {
    return userId;
  }

  public LoginContext getLoginContext()
  {
    return loginContext;
  }

  /**
   * Each module accessor asks the AMContext on every call, so it returns whatever that context
   * holds at that moment.
   */
  public AMUserProfile getUserProfile()
  {
    return amContext.getUserProfile();
  }

  public AMAuthenticationModule getAuthenticationModule()
  {
    return amContext.getAuthenticationModule();
  }

  public AMAuthorizationModule getAuthorizationModule()
  {
    return amContext.getAuthorizationModule();
  }

  public AMSelfProvisioningModule getSelfProvisioningModule()
  {
    return amContext.getSelfProvisioningModule();
  }

  public static String toString(byte cookie[])
  {
    return Base64.encodeWithoutLineSuffix(cookie);
  }

  @Override
  public String toString()
  {
    return (new StringBuilder()).append("").append(userId).append("").append(toString(cookieBytes)).append('>').toString();
  }

   
}
