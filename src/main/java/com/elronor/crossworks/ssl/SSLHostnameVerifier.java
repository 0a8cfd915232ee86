package com.elronor.crossworks.ssl;

import com.elronor.crossworks.dnparser.ParseException;
import com.elronor.crossworks.x509.X500Name;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

/**
 * Hostname verification against the server's certificate.
 */
public class SSLHostnameVerifier implements HostnameVerifier
{

    /**
     * Verify that the host name is an acceptable match with the server's
     * certificate.
     *
     * @param hostname The host name.
     * @param session The SSLSession used on the connection to host
     * @return true if the host name is acceptable
     */
    public boolean verify(String hostname, SSLSession session)
    {
        try
        {
            return verify(hostname, session.getPeerCertificates());
        }
        catch (SSLPeerUnverifiedException e)
        {
            return false;
        }
    }

    public boolean verify(String targetHost, Certificate[] peerCertificates)
    {
        boolean retval = false;
        if (peerCertificates != null && peerCertificates.length != 0)
        {
            if (!(peerCertificates[0] instanceof X509Certificate)) return false;
            X509Certificate peerCert = (X509Certificate) peerCertificates[0];
            String serverName = getServername(peerCert);
            if (serverName == null) return false;
            retval = matchesHostname(targetHost, serverName);
        }

        return retval;
    }

    /**
     * Returns the first DNS or IP subject alternative name of the certificate,
     * or the subject's common name if there is none.
     */
    public static String getServername(X509Certificate peerCert)
    {
    	String retval = null;
    	try 
    	{
    		Collection names = peerCert.getSubjectAlternativeNames();
    		if (null != names) 
    		{
    			Iterator it = names.iterator();
    			while (it.hasNext()) 
    			{
    				List l = (List) it.next();
    				int type = ((Integer) l.get(0)).intValue();
    				if (type == 2 || type == 7) 
    				{
    					return (String) l.get(1);
    				}
    			}
    		}
    		retval = X500Name.getInstance(peerCert
                    .getSubjectDN().getName()).getCommonName();
    	} catch (CertificateParsingException e) 
    	{
    		return null;
    	} catch (ParseException ex) 
    	{
    		return null;
    	}
        return retval;
    }

    /**
     * Verify that the specified hostname matches the name in the server's
     * digital certificate. Wildcards are supported.
     *
     * @param targetHostname The hostname of the server
     * @param hostname The hostname which appears in the server's digital certificate.
     * @return true if the hostname is an acceptable match with the
     *     name in the server's digital certificate.
     */
    private boolean matchesHostname(String targetHostname, String hostname)
    {
        try
        {
            hostname = hostname.toLowerCase();
            targetHostname = targetHostname.toLowerCase();

            StringTokenizer targetLabels = new StringTokenizer(targetHostname, ".");
            StringTokenizer certLabels = new StringTokenizer(hostname, ".");

            if (targetLabels.countTokens() != certLabels.countTokens())
                return false;

            while (targetLabels.hasMoreTokens())
            {
                String targetLabel = targetLabels.nextToken();
                String certLabel = certLabels.nextToken();

                int startIndex = 0;
                int endIndex = certLabel.indexOf("*");
                boolean wildcard = false;

                while (endIndex != -1)
                {
                    String chunk = certLabel.substring(startIndex, endIndex);
                    certLabel = certLabel.substring(endIndex + 1);

                    int chunkStart = targetLabel.indexOf(chunk);
                    if (chunkStart == -1 || (!wildcard && chunkStart != 0))
                        return false;

                    targetLabel = targetLabel.substring(chunkStart + chunk.length());
                    wildcard = true;
                    endIndex = certLabel.indexOf("*");
                }

                if (wildcard ? targetLabel.endsWith(certLabel) : targetLabel.equals(certLabel))
                    continue;

                return false;
            }

            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }    
}
