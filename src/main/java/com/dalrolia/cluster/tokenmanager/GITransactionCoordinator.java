/*
 * Ties TokenManager to the current data store transaction: it reports whether one is active, and
 * for a token name it registers a ReturnTokenPostTransaction so the token goes back when the
 * transaction ends.
 */
package com.dalrolia.cluster.tokenmanager;

import com.elronor.persistence.DataStoreManagerManager;

public class GITransactionCoordinator implements TransactionCoordinator
{
	public boolean isTransactionActive()
	{
		return DataStoreManagerManager.getInstance().currentDataStoreManager().isTransactional();
	}

	public void registerTransactedAction( String tokenName )
	{
		DataStoreManagerManager.getInstance().currentDataStoreManager().registerTransactionAction( new ReturnTokenPostTransaction( tokenName ) );
	}
}
