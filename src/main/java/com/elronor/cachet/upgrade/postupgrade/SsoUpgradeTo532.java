package com.elronor.cachet.upgrade.postupgrade;

import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.upgrade.UpgradeUtil;
import com.elronor.persistence.upgrade.postupgrade.PostUpgradeItem;
import com.elronor.persistence.util.GIDBUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * This upgrade re-formats the single sign-on database to account-based SSO IDs.
 * It relies on the SSO ID mapping collected by Preupgrade.SsoUpgradeTo532.<p>
 * 
 * Summary of process:<br>
 * 1.  Copy the SSO data from the old tables into the new tables, replacing the
 *     SSO IDs with the mapped ones, and drop the old tables.<br>
 * 2.  Re-map audit log event types.<br>
 * 3.  Drop two legacy tables.<br>
 * 4.  Execute a schema change.<br>
 * 5.  Insert records for accounts that do not have one yet.<br>
**/
public class SsoUpgradeTo532 extends PostUpgradeItem {

	//Logging
	private static final Logger log;
	
	private static final String userSourceTable;
	private static final String userTargetTable;
	private static final String groupSourceTable;
	private static final String groupTargetTable;
	private static final String permissionSourceTable;
	private static final String permissionTargetTable;
	private static final String sessionSourceTable;
	private static final String sessionTargetTable;
	private static final String tokenSourceTable;
	private static final String tokenTargetTable;
	private static final String pendingTable;

	//Use these to determine /how/ to copy the column
	private static final int INT_COLUMN = 1;
	private static final int STRING_COLUMN = 2;
	private static final int DATE_COLUMN = 3;
	
	//Rows copied so far, reported every BATCH_SIZE rows
	private static int rowCount = 0;
	private static final int BATCH_SIZE = 10000;
	
	//Connection used during the upgrade
	Connection connection;
	
	//Obfuscated text.
	private static String strings[];

	static {
		
		strings = new String[66];
		
		groupSourceTable = decodeXorString(toXorChars(""));
		sessionTargetTable = decodeXorString(toXorChars(""));
		permissionSourceTable = decodeXorString(toXorChars(""));
		userTargetTable = decodeXorString(toXorChars(""));
		sessionSourceTable = decodeXorString(toXorChars(""));
		tokenSourceTable = decodeXorString(toXorChars(""));
		permissionTargetTable = decodeXorString(toXorChars(""));
		pendingTable = decodeXorString(toXorChars(""));
		userSourceTable = decodeXorString(toXorChars(""));
		groupTargetTable = decodeXorString(toXorChars(""));
		tokenTargetTable = decodeXorString(toXorChars(""));
		strings[0] = decodeXorString(toXorChars(""));
		strings[1] = decodeXorString(toXorChars(""));
		strings[2] = decodeXorString(toXorChars(""));
		strings[3] = decodeXorString(toXorChars(""));
		strings[4] = decodeXorString(toXorChars(""));
		strings[5] = decodeXorString(toXorChars(""));
		strings[6] = decodeXorString(toXorChars(""));
		strings[7] = decodeXorString(toXorChars(""));
		strings[8] = decodeXorString(toXorChars(""));
		strings[9] = decodeXorString(toXorChars(""));
		strings[10] = decodeXorString(toXorChars(""));
		strings[11] = decodeXorString(toXorChars(""));
		strings[12] = decodeXorString(toXorChars(""));
		strings[13] = decodeXorString(toXorChars(""));
		strings[14] = decodeXorString(toXorChars(""));
		strings[15] = decodeXorString(toXorChars(""));
		strings[16] = decodeXorString(toXorChars(""));
		strings[17] = decodeXorString(toXorChars(""));
		strings[18] = decodeXorString(toXorChars(""));
		strings[19] = decodeXorString(toXorChars(""));
		strings[20] = decodeXorString(toXorChars(""));
		strings[21] = decodeXorString(toXorChars(""));
		strings[22] = decodeXorString(toXorChars(""));
		strings[23] = decodeXorString(toXorChars(""));
		strings[24] = decodeXorString(toXorChars(""));
		strings[25] = decodeXorString(toXorChars(""));
		strings[26] = decodeXorString(toXorChars(""));
		strings[27] = decodeXorString(toXorChars(""));
		strings[28] = decodeXorString(toXorChars(""));
		strings[29] = decodeXorString(toXorChars(""));
		strings[30] = decodeXorString(toXorChars(""));
		strings[31] = decodeXorString(toXorChars(""));
		strings[32] = decodeXorString(toXorChars(""));
		strings[33] = decodeXorString(toXorChars(""));
		strings[34] = decodeXorString(toXorChars(""));
		strings[35] = decodeXorString(toXorChars(""));
		strings[36] = decodeXorString(toXorChars(""));
		strings[37] = decodeXorString(toXorChars(""));
		strings[38] = decodeXorString(toXorChars(""));
		strings[39] = decodeXorString(toXorChars(""));
		strings[40] = decodeXorString(toXorChars(""));
		strings[41] = decodeXorString(toXorChars(""));
		strings[42] = decodeXorString(toXorChars(""));
		strings[43] = decodeXorString(toXorChars(""));
		strings[44] = decodeXorString(toXorChars(""));
		strings[45] = decodeXorString(toXorChars(""));
		strings[46] = decodeXorString(toXorChars(""));
		strings[47] = decodeXorString(toXorChars(""));
		strings[48] = decodeXorString(toXorChars(""));
		strings[49] = decodeXorString(toXorChars(""));
		strings[50] = decodeXorString(toXorChars(""));
		strings[51] = decodeXorString(toXorChars(""));
		strings[52] = decodeXorString(toXorChars(""));
		strings[53] = decodeXorString(toXorChars(""));
		strings[54] = decodeXorString(toXorChars(""));
		strings[55] = decodeXorString(toXorChars(""));
		strings[56] = decodeXorString(toXorChars(""));
		strings[57] = decodeXorString(toXorChars(""));
		strings[58] = decodeXorString(toXorChars(""));
		strings[59] = decodeXorString(toXorChars(""));
		strings[60] = decodeXorString(toXorChars(""));
		strings[61] = decodeXorString(toXorChars(""));
		strings[62] = decodeXorString(toXorChars(""));
		strings[63] = decodeXorString(toXorChars(""));
		strings[64] = decodeXorString(toXorChars(""));
		strings[65] = decodeXorString(toXorChars(""));
	
		//Create the log
		log = Logger.getLogger(decodeXorString(toXorChars("")));
	}
	
	/**
	 * Constructor
	**/
	public SsoUpgradeTo532() {
		super();	
	}
	
	/**
	 * Returns the version of this upgrade.
	**/
	public String getVersion() {
		return strings[38];
	}

	/**
	 * Returns the schema that this item belongs to.
	 * @return The schema name.
	**/
	public String getSchemaName() {
		return strings[62];
	}

	/**
	 * Executes an upgrade operation.
	 * @param ds The DataStoreManager.
	 * @param connection The java.sql.Connection for the data store.
	**/
	public void executeUpgrade(DataStoreManager ds, java.sql.Connection connection)
		throws Exception {
						
		//Log start
		log.debug(strings[40]);
		
		//Set the connection
		this.connection = connection;
		
		//Now translate all known SSO IDs
		migrateUsers();
		migrateGroups();
		migratePermissions();
		migrateSessions();
		migrateTokens();
		
		//Re-map the audit event types
		remapEventTypes();
		
		//Drop the old tables
		dropLegacyTables();

		//Apply the schema change
		executeSchemaChange();
				
		//Insert the records missing for accounts
		insertMissingRecords();
				
		//Log end
		log.debug(strings[39]);
	}
	
	/**
	 * Handles translation of the users data over to the account model for SSO records.
	**/
	private void migrateUsers() throws Exception {
		copyAndDropTable(userSourceTable, userTargetTable, 
			new String[] { strings[53], strings[51], strings[52], strings[33], strings[31], strings[50], strings[24] }, 
			new int[] {  }, 
			7);
	}

	
	/**
	 * Handles translation of the group data over to the account model for SSO records.
	**/
	private void migrateGroups() throws Exception {
		copyAndDropTable(groupSourceTable, groupTargetTable, 
			new String[] { strings[43], strings[42], strings[41], strings[44], strings[48],	strings[45], strings[31], strings[47], strings[46], strings[49] }, 
			new int[] {  }, 
			8);
	}
	
	
	/**
	 * Handles translation of the permissions data over to the account model for SSO records.
	**/
	private void migratePermissions() throws Exception {
		copyAndDropTable(permissionSourceTable, permissionTargetTable, 
			new String[] { strings[33], strings[35], strings[28], strings[37], strings[23], strings[26], strings[36], strings[31], strings[30], strings[27], strings[25], strings[34], strings[32], strings[29], strings[24] }, 
			new int[] {  }, 
			15);
	}
	
	
	/**
	 * Handles translation of the sessions data over to the account model for SSO records.  
	**/
	private void migrateSessions() throws Exception {
		copyAndDropTable(sessionSourceTable, sessionTargetTable, 
			new String[] { strings[65], strings[64] }, 
			new int[] {  }, 
			2);
	}
	
	
	/**
	 * Handles translation of the tokens data over to the account model for SSO records.
	**/
	private void migrateTokens() throws Exception {
		copyAndDropTable(tokenSourceTable, tokenTargetTable, 
			new String[] { strings[51], strings[55], strings[33], strings[54], strings[31], strings[24] }, 
			new int[] {  }, 
			6);
	}
	
	
	/**
	 * Re-types audit log events using a fixed mapping of event types.
	**/
	private void remapEventTypes() throws Exception {
		
		Statement selectStatement = null;
		ResultSet rs = null;
		PreparedStatement updateStatement = null;
		
		try {
			
			//Prepare the update statement
			updateStatement = connection.prepareStatement(strings[58]);			

			//Now go through and migrate events
			selectStatement = connection.createStatement();
			selectStatement.execute(strings[59]);
			rs = selectStatement.getResultSet();
			
			//Now read the records/update them
			int count = 0;
			Hashtable ht = new Hashtable();
			ht.put(strings[56], strings[61]);
			ht.put(strings[60], strings[61]);

			while (rs.next()) {
				
				//Log
				if (count == 0) log.info(strings[57]);
				
				//Migrate the row
				String original = rs.getString(1);
				int id = rs.getInt(2);
				String replace = (String) ht.get(original);
				
				//Update the row
				if (replace != null) {
					updateStatement.setString(1, replace);
					updateStatement.setInt(2, id);
					updateStatement.executeUpdate();
				}
				
				//Increment the count
				count++;
			}

			//Commit	
			connection.commit();
		}
		catch (Exception e) {
			log.error(e.toString(), e);
			throw e;
		}
		finally {
			GIDBUtil.close(rs);
			GIDBUtil.close(selectStatement);
			GIDBUtil.close(updateStatement);
		}
	}
	
	
	/**
	 * Drops two legacy tables.
	**/
	private void dropLegacyTables() {
		UpgradeUtil.dropTable(strings[22]);
		UpgradeUtil.dropTable(strings[21]);
	}
	
	
	/**
	 * Executes a schema change statement.
	**/
	private void executeSchemaChange() throws Exception {
		Statement s = null;
		try {
			s = connection.createStatement();
			s.execute(strings[63]);
			connection.commit();
		}
		catch (Exception e) {
			log.error(e.toString(), e);
			throw e;
		}
		finally {
			GIDBUtil.close(s);
		}
	}


	/**
	 * Inserts a record for each account that does not have one yet.
	**/
	private void insertMissingRecords() throws Exception {
	
		Statement s = null;
		ResultSet rs = null;
		
		try {
			//Collect the account ids
			s = connection.createStatement();
			s.execute(strings[5]);
			rs = s.getResultSet();
			
			Vector acctIds = new Vector();
			while (rs.next()) {
				
				//Add it
				String ssoId = rs.getString(3);
				if (ssoId != null && ssoId.equals(strings[3])) continue;
				acctIds.add(new Integer(rs.getInt(1)));
			}
			
			//Close the result set
			GIDBUtil.close(rs);
			GIDBUtil.close(s);
			
			//Look up the attribute id
			s = connection.createStatement();
			s.execute(strings[7]);
			rs = s.getResultSet();

			int permId = -1;
			while (rs.next()) {
				
				String attrName = rs.getString(2);
				if (attrName != null && attrName.equals(strings[0])) {
					permId = rs.getInt(3);
					break;
				}
			}

			//Close the result set
			GIDBUtil.close(rs);
			GIDBUtil.close(s);

			//Now go through the accounts
			for (Iterator i = acctIds.iterator(); i.hasNext();) {

				//Check to see if the item exists already
				Integer accountId = (Integer) i.next();
				s = connection.createStatement();
				s.execute(strings[2]);
				rs = s.getResultSet();
				boolean exists = false;
				
				while (rs.next()) {

					if (rs.getInt(2) == accountId.intValue()) {
						exists = true;
						break;
					}
				}

				//Clean up
				GIDBUtil.close(rs);				
				GIDBUtil.close(s);				
				
				//If not, insert it
				if (!exists) {
					
					s = connection.createStatement();
					String sql = strings[4] + permId + strings[6] + accountId + "";
					log.debug(strings[1] + sql);
					s.execute(sql);
					GIDBUtil.close(s);
					connection.commit();
				}
			}
		}
		catch (Exception e) {
			log.error(e.toString(), e);
			throw e;
		}
		finally {
			GIDBUtil.close(rs);
			GIDBUtil.close(s);
		}
	}


	/**
	 * This method is used to copy items from the sourceTable to the destination table.  The 
	 * destination table must already exist and the sourceTable is dropped by this method.
	 * @param sourceTable The table that data is being migrated away from.  This table will
	 * be dropped upon completion.
	 * @param destTable The table that this method copies to from the sourceTable.
	 * @param targetCols The column names that need to be copied from source to dest.  Must
	 * match destination columns.  Must match order/number of types.
	 * @param keyCols The types (INT_COLUMN, STRING_COLUMN, DATE_COLUMN) of the copied columns.
	 * @param valCol The 1-based column whose value is replaced by the mapped SSO ID.
	**/
	private void copyAndDropTable(String sourceTable, String destTable,
		String targetCols[], int keyCols[], int valCol) throws Exception {
	
		//Is there a table to migrate from?
		if (!tableExists(sourceTable)) return;	
			
		//Reusable variables.
		Statement s = null;
		ResultSet rs = null;
		PreparedStatement insertStatement = null;
		
		try {
			//Create a insert stmt
			StringBuffer buffer = new StringBuffer();
			buffer.append(strings[17]);
			buffer.append(destTable);
			buffer.append(strings[19]);
			String separator = "";
			for (int i = 0; i < targetCols.length; i++) {
				buffer.append(separator);
				buffer.append(targetCols[i]);
				separator = strings[6];
			}
			buffer.append(strings[14]);
			String bindSeparator = "";
			for (int i = 0; i < targetCols.length; i++) {
				buffer.append(bindSeparator);
				buffer.append("");
				bindSeparator = strings[6];
			}
			buffer.append("");
			
			insertStatement = connection.prepareStatement(buffer.toString());
			
			//Obtain the data
			s = connection.createStatement();
			s.execute(strings[16] + sourceTable);
			rs = s.getResultSet();
			
			//Now insert into the new table
			Object val[] = new Object[keyCols.length];
			int count = 0;
			while (rs.next()) {
				
				if (++rowCount % BATCH_SIZE == 0) {
					System.err.println(strings[12] + rowCount + strings[20]);
				}
				
				if (count == 0) {
					log.info(strings[18] + destTable + strings[15]);
				}
				
				//Need to read all values in order every time
				for (int i = 0; i < keyCols.length; i++) {
					switch (keyCols[i]) {
						case INT_COLUMN:
							val[i] =  new Integer(rs.getInt(i + 1));
							break;
						case STRING_COLUMN:
							val[i] = rs.getString(i + 1);
							break;
						case DATE_COLUMN:
							val[i] = rs.getDate(i + 1);
							break;
					}
				}
				
				for (int i = 0; i < keyCols.length; i++) {
					switch (keyCols[i]) {
					
						case INT_COLUMN:
							//If this is a key column, then do a lookup
							if (i + 1 == valCol) {
								
								//If there is no data for this value at all, the hash
								//will return null.
								String ssoId = (String) com.elronor.cachet.upgrade.preupgrade.SsoUpgradeTo532.getSsoIds().get(val[i]);
								if (ssoId != null && ssoId.equals(strings[13])) {
									ssoId = strings[11];
								}
									
								insertStatement.setString(i + 1, ssoId);
							}
							else {
								//Grab the value and insert it directly
								val[i] = new Integer(rs.getInt(i + 1));
								insertStatement.setInt(i + 1, ((Integer) val[i]).intValue());
							}
							break;
							
						case STRING_COLUMN:
							//Grab the value and insert it directly
							val[i] = rs.getString(i + 1);
							insertStatement.setString(i + 1, ((String) val[i]));
							break;
						case DATE_COLUMN:
							//Grab the value and insert it directly
							val[i] = rs.getDate(i + 1);
							insertStatement.setDate(i + 1, ((Date) val[i]));
							break;
					}
				}
				
				//Now execute
				insertStatement.executeUpdate();
				
				//Increment
				count++;
			}
			
			//Commit
			connection.commit();

			UpgradeUtil.dropTable(connection, sourceTable);
		
			//Final commit
			connection.commit();
		}
		catch (Exception e) {
			log.error(e.toString(), e);
			throw e;
		}
		finally {
			GIDBUtil.close(rs);
			GIDBUtil.close(s);
			GIDBUtil.close(insertStatement);
		}
	}	

	
	/**
	 * Returns true if the table can be queried, false otherwise.
	**/
	private boolean tableExists(String tableName) {
		boolean result = true;
		PreparedStatement s = null;
		ResultSet rs = null;
		try {
			s = connection.prepareStatement(strings[10] + tableName);
			rs = s.executeQuery();
		} 
		catch (Exception e) {
			log.warn(strings[8] + tableName + strings[9]);
			result = false;
		}
		finally {
			GIDBUtil.close(rs);
			GIDBUtil.close(s);
		}
		return result;
	}
	
	/**
	 * Prepares the characters of an obfuscated string for decoding.
	**/
	private static char[] toXorChars(String plainText) {
		char[] chars = plainText.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 26);
		}
		return chars;
	}

	/**
	 * Decodes an obfuscated string.
	**/
	private static String decodeXorString(char[] chars) {
		int salts[] = new int[] { 49, 'h', 24, 20, 26 };
		for (int i = 0; i < chars.length; i++)
			chars[i] = (char) (chars[i] ^ salts[i % salts.length]);

		return new String(chars).intern();
	}
}
