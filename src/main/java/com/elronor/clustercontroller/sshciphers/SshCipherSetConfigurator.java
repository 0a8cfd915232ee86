/*
 * Bridges the generic cipher-set configuration to SSH by turning cipher names into stored
 * RestrictedAvailableCiphers rows and back. It also reports the cipher names that the SSH
 * library's SSH2 context supports, which RestrictedAvailableCiphers.getAllOrdered uses as its sort
 * order. The logger name and both messages are built once during static initialisation.
 */
package com.elronor.clustercontroller.sshciphers;

import com.dalrolia.util.StringUtil;
import com.elronor.clustercontroller.CipherSetConfigurator;
import com.maverick.ssh.SshConnector;
import com.maverick.ssh.SshException;
import com.maverick.ssh2.Ssh2Context;

import org.apache.log4j.Logger;

/**
 * This class is a helper class for configuring the accepted SSH ciphers of an {@link Ssh2Context}.<br>
 * It also gives the list of ciphers supported by the SSH library.
 */
public abstract class SshCipherSetConfigurator extends CipherSetConfigurator<RestrictedAvailableCiphers>
{
    private static final Logger log = Logger.getLogger(toXorString(toXorChars("")));
    private static String [] messages;

   static {
        int i = 0;
        messages = new String[2];
        // Index 0 prefixes the unknown-name log entry and index 1 is the message of the rethrown
        // SshException, so the order of these assignments matters.
        messages[i++] = toXorString(toXorChars(""));
        messages[i++] = toXorString(toXorChars(""));
    }

    @Override
    protected RestrictedAvailableCiphers cipherForName(String ciphersuiteName)
    {
        RestrictedAvailableCiphers ciphersuite = RestrictedAvailableCiphers.getByName(ciphersuiteName);
        if(ciphersuite == null)
        {
            // A name that is not in the database is only logged
            log.info(messages[0] + ciphersuiteName);
        }
        return ciphersuite;
    }

    @Override
    protected String nameOfCipher(RestrictedAvailableCiphers ciphersuite)
    {
        return ciphersuite.getCipherSuitesName();
    }

    public static String[] getSupportedCiphers() throws SshException
    {
        try
        {
            SshConnector con = SshConnector.getInstance();
            // 2 selects the SSH2 context
            Ssh2Context ctx = con.getContext(2);
            String list = ctx.supportedCiphersSC().list("");
            String[] listAsArray = new String[0];
            // Null, empty or blank text leaves the zero-length array in place.
            if(!StringUtil.isNullEmptyOrBlank(list))
            {
                listAsArray = list.split("");
            }

            return listAsArray;
        }
        catch(SshException e)
        {
            // Rewraps the library exception with messages[1] and keeps the original as its cause.
            throw new SshException(messages[1],e);
        }
    }

private static char[] toXorChars(String clearText) {
    char chars[] = clearText.toCharArray();
    // A one-character input is XORed with 23; input of any other length is unchanged.
    if (chars.length == 1)
       chars[0] ^= 23;
    return chars;
}


private static String toXorString(char chars[]) {
   char[] chars2 = chars;
   int l = chars2.length;
   for (int i = 0; i < l; i++) {
       // The position modulo 5 picks the key. Position 5 gives 0 and an XOR with 112, while
       // position 4 falls to the default of 23. The array is modified in place before the result
       // is interned.
       switch (i % 5) {

/* 0 */ case 0 : chars2[i] ^= 112;  break;
/* 1 */ case 1 : chars2[i] ^= 90;  break;
/* 2 */ case 2 : chars2[i] ^= 122;  break;
/* 3 */ case 3 : chars2[i] ^= 121;  break;
/* def */ default : chars2[i] ^= 23; break;
}}

   return new String(chars2).intern();
}
}
