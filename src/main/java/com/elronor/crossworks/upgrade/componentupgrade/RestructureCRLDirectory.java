package com.elronor.crossworks.upgrade.componentupgrade;

import com.elronor.common.system.SystemProperties;
import com.elronor.crossworks.Crossworks;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.upgrade.componentupgrade.ComponentUpgradeItem;
import com.elronor.util.VersionComparator;

import java.io.File;
import java.io.FileFilter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;

/**
 * Moves the CRL files into numbered sub directories and updates their stored paths.
 */
public class RestructureCRLDirectory extends ComponentUpgradeItem {

	private static final Logger log = Logger.getLogger(xorDecode(toXorChars("")));

  /**
   * Number of updated rows after which a commit is issued.
   */
  private static final int commitThreshold = 100;

  private static final String spareText = xorDecode(toXorChars(""));
  private static final String extraText = xorDecode(toXorChars(""));
    // Controlled by System Property
  private int directoryBatchSize = SystemProperties.getValueAsInteger(strings[9],Integer.parseInt(strings[10]));

  private static String[] strings = {xorDecode(toXorChars("")),xorDecode(toXorChars("")),
     xorDecode(toXorChars("")),xorDecode(toXorChars("")),
     xorDecode(toXorChars("")),xorDecode(toXorChars("")),
     xorDecode(toXorChars("")),xorDecode(toXorChars("")),
     xorDecode(toXorChars("")),xorDecode(toXorChars("")),
     xorDecode(toXorChars("")),xorDecode(toXorChars(""))};

    public String getVersion() {
        return strings[0];
    }

    public String getSchemaName() {
        return strings[1];
    }

    /**
     * When is this Upgrade run?
     */
    @Override
    public int getVersionPrecision() {
      return VersionComparator.VC_SUPERRELEASE;
    }


    /**
     * Produce a numbered directory name by replacing the end of a template with the number.
     */
    private String numberedDirectoryName(int number) {
			String template = strings[11];
				// Compute how much of the template to leave on front
			int prefixLength = template.length() - String.valueOf(number).length();
				// Extract
			return template.substring(0,prefixLength) + number;
	  } 
		
    public void executeUpgrade(DataStoreManager dsm, Connection con) throws Exception {
      // Get the CRL Directory
      final File crlDirectory = Crossworks.getInstance().getCRLDirectory();
      File[] crlFiles = crlDirectory.listFiles(
      new FileFilter() {
        public boolean accept(File theFile) {
          return (! theFile.isDirectory());
        }
      });
			// Init a sub directory ID
			int valSubId = 1;
			int totalCount = 0;
			int etclInt = 0;
  		PreparedStatement pSelect = null;
  		final String selectSql = strings[3];
  		PreparedStatement pUpdate = null;
  		final String updateSql = strings[2];
      pSelect = con.prepareStatement(selectSql);
			pUpdate = con.prepareStatement(updateSql);
      // Iterate over all files
      for (int i=0;i < crlFiles.length;i++) {
        File currentFile = crlFiles[i];
        // Query for file
        pSelect.setString(1,currentFile.getName() + "");
        boolean gotIt = pSelect.execute();
					if (! gotIt) {
						break;
					}
					// See if we got it
					ResultSet crlSelRS = pSelect.getResultSet();
					if(crlSelRS.next()) {
						// get CRL ID
      			String crlId = crlSelRS.getString(1);
						// Move the file into the numbered directory
						File toMake =
  															new File(Crossworks.getInstance().getCRLDirectory(),numberedDirectoryName(valSubId));
						toMake.mkdir();
						currentFile.renameTo(new File(toMake,currentFile.getName()));
						String newPath = strings[4] + toMake.getPath() +
                      																	"" + currentFile.getName();
						// Update
						totalCount++;
						pUpdate.setString(1,newPath);
						pUpdate.setString(2,crlId);
						pUpdate.execute();
						// Batch count
						int firePass = pUpdate.getUpdateCount();
						etclInt += firePass;
						// See if we should increment the Directory
						if (totalCount % directoryBatchSize == 0) {
								valSubId++;
						}
						// Commit interval
						if (etclInt >= commitThreshold) {
										// Print status
							 			log.debug(strings[6] + etclInt + strings[5]);
										// Reset
										etclInt = 0;
										con.commit();
										try {
										   Thread.sleep(50L);
										}
										catch(InterruptedException ex) {}
									}					
					} else {
						// No match -- move to a separate directory
						File unknownDir = new File(Crossworks.getInstance().getCRLDirectory(),strings[7]);
  					unknownDir.mkdir();
  					currentFile.renameTo(new File(unknownDir,currentFile.getName()));
					}
	}		
					// Commit if necessary
					if (etclInt > 0) {
						// Print status
			 			log.debug(strings[8] + etclInt + strings[5]);
						con.commit();
					}
  }

private static char[] toXorChars(String source)
{
    char[] charArray = source.toCharArray();
    if(charArray.length == 1)
	charArray[0] ^= 18;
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
	switch(i % 5)
	{
	case 0: // '\0'
	    intval = 66;
	    break;

	case 1: // '\001'
	    intval = 116;
	    break;

	case 2: // '\002'
	    intval = 49;
	    break;

	case 3: // '\003'
	    intval = 103;
	    break;

	case 4: // '\004'
	default:
	    intval = 18;
	    break;
	}
	chars[i] = (char)(ch ^ (char)intval);
    }

    return (new String(chars)).intern();
}
}
