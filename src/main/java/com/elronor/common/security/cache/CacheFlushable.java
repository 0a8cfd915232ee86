package com.elronor.common.security.cache;

/**
 * Something whose cached users can be flushed.
 */
public interface CacheFlushable {
	void flushUser(String userId, boolean removeFromTac);
	void flushUsers();
}
