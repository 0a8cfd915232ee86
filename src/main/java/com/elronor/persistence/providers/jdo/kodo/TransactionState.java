/*
 * Tracks one thread's possibly nested transaction: begin() counts depth and records the owning
 * thread, and only the outermost commit() or rollback() returns true. Every begin() takes
 * threadLock, and each nested commit or rollback releases it once. The outermost one keeps the
 * lock, so the caller is expected to run executePostTransactionActions and then reset(), which
 * clears the per-transaction state and releases the lock. With debug logging on, a monitor thread
 * also logs the owner and its begin stack if the transaction stays open for ten seconds.
 */
package com.elronor.persistence.providers.jdo.kodo;

import com.elronor.persistence.util.PostTransactionAction;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.log4j.Logger;

import serp.util.ThreadLock;

/**
 * Transaction state bean.  This class contains the state of a thread's
 * transaction given the thread's execution context.
 */
public class TransactionState
{
    /**
     * The logger name is built through decodeChars during class initialisation.
     */
    private static final Logger logger =
        Logger.getLogger(decodeChars(toKeyedChars("")));

    /**
     * Taken by every begin(), nested ones included; the outermost release is left to reset().
     */
    protected ThreadLock threadLock       = new ThreadLock();
    protected Thread transactionOwningThread;
    /**
     * Captured only with debug enabled, so it may be null when read by assertTransactionOwner or
     * the monitor.
     */
    protected Throwable transactionBeginTrace;
    /**
     * Non-null only with debug enabled, from the outermost begin until stopCommitMonitor.
     */
    protected CommitMonitorThread commitMonitor;
    /**
     * Number of open begin() calls: two begins give 2, and two commits bring it back to 0.
     */
    protected int transactionDepth;
    protected Collection<PostTransactionAction> postTransactionActions = new LinkedList<>(); 

    public TransactionState()
    {
        logger.debug(messages[6]);
    }

    /**
     * Begin a transaction
     * @return     True if the transaction was successfully started
     */
    public boolean begin()
    {
        threadLock.lock();
        transactionDepth++;
        logger.debug(messages[1] + transactionDepth);
        // A nested begin, such as depth 2, returns false and leaves the owner, trace and monitor
        // as they are.
        if (transactionDepth > 1) {
            logger.debug(messages[2]);
            return false;
        }
        transactionOwningThread = Thread.currentThread();
        if (logger.isDebugEnabled()) {
            // The Throwable is never thrown; it only records the stack at the point the
            // transaction began.
            transactionBeginTrace = new Throwable();
        }
        startCommitMonitor();
        return true;
    }

    /**
     * Commit a transaction
     * @return     True if the transaction was committed fully
     */
    public boolean commit()
    {
        // Ownership is checked before decrementing, so a call from the wrong thread leaves the
        // depth unchanged.
        assertTransactionOwner();
        transactionDepth--;
        logger.debug(messages[4] + transactionDepth);
        
        // Depth 2 becomes 1, releases one lock hold and returns false. Depth 1 becomes 0 and keeps
        // the lock for reset().
        if (transactionDepth > 0) {
            threadLock.unlock();
            logger.debug(messages[5]);
            return false;
        }
        stopCommitMonitor();
        return true;
    }

    /**
     * Rollback a transaction
     * @return     True if the transaction was rolled back fully
     */
    public boolean rollback()
    {
        assertTransactionOwner();
        transactionDepth--;
        logger.debug(messages[4] + transactionDepth);
    
        // Uses the same counting as commit; only the log message differs.
        if (transactionDepth > 0) {
            threadLock.unlock();
            logger.debug(messages[3]);
            return false;
        }
        stopCommitMonitor();
        return true;
    }
    
    /**
     * Reset the transaction state
     */
    public void reset()
    {
        // transactionDepth is not changed here; after an outermost commit or rollback it is
        // already 0.
        logger.debug(messages[0]);
        transactionOwningThread = null;
        transactionBeginTrace   = null;
        commitMonitor           = null;
        // Cleared so actions registered in one transaction do not run after the next one.
        postTransactionActions.clear();
        threadLock.unlock();
    }
    
    
    /**
     * Adds a PostTransactionAction to the list of actions to be performed post transaction.
     */
    public void addPostTransactionAction(PostTransactionAction postTransactionAction)
    {
        postTransactionActions.add(postTransactionAction);
    }
    
    /**
     * Executes the post transaction actions.  Depending on the boolean value passed in, either the {@link PostTransactionAction#postCommit()} or the
     * {@link PostTransactionAction#postRollback()} method of each of the post transaction actions will be invoked.
     */
    public void executePostTransactionActions(boolean committed)
    {
        PostTransactionAction action = null;
        // Actions run in the order they were added; the list is left intact until reset().
        Iterator iter = postTransactionActions.iterator();
        
        while (iter.hasNext())
        {
            action = (PostTransactionAction)iter.next();
            
            if (logger.isDebugEnabled())
            {
                logger.debug(messages[13] + committed + messages[11] + action.getClass().getName());
            }
            
            try 
            { 
                if (committed)
                {
                    action.postCommit();
                }
                else
                {
                    action.postRollback();
                }
            }
            catch (Exception e) // A failing action is logged so that the remaining actions still run
            {
                logger.error(messages[12], e);
            }
        }
    }

    protected void assertTransactionOwner()
    {
        // Compares thread references, not names.
        if (transactionOwningThread != Thread.currentThread()) {
            // Logs the owner's begin trace followed by the caller's current stack, then rejects
            // the call.
            logger.error(messages[10] +
                         transactionOwningThread.getName() + messages[7],
                         transactionBeginTrace);
            logger.error(messages[9],
                         new Throwable());
            throw new IllegalStateException(messages[8]);
        }
    }

    protected void startCommitMonitor()
    {
        // The monitor is created only when debug logging is on, matching the check in
        // stopCommitMonitor.
        if (logger.isDebugEnabled()) {
            commitMonitor = new CommitMonitorThread();
            commitMonitor.start();
        }
    }

    protected void stopCommitMonitor()
    {
        if (logger.isDebugEnabled()) {
            // Interrupting ends the ten-second sleep, and run() then exits through its catch
            // block.
            commitMonitor.interrupt();
            commitMonitor = null;
        }
    }

    /**
     * Logs the owning thread and the begin trace when a transaction is still open after ten seconds.
     */
    protected class CommitMonitorThread extends Thread
    {
        private static final String[] threadMessages = {

            decodeChars(toKeyedChars("")),
            decodeChars(toKeyedChars("")),
            decodeChars(toKeyedChars("")) };
        
        @Override
        public void run()
        {
            try {
                // Waits ten seconds before checking whether the transaction is still open.
                sleep(10000L);
                // reset() sets the owner to null, so a transaction that has been reset produces no
                // log output.
                if (transactionOwningThread == null) {
                    return;
                }
                logger.debug(threadMessages[2]);
                logger.debug(threadMessages[1] + transactionOwningThread);
                logger.debug(threadMessages[0], transactionBeginTrace);
            } catch (InterruptedException e) {
            }
        }
        
        /**
         * Only a one-character array is XORed with a fixed key; longer strings pass through
         * unchanged.
         */
        private static char[] toKeyedChars(String string)
        {
            char[] _chars = string.toCharArray();
            if(_chars.length == 1)
            {
                _chars[0] ^= 91;
            }
            return _chars;
        }

        /**
         * XORs each character with one of five keys chosen by its index mod 5. _clone is the same
         * array, so the input is modified in place, and the result is interned.
         */
        private static String decodeChars(char[] _chars)
        {
            int _length = _chars.length;
            char[] _clone = _chars;
            for(int _chr = 0; _chr < _length; _chr++)
            {
                char _c = _clone[_chr];
                switch(_chr % 5)
                {
                    case 0: // '\0'
                        _c ^= '\035';
                        break;

                    case 1: // '\001'
                        _c ^= '\031';
                        break;

                    case 2: // '\002'
                        _c ^= '~';
                        break;

                    case 3: // '\003'
                        _c ^= 'w';
                        break;

                    default:
                        _c ^= '[';
                        break;
                }
                _clone[_chr] = _c;
            }

            return (new String(_clone)).intern();
        }
    }
    
    /**
     * Filled during class initialisation, before any constructor runs; the methods refer to
     * entries by index.
     */
    private static String messages[] = {
    
        decodeChars(toKeyedChars("")),   
        decodeChars(toKeyedChars("")),        
        decodeChars(toKeyedChars("")),
        decodeChars(toKeyedChars("")),        
        decodeChars(toKeyedChars("")),           
        decodeChars(toKeyedChars("")),
        decodeChars(toKeyedChars("")),
        decodeChars(toKeyedChars("")),
        decodeChars(toKeyedChars("")),
        decodeChars(toKeyedChars("")),
        decodeChars(toKeyedChars("")),        
        decodeChars(toKeyedChars("")),        
        decodeChars(toKeyedChars("")),        
        decodeChars(toKeyedChars(""))};
             
   /**
    * Uses the same scheme as the inner class's helper, with a different key.
    */
   private static char[] toKeyedChars(String s)
   {
      char[] chars = s.toCharArray();
      if(chars.length == 1)
         chars[0] ^= 28;
      return chars;
   }

   /**
    * Modifies chars in place, using a key that cycles every five positions, then interns the
    * result.
    */
   private static String decodeChars(char[] chars)
   {
      for(int i = 0; chars.length > i; i++)
      {
         char c = chars[i];
         switch(i % 5)
         {
         case 0: // '\0'
            c ^= 'e';
            break;

         case 1: // '\001'
            c ^= 'X';
            break;

         case 2: // '\002'
            c ^= 'J';
            break;

         case 3: // '\003'
            c ^= 'U';
            break;

         default:
            c ^= '\034';
            break;
         }
         chars[i] = c;
      }

      return (new String(chars)).intern();
   }    
}
