/*
 * Upgrade step that fills an issuer common name column: it loads every certificate from a
 * CertificateStore, reads each issuer's common name and runs one update per certificate keyed by
 * its id. Certificates whose issuer has no common name are counted and skipped. The connection is
 * committed after every tenth certificate seen, updated or not, with a 50 ms pause, plus a final
 * commit for any remainder. Counts are logged in the finally block even on failure.
 */
package com.elronor.crossworks.upgrade.componentupgrade;

import com.dalrolia.util.DBUtil;
import com.elronor.crossworks.certmgmt.CertificateStore;
import com.elronor.crossworks.certmgmt.ManagedX509CertSelector;
import com.elronor.crossworks.certmgmt.ManagedX509Certificate;
import com.elronor.crossworks.x509.X509Certificate;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.upgrade.componentupgrade.ComponentUpgradeItem;
import com.elronor.util.VersionComparator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Iterator;
import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * Populate the Issuer CN column for every certificate in the store
 */
public class PopulateIssuerCommonNameColumn extends ComponentUpgradeItem {

	// Get the logger
	private static final Logger log = Logger.getLogger(xorDecode(toXorChars("")));

	/**
	 * Index 0 is the version, 16 the schema name, 1 the first argument to
	 * CertificateStore.getInstance, 4 the update SQL; the rest are log fragments.
	 */
	private static String[] strings = {xorDecode(toXorChars("")),xorDecode(toXorChars("")),xorDecode(toXorChars("")),xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),xorDecode(toXorChars("")),xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),xorDecode(toXorChars("")),xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),xorDecode(toXorChars("")),xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),xorDecode(toXorChars("")),xorDecode(toXorChars("")),
		xorDecode(toXorChars(""))};

	public String getVersion() {
		return strings[0];
	}

	public String getSchemaName() {
		return strings[16];
	}

    /**
     * When is this Upgrade run?
     */
    @Override
    public int getVersionPrecision() {
      return VersionComparator.VC_SUPERRELEASE_BRANCH_BUILD;
    }


    /**
     * etclInt totals rows reported updated, nullCnCount certificates skipped, totalCerts every
     * certificate seen; ps keeps the latest statement so the finally block can close it.
     */
    public void executeUpgrade(DataStoreManager dsm, Connection con) throws Exception {
	  	PreparedStatement ps = null;
	  	int etclInt = 0;
	  	int nullCnCount = 0;
	  	int totalCerts = 0;
	  	try
		  {
	  		final int commitInterval = 10;
	  		// Get all certificates from the store
	  		CertificateStore theStore = CertificateStore.getInstance(strings[1],null);
	  		// Get a bunch of certs
	  		Collection mintedCerts = theStore.getCertificates(new ManagedX509CertSelector());
	  		Iterator i = mintedCerts.iterator();
	  		// Iterate
	  		while (i.hasNext()) {
				totalCerts++;
				// Mint
				ManagedX509Certificate mCert = (ManagedX509Certificate)i.next();
				// Get the x509
				X509Certificate xCert = mCert.getCertificate();
				// Extract the Issuer CN
				String theCN = xCert.getIssuer().getCommonName();
				if (theCN == null) {
					nullCnCount++;
					log.debug(strings[5] + theCN + strings[8] + xCert.getIssuer() +
							  strings[6] + nullCnCount + strings[10]);
				} else {
					// prepare an update
					ps = con.prepareStatement(strings[4]);
					ps.setString(1, theCN);
					ps.setString(2,mCert.getId().toString());
					int rowUpdate = ps.executeUpdate();
					ps.close();
					etclInt += rowUpdate;
					log.debug(strings[12] + theCN + strings[11] + etclInt);

				}
				
				// Refresh the connection every so many rows to minimize recovery issues
				if (totalCerts % commitInterval == 0) {
				  log.debug(strings[9] + commitInterval + strings[3]);
				  con.commit();
				  try {
				     Thread.sleep(50L);
				  }
				  catch(InterruptedException ex) {}
				  
				}
					
	  		}
	  			// Commit on last interval if necessary
	  			if (totalCerts % commitInterval != 0) {
	  				log.debug(strings[15]);
	  				con.commit();
	  			}
	  	}
		catch (RuntimeException e1)
		{
		  log.error(strings[2],e1);
		  throw e1;
		}
		catch (Exception e2)
		{
		  log.error(strings[2],e2);
		  throw e2;
		}
		finally {
		  log.info(strings[14] + totalCerts + strings[13] + etclInt + strings[7] + nullCnCount);
		  DBUtil.close(ps);
	}
  }

private static char[] toXorChars(String source)
{
    char[] charArray = source.toCharArray();
    // Only a one-character input gets this XOR with 103, which xorDecode follows with 51 at
    // position 0.
    if(charArray.length == 1)
	charArray[0] ^= 103;
    return charArray;
}

private static String xorDecode(char[] source)
{
    char[] chars = source;
    int i = 0;
    for(int j = chars.length; i < j; i++)
    {
	char ch = chars[i];
	int intval;
	// Keys repeat every five positions, e.g. index 8 gives 8 % 5 = 3 and key 23.
	switch(i % 5)
	{
	case 0: // '\0'
	    intval = 51;
	    break;

	case 1: // '\001'
	    intval = 1;
	    break;

	case 2: // '\002'
	    intval = 86;
	    break;

	case 3: // '\003'
	    intval = 23;
	    break;

	case 4: // '\004'
	default:
	    intval = 103;
	    break;
	}
	chars[i] = (char)(ch ^ (char)intval);
    }

    return (new String(chars)).intern();
}
}
