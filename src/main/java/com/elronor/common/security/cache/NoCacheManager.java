package com.elronor.common.security.cache;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A CacheManager that does not cache user objects.
 *
 */
public class NoCacheManager extends CacheManager {
	/**
	 * Does nothing.
	 *
	 */
	@Override
	public void addUser(byte[] key, String userId) {
	}




	/**
	 * Does nothing.
	 *
	 */
	@Override
	public void removeUser(byte[] key) {
	}




	/**
	 * Returns an empty list.
	 *
	 */
	@Override
	public List getCachedUserIds() {
		return Collections.EMPTY_LIST;
	}




	/**
	 * Does nothing.
	 *
	 */
	@Override
	public void setCachedUserIds(List userIds) {
	}




	/**
	 * Returns null.
	 *
	 */
	@Override
	public String getUserId(byte[] key) {
		return null;
	}




	/**
	 * Returns null.
	 *
	 */
	@Override
	public String getUserName(byte[] key) {
		return null;
	}




	/**
	  * Returns null.
	  *
	  */
	@Override
	public Boolean isAdmin(byte[] key) {
		return null;
	}




	/**
	 * Does nothing.
	 *
	 */
	@Override
	public void setUserName(byte[] key, String userId) {
	}

  /**
   * Does nothing.
   *
   */
  @Override
  public void addPermissions(String userId, Collection perms) {
  }
}
