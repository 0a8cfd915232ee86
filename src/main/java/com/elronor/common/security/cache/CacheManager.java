package com.elronor.common.security.cache;

import com.dalrolia.util.StringUtil;
import com.elronor.cachet.administration.Administrator;
import com.elronor.common.security.util.Configuration;
import com.elronor.util.codec.Base64;

import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Caches user information under a Base64 encoded key.  The cache is flushed
 * on multicast flush messages and, if configured, periodically.
 *
 */
public class CacheManager implements CacheFlushable {
	private Map<String, CachedUser> users;
	private List<String> cachedUserIds;
	private Administrator administrator;
	private Logger logger = Logger.getLogger(strings[16]);
	private static String strings[] = {
	  	charsToString(stringToChars("")),
	  	charsToString(stringToChars("")),
	  	charsToString(stringToChars("")),
	  	charsToString(stringToChars("")),
	  	charsToString(stringToChars("")),
	  	charsToString(stringToChars("")),
	  	charsToString(stringToChars("")),
	  	charsToString(stringToChars("")),
	  	charsToString(stringToChars("")),
	  	charsToString(stringToChars("")),
	  	charsToString(stringToChars("")),
	  	charsToString(stringToChars("")),
	  	charsToString(stringToChars("")),
	  	charsToString(stringToChars("")),
	  	charsToString(stringToChars("")),
	  	charsToString(stringToChars("")),
	  	charsToString(stringToChars("")),
	  	charsToString(stringToChars("")),
	  	charsToString(stringToChars("")),
	  	charsToString(stringToChars("")),
	  	charsToString(stringToChars("")),
	  	charsToString(stringToChars("")),
	  	charsToString(stringToChars("")),
	  	charsToString(stringToChars("")),
	  	charsToString(stringToChars("")),
	  };




	/**
	 * Constructor.
	 *
	 */
	public CacheManager() {
		users = new Hashtable<String, CachedUser>();
		cachedUserIds = Collections.synchronizedList(new LinkedList<String>());
		if(!StringUtil.isNullEmptyOrBlank(Configuration.getCacheIP())) {
			logger.debug(strings[15]);
			CacheFlusher flusher = new CacheFlusher(this);
			flusher.start();
		}

		if(Configuration.getCacheFlushInterval() > 0) {
			logger.debug(strings[17]);
			PeriodicCacheFlusher cacheFlusher = new PeriodicCacheFlusher(Configuration.getCacheFlushInterval(), this);
			cacheFlusher.start();
		}
	}




	/**
	 * Flushes the specified user from the cache.  This method implements the CacheFlushable interface.
	 *
	 * @param userId The User Id.
	 * @param removeFromTac True if the user should also be removed through the Administrator.
	 *
	 */
	public void flushUser(String userId, boolean removeFromTac) {
		logger.debug(strings[0] + userId);
		cachedUserIds.remove(userId);
		Iterator<CachedUser> iter = users.values().iterator();
		while(iter.hasNext()) {
			CachedUser user = iter.next();
			if(user.getUserId().equals(userId)) {
				iter.remove();
				break;
			}
		}
		if(removeFromTac) {
			if(administrator == null) {
				administrator = new Administrator();
			}
			try {
				administrator.removeUser(userId, userId);
			} catch(Exception e) {
				logger.error(e);
			}
		}
		logger.debug(strings[1]);
	}




	/**
	 * Flushes all cached users from the cache.  This method implements the CacheFlushable interface.
	 *
	 */
	public void flushUsers() {
		logger.debug(strings[13]);
		users.clear();
		cachedUserIds.clear();
		logger.debug(strings[14]);
	}




	/**
	 * Returns the value of the "CachedUserIds" property.
	 *
	 */
	public List getCachedUserIds() {
		return this.cachedUserIds;
	}




	/**
	 * Sets the "CachedUserIds" property to the specified value.
	 *
	 */
	public void setCachedUserIds(List<String> cachedUserIds) {
		this.cachedUserIds = cachedUserIds;
	}




	/**
	 * Adds a cached user to this cache.
	 *
	 */
	public void addUser(byte[] key, String userId) {
		CachedUser user = findUserByKey(key);
		if(user == null) {
			user = new CachedUser(userId);
			users.put(Base64.encode(key), user);
			if(!cachedUserIds.contains(userId)) {
				cachedUserIds.add(userId);
			}
			logger.debug(strings[6] + userId + strings[9]);
		}
	}




	/**
	 * Adds a user to this CacheManager.  The user is only added if
	 * it cannot be found by key.
	 *
	 */
	public void addUser(byte[] key, String userId, String userName, Collection<String> permissions) {
		CachedUser user = findUserByKey(key);
		if(user == null) {
			user = new CachedUser(userId, userName, permissions);
			users.put(Base64.encode(key), user);
			logger.debug(strings[6] + userId + strings[9]);
		}
	}




	/**
	 * Removes a user from the cache.
	 *
	 */
	public void removeUser(byte[] key) {
		if(key == null) return;

		CachedUser user = users.get(Base64.encode(key));
		if(user == null) {
			logger.debug(strings[12]);
		} else {
			String userId = user.getUserId();
			users.remove(Base64.encode(key));
			logger.debug(strings[11] + userId + strings[10]);
		}
	}




	/**
	 * Returns the user id of the cached user that corresponds to the specified key.
	 *
	 */
	public String getUserId(byte[] key) {
		if(key == null) return null;

		CachedUser user = users.get(Base64.encode(key));
		if(user != null) {
			logger.debug(strings[18] + user.getUserId() + strings[19] + user.getPermissions());
			return user.getUserId();
		}
		return null;
	}




	/**
	 * Returns the user name of the cached user that corresponds to the specified key.
	 *
	 */
	public String getUserName(byte[] key) {
		if(key == null) return null;

		CachedUser user = users.get(Base64.encode(key));
		return user == null ? null : user.getUserName();
	}




	/**
	  * Returns whether the specified user is an administrator.
	  *
	  */
	public Boolean isAdmin(byte[] key) {
		CachedUser user = findUserByKey(key);
		if(user == null) {
			logger.debug(strings[22]);
			return null;
		}

		Collection permissions = user.getPermissions();
		if(permissions == null) {
			return null;
		}

		logger.debug(strings[21] + permissions.size() + strings[7] + user.getUserId() + strings[20] + (permissions.contains(strings[23]) || permissions.contains(strings[24])));
		return permissions.contains(strings[23]) || permissions.contains(strings[24]);
	}




	/**
	 * Sets the user name  of the cached user that corresponds to the specified key.
	 *
	 */
	public void setUserName(byte[] key, String userName) {
		CachedUser user = findUserByKey(key);
		if(user != null) {
			user.setUserName(userName);
		}
	}




	/**
	 * Returns the permissions collection for the specified user id.
	 *
	 */
	public Collection getPermissions(String userId) {
		CachedUser user = findUserById(userId);
		return user == null ? null : user.getPermissions();
	}




	/**
	 * Sets the permissions for the specified user.
	 *
	 */
	public void setPermissions(String userId, Collection<String> permissions) {
		CachedUser user = findUserById(userId);
		if(user == null) {
			logger.debug(strings[5] + userId);
		} else {
			user.setPermissions(permissions);
			logger.debug(strings[8] + permissions.size() + strings[7] + userId);
		}
	}




  /**
   * Adds the specified permissions to the specified user.
   *
   */
  public void addPermissions(String userId, Collection<String> newPermissions) {
    CachedUser user = findUserById(userId);
    if(user == null) {
      logger.debug(strings[5] + userId);
    } else {
      user.addPermissions(newPermissions);
      logger.debug(strings[6] + newPermissions.size() + strings[4] + userId);
    }
  }




	/**
	 * Returns the cached user for the specified key.  Returns null if the user is not found.
	 *
	 */
	private CachedUser findUserByKey(byte[] key) {
		return users.get(Base64.encode(key));
	}




	/**
	  * Returns the cached user information.  Returns null if the user information is not cached.
	  *
	  */
	private CachedUser findUserById(String userId) {
		Iterator users = this.users.values().iterator();
		while(users.hasNext()) {
			CachedUser user = (CachedUser)users.next();
			if(user.getUserId().equals(userId)) {
				logger.debug(strings[2] + userId);
				return user;
			}
		}

		logger.debug(strings[3] + userId);

		// The user id was not found.
		return null;
	}




	private static char[] stringToChars(final String s) {
	  char[] cs = s.toCharArray();

	  if (cs.length == 1) {
	    cs[0] ^= 59;
	  }
	  return cs;
	}




	private static String charsToString(final char[] cs) {
	  int a;
	  for (int i = 0; i < cs.length; i++) {
	    switch (i % 5) {
	    case 0:
	      a = 76;
	      break;

	    case 1:
	      a = 82;
	      break;

	    case 2:
	      a = 117;
	      break;

	    case 3:
	      a = 95;
	      break;

	    default:
	      a = 59;
	      break;
	  }
	  cs[i] ^= a;
	}
	return (new String(cs)).intern();
	}
}
