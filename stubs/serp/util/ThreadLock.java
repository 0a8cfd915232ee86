// Stand-in for serp.util.ThreadLock (the serp release on Maven Central lacks it): a lock that the owning thread may take again.
package serp.util;

import java.util.concurrent.locks.ReentrantLock;

public class ThreadLock {
    private final ReentrantLock lock = new ReentrantLock();

    public void lock() {
        lock.lock();
    }

    public void unlock() {
        if (lock.isHeldByCurrentThread())
            lock.unlock();
    }
}
