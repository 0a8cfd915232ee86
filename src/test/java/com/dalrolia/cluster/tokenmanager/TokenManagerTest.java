/*
 * Checks that a token is reentrant for its holder and that a second thread queues until every hold
 * is returned.
 */
package com.dalrolia.cluster.tokenmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TokenManagerTest {

    @Test
    public void secondTakerWaitsUntilTokenIsReturned() throws Exception {
        final TokenManager tm = TokenManager.getInstance();
        tm.getToken("t");
        tm.getToken("t"); // the holder may take it again
        final CountDownLatch got = new CountDownLatch(1);
        Thread other = new Thread(() -> {
            tm.getToken("t");
            got.countDown();
            tm.returnToken("t");
        });
        other.start();
        while (!tm.getQueueDepths().containsKey("t")) Thread.sleep(10);
        tm.returnToken("t");
        // The holder took the token twice, so after one return it still holds it and the other
        // thread stays queued.
        assertEquals(1, tm.getQueueDepths().get("t").intValue());
        tm.returnToken("t");
        assertTrue(got.await(5, TimeUnit.SECONDS));
        other.join();
        // Once both threads have returned it, no token remains outstanding.
        assertEquals(0, tm.getNumOutstandingTokens().intValue());
    }
}
