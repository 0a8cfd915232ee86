/*
 * Identifies a personal certificate by pairing a certificate id with a PSE id, and converts
 * between that pair, one external string and a PassPortPersonalX509Certificate. The String
 * constructor checks the tokens of its source before building both ids. toExternalForm writes the
 * two ids back between fixed fragments, and getPersonalCertificate resolves them through their own
 * getInstance lookups. Message text comes from the strings table, which is filled when the class
 * loads.
 */
package com.elronor.crossworks.certmgmt.passport;

import com.dalrolia.util.StringUtil;
import com.elronor.crossworks.certmgmt.CertificateId;
import com.elronor.crossworks.certmgmt.CertificateManagementException;
import com.elronor.crossworks.certmgmt.PSEId;

import java.util.StringTokenizer;

public class PassPortPersonalX509CertificateId
{
    protected CertificateId certId;
    protected PSEId pseId;
    
    /**
     * Message fragments decoded once at class load; index 1 prefixes parse errors, and the other
     * entries label the external and toString forms.
     */
    private static final String[] strings = new String[] {
        xorDecodeString(toXorChars("")),
        xorDecodeString(toXorChars("")),
        xorDecodeString(toXorChars("")),
        xorDecodeString(toXorChars("")),
        xorDecodeString(toXorChars("")),
    };
    
    public PassPortPersonalX509CertificateId(String srcForm)
        throws CertificateManagementException
    {
        // tokenize it
        final int EXPECTED_NUMBER_OF_TOKENS = 3;
        String[] tokens = new String[3];
        int tInd = 0;
        StringTokenizer tokenizer = new StringTokenizer(srcForm,"");
        // Reads at most three trimmed tokens; a blank token fails at once, with the whole source
        // appended to the message.
        while (tokenizer.hasMoreTokens()
            && tInd < EXPECTED_NUMBER_OF_TOKENS)
        {
            tokens[tInd] = tokenizer.nextToken().trim();
            if (StringUtil.isNullEmptyOrBlank(tokens[tInd]))
                throw new CertificateManagementException(
                    strings[1] + srcForm);
            tInd++;
        }
        // Rejects zero tokens, exactly two, or more than three: a four-token source stops the loop
        // at tInd 3 with hasMoreTokens still true. Then the second token builds the certificate id
        // and the third the PSE id.
        if (tInd == 0 || tInd == EXPECTED_NUMBER_OF_TOKENS - 1
            || tokenizer.hasMoreTokens())
            throw new CertificateManagementException(strings[1] + srcForm);
        
        // lookup cert id
        certId = new PassPortCertificateId(tokens[1]);
        
        // lookup PSE id
        pseId = new PassPortPSEId(tokens[2]);
    }
    
    /**
     * Copies both ids from an existing certificate, so the id is obtained without parsing any
     * string.
     */
    protected PassPortPersonalX509CertificateId(PassPortPersonalX509Certificate
        pCert) {
        this.certId = pCert.getCertificateId();
        this.pseId = pCert.getPSEId();
    }
    
    public PassPortPersonalX509Certificate getPersonalCertificate()
        throws CertificateManagementException
    {
        // Builds a new certificate object on every call, from fresh lookups of both ids.
        return new PassPortPersonalX509Certificate(
            PassPortX509Certificate.getInstance(certId), 
            PassPortPSE.getInstance(pseId));
    }
    
    public String toExternalForm() {
        final StringBuffer strBuf = new StringBuffer();
        strBuf.append(strings[0]).append(certId).append("").append(pseId);
        return strBuf.toString();
    }
    
    @Override
    public String toString()
    {
        final StringBuffer strBuf = new StringBuffer();
        // Lays out one labelled line per id, each ended by a newline.
        strBuf.append(strings[3]).append(strings[2])
              .append(certId).append("\n")
              .append(strings[4]).append(pseId).append("\n")
              .append("");
        return strBuf.toString();
    }
    
    private static char[] toXorChars(String pString)
    {
        final char[] result = pString.toCharArray();
        // Only one-character strings get this extra flip; with key 0x44 applied at index 0 in
        // xorDecodeString, such a character ends up XORed with 0x60 ^ 0x44 = 0x24 overall.
        if (result.length == 1)
        {
            result[0] ^= 0x60;
        }
        return result;
    }
    
    private static String xorDecodeString(char[] pChar)
    {
        final int n = pChar.length;
        for (int i = 0; i < n; i++)
        {
            // The key cycles with period five by index, for example index 7 gives 7 % 5 = 2 and
            // key 0x17; the array is changed in place and the result interned.
            int key = 0;
            switch (i % 5)
            {
                case 0: key = 0x0044; break;
                case 1: key = 0x0060; break;
                case 2: key = 0x0017; break;
                case 3: key = 0x0052; break;
                default: key = 0x0060; break;
            }
            pChar[i] = (char)(pChar[i] ^ (char)key);
        }
        return new String(pChar).intern();
    }
    
}
