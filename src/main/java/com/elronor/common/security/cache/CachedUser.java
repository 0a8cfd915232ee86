package com.elronor.common.security.cache;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * This class is used to encapsulate cached user information.
 *
 */
class CachedUser {
	private String userId;
	private String userName;
	private Collection<String> permissions;
	private static String strings[] = {
	  	charsToString(stringToChars("")),
	  	charsToString(stringToChars("")),
	  	charsToString(stringToChars("")),
	  };




	/**
	 * Class constructor.
	 *
	 * @param userId the user id.
	 *
	 */
	CachedUser(String userId) {
		this.userId = userId;
	}




	/**
	 * Class constructor.
	 *
	 * @param userId the user id.
	 * @param userName the user name.
	 * @param permissions the user permissions.
	 *
	 */
	CachedUser(String userId, String userName, Collection<String> permissions) {
		this.userId = userId;
		this.userName = userName;
		this.permissions = permissions;
	}




	/**
	 * Returns the user id.
	 *
	 */
	String getUserId() {
		return userId;
	}




	/**
	 * Returns the user name.
	 *
	 */
	String getUserName() {
		return userName;
	}




	/**
	 * Sets the user name.
	 *
	 * @param userName the user name.
	 */
	void setUserName(String userName) {
		this.userName = userName;
	}




	/**
	 * Returns the permissions.
	 *
	 */
	Collection<String> getPermissions() {
		return permissions;
	}




	/**
	 * Sets the permissions.
	 *
	 */
	public void setPermissions(Collection<String> permissions) {
		this.permissions = Collections.synchronizedSet(new HashSet<String>());
		this.permissions.addAll(permissions);
	}

  /**
   * Adds the specified permissions to this user.
   *
   * @param newPermissions new permissions to add to this user
   */
  public void addPermissions(Collection<String> newPermissions) {
    if(this.permissions == null) {
      this.permissions = Collections.synchronizedSet(new HashSet<String>());
    }
    this.permissions.addAll(newPermissions);
  }

	@Override
	public int hashCode() {
		return this.userId.hashCode();
	}




	@Override
	public boolean equals(Object object) {
		return object instanceof CachedUser && userId.equals(((CachedUser)object).getUserId());
	}




	/**
	* Returns a String representation of this object.
	*
	*/
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(strings[1]).append(userId);
		buf.append(strings[2]).append(userName);
		buf.append(strings[0]).append(permissions);
		return buf.toString();
	}




	private static char[] stringToChars(final String s) {
	  char[] cs = s.toCharArray();

	  if (cs.length == 1) {
	    cs[0] ^= 123;
	  }
	  return cs;
	}




	private static String charsToString(final char[] cs) {
	  int a;
	  for (int i = 0; i < cs.length; i++) {
	    switch (i % 5) {
	    case 0:
	      a = 5;
	      break;

	    case 1:
	      a = 13;
	      break;

	    case 2:
	      a = 94;
	      break;

	    case 3:
	      a = 33;
	      break;

	    default:
	      a = 123;
	      break;
	  }
	  cs[i] ^= a;
	}
	return (new String(cs)).intern();
	}
}
