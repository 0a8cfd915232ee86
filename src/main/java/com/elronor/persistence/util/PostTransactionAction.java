package com.elronor.persistence.util;

/**
 * An action run once the surrounding transaction has ended: {@link #postCommit()} after a commit,
 * {@link #postRollback()} after a rollback.
 */
public interface PostTransactionAction
{
	public void postCommit();

	public void postRollback();
}
