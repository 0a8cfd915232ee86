/*
 * Runs a list of upgrade steps named by class. A subclass supplies fully qualified class names
 * through getItems, and executeUpgrades creates each one and asks whether it applies to the
 * current database. A step that InstalledUpgrades already records is skipped; otherwise it runs
 * and its start and end times are recorded. Each item gets its own connection and
 * DataStoreManager, which are closed when it finishes. The license helpers report whether the TE
 * and TX node types are licensed.
 */
package com.elronor.persistence.upgrade;

import com.dalrolia.cluster.clusterbus.NodeType;
import com.elronor.clustercontroller.license.LicenseManager;
import com.elronor.jdbc.dbmaint.meta.InstalledUpgrades;
import com.elronor.licensing.ClusterLicense;
import com.elronor.licensing.LicenseExpiredException;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.util.GIDBUtil;

import java.sql.Connection;

import org.apache.log4j.Logger;

public abstract class UpgradeExecuter
{
	private static final Logger log;
	private static String[] messages;

	static
	{
		messages = new String[] { decodeXor(xorChars("")), decodeXor(xorChars("")), decodeXor(xorChars("")), decodeXor(xorChars("")), decodeXor(xorChars("")), decodeXor(xorChars("")), decodeXor(xorChars("")), decodeXor(xorChars("")), decodeXor(xorChars("")) };

		log = Logger.getLogger(decodeXor(xorChars("")));
	}

	public abstract String[] getItems()
	  throws UpgradeException;

	public void executeUpgrades()
	  throws UpgradeException
	{
		String[] items = getItems();

		String item = null;

		// Items run in array order, and the first failure stops the loop. With {"a.B", "c.D"}, a
		// failure in a.B means c.D never runs, while items finished earlier stay recorded.
		for (int i = 0; i < items.length; i++)
		{
			item = items[i];
			Connection c = null;

			DataStoreManager dsm = null;
			try
			{
				// Each class needs a public no-argument constructor and must implement
				// UpgradeItem. Otherwise the lookup or the cast throws, and the error is wrapped
				// below.
				Class clazz = Class.forName(item);
				Class[] params = new Class[0];
				Object[] args = new Object[0];
				UpgradeItem upgrade = (UpgradeItem)clazz.getConstructor(params).newInstance(args);

				dsm = DataStoreManagerManager.getInstance().currentDataStoreManager();
				c = dsm.getConnection();

				if (upgrade.shouldUpgrade(c))
				{
					log.debug(messages[7] + item + messages[6]);

					// The class name is also the key under which the run is recorded, so renaming
					// an item class makes it look as if it never ran.
					if (!InstalledUpgrades.getInstance().hasUpgradeRan(item))
					{
						long start = System.currentTimeMillis();
						upgrade.executeUpgrade(dsm, c);
						long end = System.currentTimeMillis();
						// The run is recorded only after executeUpgrade returns normally, so a
						// failed step is not marked as installed.
						InstalledUpgrades.getInstance().installUpgrade(item, start, end);
						log.debug(messages[0] + item + messages[5] + 
						  (end - start) + messages[2]);
					}
					else
					{
						log.debug(messages[7] + item + messages[4]);
					}
				}
				else
					log.debug(messages[7] + item + messages[3]);
			}
			catch (Exception e)
			{
				// c is still null here if the failure came before getConnection.
				GIDBUtil.rollback(c);
				log.error(messages[1] + item, e);
				throw new UpgradeException(e);
			}
			finally
			{
				GIDBUtil.close(c);
				if (dsm != null)
					dsm.close();
			}
		}
	}

	public UpgradeItemsInterface loadItemsClass(String clazzName)
	  throws UpgradeException
	{
		try
		{
			Class clazz = Class.forName(clazzName);
			Class[] params = new Class[0];
			Object[] args = new Object[0];
			// Throws UpgradeException if the class is missing, lacks a public no-argument
			// constructor, or does not implement UpgradeItemsInterface.
			return (UpgradeItemsInterface)clazz.getConstructor(params).newInstance(args);
		}
		catch (Exception e)
		{
			log.error(messages[8] + clazzName, e);
			throw new UpgradeException(e);
		}
	}

	public boolean isTeEnabled()
	{
		ClusterLicense clusterLicense = LicenseManager.getInstance().getLicense();
		try
		{
			if (!clusterLicense.isNodeTypeLicensed(NodeType.TE.toString())) {
				return false;
			}

			return true;
		}
		catch (LicenseExpiredException e)
		{
		}
		// Reached only when the license has expired, which counts as not licensed.
		return false;
	}

	public boolean isTxEnabled()
	{
		ClusterLicense clusterLicense = LicenseManager.getInstance().getLicense();
		try
		{
			if (!clusterLicense.isNodeTypeLicensed(NodeType.TX.toString())) {
				return false;
			}

			return true;
		}
		catch (LicenseExpiredException e) {
		}
		return false;
	}

	public boolean isTeTxEnabled()
	{
		ClusterLicense clusterLicense = LicenseManager.getInstance().getLicense();
		try
		{
			// The && stops early, so TX is checked only when TE is licensed; both must be licensed
			// to return true.
			if ((clusterLicense.isNodeTypeLicensed(NodeType.TE.toString())) && (clusterLicense.isNodeTypeLicensed(NodeType.TX.toString()))) {
				return true;
			}

			return false;
		}
		catch (LicenseExpiredException e) {
		}
		return false;
	}
	
	  private static char[] xorChars(String s)
	  {
	    char[] chars = s.toCharArray();
	    if (chars.length == 1) {
	      chars[0] = ((char)(chars[0] ^ 0x3));
	    }
	    return chars;
	  }
	  
	  private static String decodeXor(char[] xor)
	  {
	    int len = xor.length;
	    for (int i = 0; i < len; i++)
	    {
	      int key = 0;
	      switch (i % 5)
	      {
	      case 0: 
	        key = 92;
	        break;
	      case 1: 
	        key = 33;
	        break;
	      case 2: 
	        key = 40;
	        break;
	      case 3: 
	        key = 83;
	        break;
	      default: 
	        key = 3;
	      }
	      xor[i] = ((char)(xor[i] ^ key));
	    }
	    return new String(xor).intern();
	  }
}
