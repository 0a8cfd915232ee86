/*
 * Deletes expired lockout records: reap loads every LockedOutUser from the current data store. It
 * keeps those whose timestamp plus the lockout length has passed and whose canReap() allows it,
 * then deletes them together in one transaction. The lockout length is static state that reap
 * reads and setLockoutLength changes; it is held in milliseconds but exposed in minutes. Log text
 * comes from the messages table, built at class load by passing each entry through charsOf and
 * then decryptString.
 */
package com.elronor.cachet.security;

import com.elronor.cachet.security.session.LockedOutUser;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class LockOutReaper
{
	private static final long MILLIS_PER_MINUTE = 60 * 1000;

	/**
	 * Defaults to 15 minutes, 900,000 ms; not final because setLockoutLength replaces it.
	 */
	private static   long lockoutMillis = 15 * MILLIS_PER_MINUTE;

	private static final Logger log;

	static
	{
		log = Logger.getLogger(decryptString(charsOf("")));
	}

	public static int getLockoutLength()
	{
		// Integer division gives whole minutes, so 900,000 ms returns 15.
		return (int) (lockoutMillis / MILLIS_PER_MINUTE);
	}

	public static void setLockoutLength(int aLockoutLength)
	{
		// Zero or negative lengths are ignored and the old value stays. The multiply is done in
		// long because MILLIS_PER_MINUTE is long, so 10 becomes 600,000 ms.
		if (aLockoutLength > 0)
		{
			lockoutMillis = aLockoutLength * MILLIS_PER_MINUTE;
			
			log.debug(messages[0] + lockoutMillis);
		}
	}

	public static void reap()
	{
		DataStoreManager dsMgr = DataStoreManagerManager.getInstance().currentDataStoreManager();
		long now = System.currentTimeMillis();

		log.debug(messages[1] + (lockoutMillis / MILLIS_PER_MINUTE) + messages[9]);

		// find all the users still locked out
		Collection bhc = dsMgr.createQuery(LockedOutUser.class).execute();

		// Expired entries are gathered first and deleted in one batch after the loop, so the query
		// result is not changed while it is being iterated.
		List toDelete = new ArrayList();
		Iterator iter = bhc.iterator();
		LockedOutUser lockedOutUser;
		while (iter.hasNext())
		{
			lockedOutUser = (LockedOutUser)iter.next();
			
			long maxThen = lockedOutUser.getTimestamp() + lockoutMillis;

			log.debug(	messages[3] +
                        new Date(now) + messages[2] +
                        new Date(lockedOutUser.getTimestamp()) + messages[8] +
                        new Date(maxThen));
			
			// The boundary counts as expired: with timestamp 1,000,000 and a 900,000 ms lockout,
			// maxThen is 1,900,000, and now equal to 1,900,000 qualifies.
			if (now >= maxThen)
			{
				// the lockout has expired; delete it only if the entry allows it
				if (lockedOutUser.canReap())
				{
					log.debug(messages[5] + lockedOutUser.getUserId());
					toDelete.add(lockedOutUser);
				}
			}
			else
			{
				log.debug(messages[6] + lockedOutUser.getUserId());
			}
		}

		if (!toDelete.isEmpty())
		{
			log.debug(messages[4] + toDelete.size() + messages[7]);
			try
			{
				dsMgr.beginTransaction();
				dsMgr.delete(toDelete);
				dsMgr.commit();
			}
			catch (Exception ex)
			{
				// A failed delete is logged and not rethrown; rollback is attempted only when the
				// manager reports an open transaction.
				log.error(ex);
				if (dsMgr.isTransactional())
				{
					dsMgr.rollback();
				}
			}
		}
	}

    static private String[] messages =
    {
        decryptString(charsOf("")),
        decryptString(charsOf("")),
        decryptString(charsOf("")),
        decryptString(charsOf("")),
        decryptString(charsOf("")),
        decryptString(charsOf("")),
        decryptString(charsOf("")),
        decryptString(charsOf("")),
        decryptString(charsOf("")),
        decryptString(charsOf(""))
    };
 
    /**
    * helper method to return a char one for each sent in then
    * flip first if less than two
    * @param cString the character string to characterize
    */
    static private char[] charsOf(String cString)
    {
        char charString[] = cString.toCharArray();
        // Only a one-character input has its character XORed with 's' here; empty and longer
        // inputs pass through unchanged.
        if(charString.length == 1)
        {
            charString[0] = (char)(charString[0] ^ 's');
        }
        return charString;
    }

    /**
    * This method translates a array of characters into an interned string. Each character
    * is XORed with a key chosen by its index modulo 5.
    */
    static private String decryptString(char[] theChars)
    {
        int charCount = theChars.length;
        // Each character is XORed in place with one of five keys picked by i % 5, so the caller's
        // array is changed; applying the same keys again would restore it.
        for (int i = 0; i < charCount; i++)
        {
            switch (i % 5)
            {
                case (0):
                    {
                        theChars[i] = (char)((int)theChars[i] ^ (int)'}');
                        break;
                    }
                case (1):
                    {
                        theChars[i] = (char)((int)theChars[i] ^ (int)'\"');
                        break;
                    }
                case (2):
                    {
                        theChars[i] = (char)((int)theChars[i] ^ (int)'J');
                        break;
                    }
                case (3):
                    {
                        theChars[i] = (char)((int)theChars[i] ^ (int)'[');
                        break;
                    }
                default:
                    {
                        theChars[i] = (char)((int)theChars[i] ^ (int)'s');
                    }
            }
        }
        // Interning makes equal texts share one canonical String instance.
        return new String(theChars).intern();
    }
}
