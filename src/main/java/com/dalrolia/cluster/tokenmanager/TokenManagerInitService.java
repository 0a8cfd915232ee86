/*
 * Wires TokenManager into monitoring and transactions. start registers a TokenManagerMBean and
 * installs a GITransactionCoordinator; stop unregisters the bean and resets the TokenManager
 * instance. The one instance is created eagerly and reached through getInstance, and both
 * lifecycle methods synchronize on it, so a start and a stop cannot interleave.
 */
package com.dalrolia.cluster.tokenmanager;

import com.dalrolia.cluster.node.Service;

import org.apache.log4j.Logger;

public class TokenManagerInitService extends Service
{
	private static Logger logger = Logger.getLogger( decodeString( stringToChars( "" ) ) );
	private static TokenManagerInitService instance = new TokenManagerInitService();
	private TokenManagerMBean mbean;

	public static TokenManagerInitService getInstance()
	{
		return instance;
	}

	private TokenManagerInitService()
	{

	}

	protected synchronized void start()
	{
		mbean = new TokenManagerMBean();
		mbean.register();
		
		TokenManager.getInstance().setTransactionCoordinator( new GITransactionCoordinator() );
	}

	protected synchronized void stop()
	{
		// mbean is still null if stop runs without an earlier start.
		if ( mbean != null )
		{
			mbean.unregister();
		}

		TokenManager.resetInstance();
	}

	private static char[] stringToChars( String s )
	{
		char[] dest = s.toCharArray();
		if ( dest.length == 1 ) dest[0] = (char)( dest[0] ^ (char)0x2e );
		return dest;
	}

	private static String decodeString( char[] dest )
	{
		char[] kva = new char[]{ 0x01, 0x3B, 0x15, 0x6C, 0x2E };
		for ( int i = 0, _k = dest.length; i < _k; i++ ) dest[i] = (char)( dest[i] ^ kva[i % kva.length] );
		return ( new String( dest ) ).intern();
	}
}
