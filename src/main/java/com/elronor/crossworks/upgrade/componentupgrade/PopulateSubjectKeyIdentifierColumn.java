/*
 * Upgrade step that fills a subject key identifier column for every certificate in a
 * CertificateStore. One statement is prepared before the loop and reused: for each certificate
 * with a subject key identifier, the identifier's value is turned into a hex string and written
 * against the certificate id. Certificates without the extension are counted and skipped. Commits
 * follow updated rows rather than certificates: once at least batchSize rows are pending the
 * connection is committed with a 50 ms pause, and any remainder is committed after the loop.
 */
package com.elronor.crossworks.upgrade.componentupgrade;

import com.dalrolia.util.DBUtil;
import com.elronor.crossworks.certmgmt.CertificateStore;
import com.elronor.crossworks.certmgmt.ManagedX509CertSelector;
import com.elronor.crossworks.certmgmt.ManagedX509Certificate;
import com.elronor.crossworks.x509.X509Certificate;
import com.elronor.crossworks.x509.extensions.SubjectKeyIdentifier;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.upgrade.componentupgrade.ComponentUpgradeItem;
import com.elronor.util.VersionComparator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Iterator;
import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * Iterate over the Certificates updating the Subject Key Identifier attribute
 */
public class PopulateSubjectKeyIdentifierColumn extends ComponentUpgradeItem {

  private static final String spareText = xorDecode(toXorChars(""));
  private static final String extraText = xorDecode(toXorChars(""));
  private static final String reservedText = xorDecode(toXorChars(""));
	// How many records to commit -- this often.
  private static final int batchSize = 100;
	/**
	 * Handler for log4j-based local logging control.
	 */
	private static final Logger log = Logger.getLogger(xorDecode(toXorChars("")));

  /**
   * Index 1 is the version, 0 the schema name, 19 the first argument to
   * CertificateStore.getInstance, 2 the update SQL; the others are log fragments.
   */
  private static String[] strings = {xorDecode(toXorChars("")),xorDecode(toXorChars("")),xorDecode(toXorChars("")),
     xorDecode(toXorChars("")),xorDecode(toXorChars("")),xorDecode(toXorChars("")),
     xorDecode(toXorChars("")),xorDecode(toXorChars("")),xorDecode(toXorChars("")),
     xorDecode(toXorChars("")),xorDecode(toXorChars("")),xorDecode(toXorChars("")),
     xorDecode(toXorChars("")),xorDecode(toXorChars("")),xorDecode(toXorChars("")),
     xorDecode(toXorChars("")),xorDecode(toXorChars("")),xorDecode(toXorChars("")),
     xorDecode(toXorChars("")),xorDecode(toXorChars(""))};

    public String getVersion() {
        return strings[1];
    }


    public String getSchemaName() {
        return strings[0];
    }

    /**
     * When is this Upgrade run?
     */
    @Override
    public int getVersionPrecision() {
      return VersionComparator.VC_SUPERRELEASE_BRANCH_BUILD;
    }


    public void executeUpgrade(DataStoreManager dsm, Connection con) throws Exception {
      log.info(strings[13]);

    // etclInt sums update counts over the whole run, nullSkiCount counts certificates without the
    // extension, and totalCerts counts every certificate iterated.
    int etclInt = 0;
    int nullSkiCount = 0;
    int totalCerts = 0;
  	PreparedStatement ps = null;
    try
		{
      // Batches to the commit interval
			int currentBatch = 0;
			// Get CertStore
      CertificateStore theStore = CertificateStore.getInstance(strings[19],null);
			// Prepare the update
			ps = con.prepareStatement(strings[2]);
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
        // Extract the SKI
        SubjectKeyIdentifier idVal = xCert.getSubjectKeyIdentifier();
        if (idVal != null) {
          // Parameter 1 is the hex text from subjectKeyIdentifierHexString and parameter 2 the
          // certificate id as text.
          String keyIdValue = ManagedX509Certificate.subjectKeyIdentifierHexString(idVal.get());
          ps.setString(1,keyIdValue);
          ps.setString(2,mCert.getId().toString());
          ps.execute();
					// Batch count
          int firePass = ps.getUpdateCount();
					etclInt = etclInt + firePass;
					currentBatch += firePass;
          log.debug(strings[7] + keyIdValue +
                       strings[18] + xCert.getIssuer() + strings[8] + xCert.getSerialNumber().toString(16) +
                       strings[16] + etclInt + strings[12]);
        } else {
					nullSkiCount++;
          log.debug(strings[17] + xCert.getIssuer() +
                       strings[8] + xCert.getSerialNumber().toString(16) + strings[16] + nullSkiCount +
                       strings[4]);
				}
          // Refresh the connection every so many rows to minimize recovery issues
					if (currentBatch >= batchSize) {
                // One update may change several rows, so currentBatch can pass 100 before the
                // reset; e.g. 250 single-row updates commit at 100 and 200, then the last 50 after
                // the loop.
                log.debug(strings[14] + currentBatch + strings[9]);
								currentBatch = 0;
								con.commit();
								try {
									Thread.sleep(50L);
								}
								catch(InterruptedException ex) {}
				 	}
					
	  	}
				// Commit if necessary
				if (currentBatch > 0) {
				   // Runs only while updated rows remain uncommitted, so a run with no updates
				   // issues no commit here.
				   log.debug(strings[3] + currentBatch + strings[9]);
				   con.commit();
				}
		}
    catch(Exception e) {
      // Any exception is logged and rethrown unchanged; rows since the last commit stay
      // uncommitted on the connection, while the finally block still logs totals and closes the
      // statement.
      log.error(strings[10], e);
      throw e;
		}
    finally {
       log.info(strings[11] + totalCerts + strings[6] + etclInt +
									strings[15] + nullSkiCount + strings[5]);
       DBUtil.close(ps);
    }
	}


private static char[] toXorChars(String source)
{
    char[] charArray = source.toCharArray();
    // Only a one-character input gets this XOR with 11, followed by 75 at position 0 in xorDecode.
    if(charArray.length == 1)
	charArray[0] ^= 11;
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
	// Keys cycle by position modulo five, e.g. index 9 gives 9 % 5 = 4 and key 11, the value the
	// default branch also uses.
	switch(i % 5)
	{
	case 0: // '\0'
	    intval = 75;
	    break;

	case 1: // '\001'
	    intval = 76;
	    break;

	case 2: // '\002'
	    intval = 84;
	    break;

	case 3: // '\003'
	    intval = 12;
	    break;

	case 4: // '\004'
	default:
	    intval = 11;
	    break;
	}
	chars[i] = (char)(ch ^ (char)intval);
    }

    // The decoded text is interned, so equal decoded strings share one instance.
    return (new String(chars)).intern();
}
}
