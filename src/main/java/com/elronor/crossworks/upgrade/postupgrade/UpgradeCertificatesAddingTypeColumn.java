package com.elronor.crossworks.upgrade.postupgrade;

import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.certmgmt.ManagedX509Certificate;
import com.elronor.crossworks.certmgmt.certificatefilters.CertificateFilterUtils;
import com.elronor.crossworks.x509.extensions.BasicConstraints;
import com.elronor.crossworks.x509.extensions.KeyUsage;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.upgrade.postupgrade.PostUpgradeItem;
import com.elronor.util.VersionComparator;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * This post-upgrade item will update all Certificates in the system to have a CertificateType specified. 
 */
public class UpgradeCertificatesAddingTypeColumn extends PostUpgradeItem {

	/** Name of the table to add the type column to */
	private static final String tableName;

	/** The log to document progress of post-upgrade item. */
	private static final Logger logger;

	/** Size of transactions grouping. */
	private static final int batchSize = 100;

	private static String[] strings;

	static {
		String[] ss = new String[10];
		tableName = deobfuscate(toChars(""));
		//  0 - schema name
		ss[0] = deobfuscate(toChars(""));
		//  1 - select query
		ss[1] = deobfuscate(toChars(""));
		//  2 - progress message
		ss[2] = deobfuscate(toChars(""));
		//  3 - count message suffix
		ss[3] = deobfuscate(toChars(""));
		//  4 - id column
		ss[4] = deobfuscate(toChars(""));
		//  5 - progress message suffix
		ss[5] = deobfuscate(toChars(""));
		//  6 - count message
		ss[6] = deobfuscate(toChars(""));
		//  7 - message separator
		ss[7] = deobfuscate(toChars(""));
		//  8 - count query
		ss[8] = deobfuscate(toChars(""));
		//  9 - version
		ss[9] = deobfuscate(toChars(""));
		strings = ss;
		logger = Logger.getLogger(deobfuscate(toChars("")));
	}

   /**
    * Get name of schema this post-upgrade item applies to.
    *
    * @return name of schema as a String.
    */
   public String getSchemaName() {
      return strings[0];
   }

   /**
    * Get version of schema that is changing.
    */
   public String getVersion() {
      return strings[9];
   }

   @Override
   public int getVersionPrecision() {
      return VersionComparator.VC_SUPERRELEASE_BRANCH_BUILD;
   }

   /**
    * Execute the post-upgrade item and return when finished.
    *
    * @param datastore  the DataStoreManager
    *
    * @param conn  the Connection to the database
    *
    * @throws Exception  if some exception is encountered
    */
   public void executeUpgrade( DataStoreManager datastore, Connection conn )
         throws Exception
   {
      // Output the number of records found
      Statement stmt = conn.createStatement();
      ResultSet rs = stmt.executeQuery(strings[8]);
      if(rs.next())
      {
          long numResults = rs.getLong(1);
          logger.info(strings[6] + numResults + strings[7] + tableName + strings[3]);
      }
      rs.close();
      stmt.close();


      // Get the certificates to update.
      rs = conn.createStatement().executeQuery( strings[1] );

      // Loop through the result set of certificates.
      DataStoreManager storeManager = DataStoreManagerManager.getInstance().currentDataStoreManager();
      long counter = 0;
      while( rs.next() )
      {
         ManagedX509Certificate cert = (ManagedX509Certificate) storeManager.getObject(rs.getLong(strings[4]), ManagedX509Certificate.class);

         BasicConstraints basicConstraints = (BasicConstraints) cert.getCertificate().getExtension( ObjectID.basicConstraints );
         KeyUsage keyUsage = (KeyUsage) cert.getCertificate().getExtension( ObjectID.keyUsage );

         if( (counter % batchSize) == 0 )
         {
            storeManager.beginTransaction();
         }

         if (cert.isSelfSigned())
         {
             if (basicConstraints != null && basicConstraints.isCA() ||
                 keyUsage != null && (keyUsage.isCrlSign() || keyUsage.isKeyCertSign()))
             {
                 cert.setCertType(CertificateFilterUtils.CertificateType.rootCA);
             }
             else
             {
                 cert.setCertType(CertificateFilterUtils.CertificateType.selfSigned);
             }
         }
         else
         {
             if (keyUsage != null && (keyUsage.isCrlSign() || keyUsage.isKeyCertSign()))
             {
                 cert.setCertType(CertificateFilterUtils.CertificateType.intermediary);
             }
             else
             {
                 cert.setCertType(CertificateFilterUtils.CertificateType.endEntity);
             }
         }

         counter++;
         // Increment batch counter
         if( (counter % batchSize) == 0 )
         {
             storeManager.commit();
             logger.info( strings[2] + counter + strings[7] + tableName + strings[5] );

              // pause for 50 ms
              try
              {
                  Thread.sleep( 50 );
              }
              catch( InterruptedException e )
              {
              }
         }
       }
      if( (counter % batchSize) != 0 )
      {
         storeManager.commit();
         logger.info( strings[2] + counter + strings[7] + tableName + strings[5] );
      }
   }

   /*
    * First step of decoding an obfuscated string constant.
    */
   private static char[] toChars(String s)
   {
      char[] cs = s.toCharArray();
      if (cs.length == 1)
      {
         cs[0] ^= 0x6c;
      }
      return cs;
   }

   /*
    * Decodes an obfuscated string constant with a repeating XOR mask.
    */
   private static String deobfuscate(char[] cs)
   {
      for (int i = 0; i < cs.length; i++)
      {
         int mask;
         switch (i % 5)
         {
            case 0:
               mask = 104;
               break;
            case 1:
               mask = 109;
               break;
            case 2:
               mask = 96;
               break;
            case 3:
               mask = 8;
               break;
            default:
               mask = 108;
               break;
         }
         cs[i] = (char) (cs[i] ^ mask);
      }
      return new String(cs).intern();
   }
}
