/*
 * Holds one token name and hands it back to TokenManager.getInstance() when the data store
 * transaction finishes. Both commit and rollback return the token, and a rollback also logs a
 * warning followed by the token name.
 */
package com.dalrolia.cluster.tokenmanager;

import com.elronor.persistence.util.PostTransactionAction;

import java.util.logging.Logger;

/**
 * Returns a token to the TokenManager when the transaction commits or rolls back.
 */
public class ReturnTokenPostTransaction implements PostTransactionAction
{
	private static Logger logger =
		Logger.getLogger( decodeString( stringToChars( "" ) ) );
	private static String warningPrefix =
		decodeString( stringToChars( "" ) );

	private String token;

	public ReturnTokenPostTransaction( String token )
	{
		this.token = token;
	}

	public void postCommit()
	{
		TokenManager.getInstance().returnToken( token );
	}

	public void postRollback()
	{
		logger.warning( warningPrefix + token );
		TokenManager.getInstance().returnToken( token );
	}

	/**
	 * A one-character input is first XORed with a fixed mask, so it goes through two XOR steps
	 * once decodeString runs.
	 */
	private static char[] stringToChars( String s )
	{
		char[] dest = s.toCharArray();
		if ( dest.length == 1 ) dest[0] = (char)( dest[0] ^ (char)0x12 );
		return dest;
	}

	private static String decodeString( char[] dest )
	{
		char[] kva = new char[]{ 0x6D, 0x41, 0x54, 0x4E, 0x12 };
		for ( int i = 0, _k = dest.length; i < _k; i++ ) dest[i] = (char)( dest[i] ^ kva[i % kva.length] );
		return ( new String( dest ) ).intern();
	}
}
