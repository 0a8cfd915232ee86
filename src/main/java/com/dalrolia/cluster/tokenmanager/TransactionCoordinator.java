package com.dalrolia.cluster.tokenmanager;

/**
 * Ties tokens to the current database transaction: a token taken inside one is returned when it ends.
 */
public interface TransactionCoordinator
{
	boolean isTransactionActive();

	void registerTransactedAction(String tokenName);
}
