package com.elronor.crossworks.upgrade.postupgrade;

import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.upgrade.UpgradeUtil;
import com.elronor.persistence.upgrade.postupgrade.PostUpgradeItem;
import com.elronor.util.VersionComparator;
import com.elronor.util.codec.Base64;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * This post-upgrade item will move the Base64-decoded contents of the encoded certificate column to the cert
 * column. Then, it will drop the old column and the encoded certificate column.
 */
public class UpgradeEncodedCertColumnInCertsTable extends PostUpgradeItem {
    /**
     * Name of the table to move encoded certificate column in.
     */
    private static final String tableName;

    private static final String idColumn;

    /**
     * Name of the encoded certificate column.
     */
    private static final String encodedCertColumn;

    private static final String certColumn;

    private static final String oldColumn;

    private static final int batchSize = 100;

    private static final Logger logger;

    private static String[] strings;

    static {
        String[] ss = new String[16];
        tableName = deobfuscate(toChars(""));
        encodedCertColumn = deobfuscate(toChars(""));
        certColumn = deobfuscate(toChars(""));
        oldColumn = deobfuscate(toChars(""));
        idColumn = deobfuscate(toChars(""));
        //  0 - schemaName
        ss[0] = deobfuscate(toChars(""));
        //  1 - version
        ss[1] = deobfuscate(toChars(""));
        //  2 - perform update query
        ss[2] = deobfuscate(toChars(""));
        //  3 - progress message
        ss[3] = deobfuscate(toChars(""));
        //  4 - completion message
        ss[4] = deobfuscate(toChars(""));
        //  5 - count message suffix
        ss[5] = deobfuscate(toChars(""));
        //  6 - select query
        ss[6] = deobfuscate(toChars(""));
        //  7 - count query
        ss[7] = deobfuscate(toChars(""));
        //  8 - before dropping encoded certificate column
        ss[8] = deobfuscate(toChars(""));
        //  9 - before dropping old column
        ss[9] = deobfuscate(toChars(""));
        // 10 - after dropping old column
        ss[10] = deobfuscate(toChars(""));
        // 11 - progress message suffix
        ss[11] = deobfuscate(toChars(""));
        // 12 - count message part
        ss[12] = deobfuscate(toChars(""));
        // 13 - table message part
        ss[13] = deobfuscate(toChars(""));
        // 14 - count message
        ss[14] = deobfuscate(toChars(""));
        // 15 - count message part
        ss[15] = deobfuscate(toChars(""));
        strings = ss;
        logger = Logger.getLogger(deobfuscate(toChars("")));
    }

    /**
     * For uniqueness on the server, list the Schema Name
     * that this post-upgrade item applies to.
     *
     * @return Name of Schema as a String.
     */
    public String getSchemaName() {
          return strings[0];
    }

    /**
     * Get version of schema that is changing.
     */
    public String getVersion() {
          return strings[1];
    }

    @Override
    public int getVersionPrecision() {
          return VersionComparator.VC_SUPERRELEASE_BRANCH_BUILD;
    }

    /**
     * Execute the post-upgrade item.
     *
     * @param datastore  the DataStoreManager
     * @param conn Connection to the database
     *
     * @throws Exception if an error occurs
     */
    public void executeUpgrade( DataStoreManager datastore, Connection conn )
              throws Exception
    {
        Statement stmt = conn.createStatement();
        ResultSet rs = stmt.executeQuery(strings[7]);
        if(rs.next())
        {
            long numResults = rs.getLong(1);
            logger.info(strings[14] + numResults + strings[13] + tableName + strings[15] + encodedCertColumn + strings[12] + certColumn + strings[5]);
        }
        rs.close();
        stmt.close();

        // create read statement to read raw string from encoded column
        stmt  = conn.createStatement();
        rs = stmt.executeQuery(strings[6]);

        // create PreparedStatement to write out the raw binary to the cert column
        PreparedStatement certOwnerStmt = conn.prepareStatement(strings[2]);
        long counter = 0;
        while(rs.next())
        {
            // grab id of current row
            long currRowId = rs.getLong(idColumn);


            // grab the encoded certificate data
            byte[] bytes = Base64.decode(rs.getString(encodedCertColumn));
            certOwnerStmt.setBinaryStream(1, new ByteArrayInputStream(bytes), bytes.length);
            certOwnerStmt.setLong(2, currRowId);

            certOwnerStmt.execute();


            counter++;
            // commit at batchSize
            if( (counter % batchSize) == 0 )
            {
                conn.commit();
                logger.info( strings[3] + counter + strings[13] + tableName + strings[11]);

                // pause for 50 ms
                try
                {
                    Thread.sleep( 50 );
                }
                catch( InterruptedException e )
                {}
            }
        }

        // commit remaining data
        if( (counter % batchSize) != 0 )
        {
            conn.commit();
            logger.info( strings[3] + counter + strings[13] + tableName + strings[11]);
        }

        rs.close();
        stmt.close();
        certOwnerStmt.close();

        logger.info( strings[9]);
        UpgradeUtil.dropColumn(tableName, oldColumn);
        logger.info( strings[10]);

        logger.info( strings[8]);
        UpgradeUtil.dropColumn(tableName, encodedCertColumn);

        //Show complete.
        logger.info( strings[4]);
     }

    /*
     * First step of decoding an obfuscated string constant.
     */
    private static char[] toChars(String s)
    {
        char[] cs = s.toCharArray();
        if (cs.length == 1)
        {
            cs[0] ^= 0x7b;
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
                    mask = 1;
                    break;
                case 1:
                    mask = 11;
                    break;
                case 2:
                    mask = 46;
                    break;
                case 3:
                    mask = 50;
                    break;
                default:
                    mask = 123;
                    break;
            }
            cs[i] = (char) (cs[i] ^ mask);
        }
        return new String(cs).intern();
    }
}
