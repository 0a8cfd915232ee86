/*
 * Checks two rules of the transaction state. Post-transaction actions run independently, so one
 * that throws does not stop the others. Only the thread that began a transaction may commit it.
 */
package com.elronor.persistence.providers.jdo.kodo;

import static org.junit.Assert.*;

import com.elronor.persistence.util.PostTransactionAction;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TransactionStateTest {

    /** The program's only action (the token manager's token return) cannot be made to fail; two test actions stand in. */
    @Test
    public void aFailingActionDoesNotStopTheOthers() {
        final List<String> calls = new ArrayList<String>();
        TransactionState state = new TransactionState();
        state.addPostTransactionAction(new PostTransactionAction() {
            public void postCommit() { throw new IllegalStateException(); }
            public void postRollback() { calls.add("first rollback"); }
        });
        state.addPostTransactionAction(new PostTransactionAction() {
            public void postCommit() { calls.add("second commit"); }
            public void postRollback() { calls.add("second rollback"); }
        });
        // true takes the commit path: the first action throws from postCommit, the second still
        // records "second commit", and no postRollback runs, which leaves exactly one call.
        state.executePostTransactionActions(true);
        assertEquals(1, calls.size());
        assertEquals("second commit", calls.get(0));
    }

    @Test
    public void anotherThreadCannotCommit() throws Exception {
        final TransactionState state = new TransactionState();
        state.begin();
        final Throwable[] failure = new Throwable[1];
        Thread other = new Thread() {
            public void run() {
                try {
                    state.commit();
                } catch (Throwable t) {
                    failure[0] = t;
                }
            }
        };
        other.start();
        other.join();
        // The other thread's commit throws IllegalStateException without ending the transaction,
        // so the beginning thread's own commit below still returns true.
        assertTrue(failure[0] instanceof IllegalStateException);
        assertTrue(state.commit());
        state.reset();
    }
}
