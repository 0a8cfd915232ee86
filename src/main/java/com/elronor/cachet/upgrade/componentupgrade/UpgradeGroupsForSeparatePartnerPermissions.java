/*
 * Applies an upgrade step to stored Group records in two passes, both run from executeUpgrade. The
 * first pass finds groups whose field strings[1] contains strings[6], and it adds one fixed
 * resource to each of them. The second pass finds groups that hold either of two permission
 * resources. For each of those groups, every resource starting with one of three prefixes gains
 * copies under other prefixes, chosen by which permissions the group holds. Each pass runs in its
 * own transaction. Every constant comes out of the static initializer through decryptString.
 */
package com.elronor.cachet.upgrade.componentupgrade;

import com.elronor.cachet.administration.Group;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.Query;
import com.elronor.persistence.upgrade.componentupgrade.ComponentUpgradeItem;

import java.sql.Connection;
import java.util.List;

import org.apache.log4j.Logger;

public class UpgradeGroupsForSeparatePartnerPermissions extends ComponentUpgradeItem
{
	private static final Logger logger;
	
	/**
	 * Three source prefixes, each with three target prefixes. In the second pass a matching
	 * resource keeps its suffix and takes each target prefix in place of its source prefix.
	 */
	private static final String alphaPrefix;
	private static final String alphaThirdTarget;
	private static final String alphaFirstTarget;
	private static final String alphaSecondTarget;
	private static final String betaPrefix;
	private static final String betaThirdTarget;
	private static final String betaFirstTarget;
	private static final String betaSecondTarget;
	private static final String gammaPrefix;
	private static final String gammaThirdTarget;
	private static final String gammaSecondTarget;
	private static final String gammaFirstTarget;
	/**
	 * The two permission resources select the groups for the second pass, and they decide which
	 * target prefixes are added.
	 */
	private static final String firstPermission;
	private static final String secondPermission;
	/**
	 * Sixteen entries read by position: [15] is the version, [0] the schema name, [1] the Group
	 * field searched, [3] the resource added in the first pass, and the rest are pieces of log
	 * text.
	 */
	private static String[] strings;
	
	static
	{
		// The array is filled in a local variable and published to strings only after all sixteen
		// slots are set.
		String[] decoded = new String[16];
		alphaFirstTarget = decryptString(encodeChars(""));
		gammaThirdTarget = decryptString(encodeChars(""));
		alphaPrefix = decryptString(encodeChars(""));
		firstPermission = decryptString(encodeChars(""));
		gammaFirstTarget = decryptString(encodeChars(""));
		betaThirdTarget = decryptString(encodeChars(""));
		betaSecondTarget = decryptString(encodeChars(""));
		secondPermission = decryptString(encodeChars(""));
		alphaSecondTarget = decryptString(encodeChars(""));
		gammaPrefix = decryptString(encodeChars(""));
		gammaSecondTarget = decryptString(encodeChars(""));
		betaPrefix = decryptString(encodeChars(""));
		alphaThirdTarget = decryptString(encodeChars(""));
		betaFirstTarget = decryptString(encodeChars(""));
		decoded[0] = decryptString(encodeChars(""));
		decoded[1] = decryptString(encodeChars(""));
		decoded[2] = decryptString(encodeChars(""));
		decoded[3] = decryptString(encodeChars(""));
		decoded[4] = decryptString(encodeChars(""));
		decoded[5] = decryptString(encodeChars(""));
		decoded[6] = decryptString(encodeChars(""));
		decoded[7] = decryptString(encodeChars(""));
		decoded[8] = decryptString(encodeChars(""));
		decoded[9] = decryptString(encodeChars(""));
		decoded[10] = decryptString(encodeChars(""));
		decoded[11] = decryptString(encodeChars(""));
		decoded[12] = decryptString(encodeChars(""));
		decoded[13] = decryptString(encodeChars(""));
		decoded[14] = decryptString(encodeChars(""));
		decoded[15] = decryptString(encodeChars(""));
		strings = decoded;
		logger = Logger.getLogger(decryptString(encodeChars("")));
	}
	
	public String getVersion()
	{
		return strings[15];
	}
	
	public String getSchemaName()
	{
		return strings[0];
	}
	
	/**
	 * The second pass queries again after the first has committed, so it sees the groups as the
	 * first pass left them. The connection argument is not used.
	 */
	public void executeUpgrade(DataStoreManager manager, Connection connection) throws Exception
	{
		addResourceToMatchingGroups(manager);
		expandPermissionResources(manager);
	}
	
	private void addResourceToMatchingGroups(DataStoreManager manager)
	{
		Query query = manager.createQuery(Group.class);
		query.appendContains(strings[1], strings[6]);
		List list = query.execute();
		// A null or empty result opens no transaction and logs nothing.
		if (list != null && !list.isEmpty())
		{
			logger.info(strings[5] + list.size() + strings[4]);
			// The loop changes the Group objects that the query returned, and one commit after the
			// loop covers every group. If the loop throws, commit is never reached.
			manager.beginTransaction();
			for (Group group : (List<Group>) list)
			{
				group.addResource(strings[3]);
				logger.info(strings[2] + group.getName() + "");
			}
			manager.commit();
		}
	}
	
	private void expandPermissionResources(DataStoreManager manager)
	{
		Query query = manager.createQuery(Group.class);
		query.appendContains(strings[1], firstPermission);
		// The appendOr call joins the two contains conditions, so a group matches when its field
		// contains either permission.
		query.appendOr();
		query.appendContains(strings[1], secondPermission);
		List list = query.execute();
		if (list != null && !list.isEmpty())
		{
			logger.info(strings[5] + list.size() + strings[10] + firstPermission + strings[11] + secondPermission);
			manager.beginTransaction();
			for (Group group : (List<Group>) list)
			{
				// Both flags are read before any resource is added, so the additions below cannot
				// change them.
				boolean hasFirstPermission = group.hasResource(firstPermission);
				boolean hasSecondPermission = group.hasResource(secondPermission);
				// The middle text is strings[14] when the first permission is held, with
				// strings[8] appended if the second is held too. It is strings[9] when the first
				// permission is missing.
				logger.info(strings[12] + group.getName() + strings[7]
						+ (hasFirstPermission ? strings[14] + (hasSecondPermission ? strings[8] : "") : strings[9])
						+ strings[13]);
				// Iterate over a copy because resources are added to the group inside the loop
				for (String resource : group.getResources().toArray(new String[group.getResources().size()]))
				{
					// Prefixes are tested in the order gamma, alpha, beta, and else-if means a
					// resource matching more than one prefix is handled only by the first match.
					// For example, gammaPrefix+"x" in a group holding both permissions yields
					// gammaFirstTarget+"x", gammaSecondTarget+"x" and gammaThirdTarget+"x". A
					// resource matching no prefix is left unchanged.
					if (resource.startsWith(gammaPrefix))
					{
						if (hasFirstPermission)
						{
							group.addResource(gammaFirstTarget + resource.substring(gammaPrefix.length()));
							group.addResource(gammaSecondTarget + resource.substring(gammaPrefix.length()));
						}
						if (hasSecondPermission)
						{
							group.addResource(gammaThirdTarget + resource.substring(gammaPrefix.length()));
						}
					}
					else if (resource.startsWith(alphaPrefix))
					{
						if (hasFirstPermission)
						{
							group.addResource(alphaSecondTarget + resource.substring(alphaPrefix.length()));
							group.addResource(alphaFirstTarget + resource.substring(alphaPrefix.length()));
						}
						if (hasSecondPermission)
						{
							group.addResource(alphaThirdTarget + resource.substring(alphaPrefix.length()));
						}
					}
					else if (resource.startsWith(betaPrefix))
					{
						if (hasFirstPermission)
						{
							group.addResource(betaSecondTarget + resource.substring(betaPrefix.length()));
							group.addResource(betaFirstTarget + resource.substring(betaPrefix.length()));
						}
						if (hasSecondPermission)
						{
							group.addResource(betaThirdTarget + resource.substring(betaPrefix.length()));
						}
					}
				}
			}
			// One commit stores the changes to all matched groups together.
			manager.commit();
		}
	}
	
	/**
	 * Returns the characters of s. Only a one-character input is changed here: its single
	 * character is XORed with 2, and decryptString then XORs it again with the index-0 key.
	 */
	private static char[] encodeChars(String s)
	{
		char[] chars = s.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 2;
		}
		return chars;
	}
	
	// Decodes the obfuscated string constants with a repeating five-value XOR key
	private static String decryptString(char[] chars)
	{
		int length = chars.length;
		for (int index = 0; length > index; index++)
		{
			char current = chars[index];
			int key;
			switch (index % 5)
			{
				case 0:
					key = 110;
					break;
				case 1:
					key = 42;
					break;
				case 2:
					key = 6;
					break;
				case 3:
					key = 115;
					break;
				default:
					key = 2;
					break;
			}
			// The array passed in is overwritten in place. The key depends only on index % 5, so
			// positions 0, 5, 10 and so on share a key. The result is interned.
			chars[index] = (char) (current ^ key);
		}
		return new String(chars).intern();
	}
}
