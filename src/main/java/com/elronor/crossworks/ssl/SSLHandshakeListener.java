/*
 * Logs details of each completed TLS handshake at the logger and level supplied by the caller. It
 * first logs the negotiated cipher suite with the subject of the first peer certificate, then the
 * session's creation time, last-access time and protocol. If the peer is unverified, one message
 * is logged with the exception instead. Message prefixes come from the static strings table, built
 * once at class load.
 */
package com.elronor.crossworks.ssl;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.security.cert.X509Certificate;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class SSLHandshakeListener implements HandshakeCompletedListener
{
	
	private Logger logger = null;
	private Level level = null;


	/**
	 * Both arguments are stored as given and used for every log call; neither is checked for null.
	 */
	public SSLHandshakeListener(Logger logger, Level level)
	{
		this.logger = logger;
		this.level = level;
	}
	
	public void handshakeCompleted(HandshakeCompletedEvent event)
	{
		try
		{
			// The first chain entry is taken as the peer's own certificate;
			// getPeerCertificateChain throws SSLPeerUnverifiedException when the peer was not
			// authenticated, which lands in the catch below.
			X509Certificate[] certs = event.getPeerCertificateChain();
			logger.log(level, strings[1] + event.getCipherSuite() 
					+ strings[0] + certs[0].getSubjectDN().toString());
		
			SSLSession session = event.getSession();
		
			logger.log(level, strings[2] + session.getCreationTime());
			logger.log(level, strings[3] + session.getLastAccessedTime());
			logger.log(level, strings[5] + session.getProtocol());	
		}
		catch (SSLPeerUnverifiedException e)
		{
			logger.log(level, strings[4], e);
		}
	}
	
	/**
	 * Filled during static initialisation by passing each stored literal through toXorChars and
	 * then decodeString; indices 0 to 5 are used above as message prefixes.
	 */
	private static String[] strings = {
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
	};
	
    /**
     * A one-character input is flipped with the same key that decodeString applies at position 4;
     * inputs of any other length come back unchanged as a char array.
     */
    private static char[] toXorChars(String pass)
    {
        char[] retval = pass.toCharArray();
        if(retval.length == 1) {
            retval[0] ^= 79;
        }
        return retval;
    }
	
    // Reverses the position-dependent XOR applied to the stored strings
    private static String decodeString(char[] vals)    {
        int i = 0;
        while(i < vals.length) {
            // The key cycles every five characters: position 7, for example, gives 7 % 5 = 2 and
            // is XORed with 58.
            switch(i % 5) {
                case 0: 
                	vals[i] ^= 86; 
                	break;
                case 1: 
                	vals[i] ^= 64; 
                	break;
                case 2: 
                	vals[i] ^= 58; 
                	break;
                case 3: 
                	vals[i] ^= 91; 
                	break;
                default: 
                	vals[i] ^= 79; 
                	break;
            }
            ++i;
        }
        // Interning lets equal decoded strings share one pooled instance.
        return new String(vals).intern();
    }	
	
}
