/*
 * Stores each event received while started through a DataStoreManager, one transaction per event,
 * and then calls makeTransient on it. onStart asks the superclass to start first and only then
 * obtains a new manager; onStop closes and drops the manager before delegating to the superclass
 * stop. Events arriving while not started are ignored.
 */
package com.elronor.events2.router;

import com.elronor.events2.EventSubscriber;
import com.elronor.events2.EventSystemException;
import com.elronor.events2.event.Event;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;

public class PersistenceRouter extends OutboundEventRouter
    implements EventSubscriber {
  private DataStoreManager dataStoreManager = null;

  public PersistenceRouter() {
  }

  /**
   * Synchronized so transactions on the single shared manager never interleave; if store throws,
   * commit and makeTransient are not reached.
   */
  public synchronized void onEvent(Event event) {
    if (!isStarted()) return;
    dataStoreManager.beginTransaction();
    dataStoreManager.store(event);
    dataStoreManager.commit();
    event.makeTransient();
  }

  @Override
  protected boolean onStart() throws EventSystemException {
    if (!super.onStart()) return false;
    // A new manager is created on every start, replacing the one discarded in onStop.
    dataStoreManager
      = DataStoreManagerManager.getInstance().newDataStoreManager();
    return true;
  }

  @Override
  protected boolean onStop() {
    dataStoreManager.close();
    dataStoreManager = null;
    return super.onStop();
  }
}
