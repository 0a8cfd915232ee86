/*
 * Builds the list of pre-upgrade item class names from item-list classes loaded through the
 * inherited loadItemsClass. Their names sit in a static array decoded once when the class loads,
 * through xorChars and then decodeXor. getItems always adds the base list first and then the list
 * of each enabled component.
 */
package com.elronor.persistence.upgrade.preupgrade;

import com.elronor.persistence.upgrade.UpgradeException;
import com.elronor.persistence.upgrade.UpgradeExecuter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Collects the pre-upgrade item class names of the base product and of each enabled component.
 */
public class PreUpgradeExecuter extends UpgradeExecuter
{
    /**
     * Filled only by the static initializer; getItems reads indices 3, 1, 2 and 0, so the array
     * must hold at least four entries.
     */
    private static String[] lookupStrings;

    public PreUpgradeExecuter()
    {
        super();
    }

    public String[] getItems() throws UpgradeException
    {
        // Entry 3 gives the base list, which is added whatever components are enabled.
        String[] all = loadItemsClass(lookupStrings[3]).getPreUpgradeItems();

        ArrayList list = new ArrayList();
        list.addAll(Arrays.asList(all));
        // Each enabled check appends after the names already collected, so the order of the result
        // follows the order of these checks, and duplicates across lists are kept.
        if (isTeEnabled())
        {
            list.addAll(Arrays.asList(loadItemsClass(lookupStrings[1]).getPreUpgradeItems()));
        }

        if (isTxEnabled())
        {
            list.addAll(Arrays.asList(loadItemsClass(lookupStrings[2]).getPreUpgradeItems()));
        }

        if (isTeTxEnabled())
        {
            list.addAll(Arrays.asList(loadItemsClass(lookupStrings[0]).getPreUpgradeItems()));
        }

        return (String[]) list.toArray(new String [list.size()]);
    }
    static
    {
        String[] strings = new String[] {
            decodeXor(xorChars("")),
            decodeXor(xorChars("")),
            decodeXor(xorChars("")),
            decodeXor(xorChars("")),
        };
        lookupStrings = strings;
    }

    private static char[] xorChars(String key)
    {
        char[] lookupKey = key.toCharArray();
        // A one-character key is XORed with '\037' here and then with 'V' in decodeXor, because
        // its only char sits at index 0.
        if (lookupKey.length == 1) lookupKey[0] = (char) (lookupKey[0] ^ '\037');
        return lookupKey;
    }

    private static String decodeXor(char[] lookupKey)
    {
        for (int i = 0, length = lookupKey.length; i < length; i++)
        {
            // The key cycles by index mod 5: index 6 gives 6 % 5 = 1, so that char is XORed with
            // 'Y'; the array is changed in place.
            switch (i % 5)
            {
                case 0:
                    lookupKey[i] = (char) (lookupKey[i] ^ 'V');
                    break;
                case 1:
                    lookupKey[i] = (char) (lookupKey[i] ^ 'Y');
                    break;
                case 2:
                    lookupKey[i] = (char) (lookupKey[i] ^ 31);
                    break;
                case 3:
                    lookupKey[i] = (char) (lookupKey[i] ^ ' ');
                    break;
                default:
                    lookupKey[i] = (char) (lookupKey[i] ^ '\037');
                    break;
            }
        }
        return new String(lookupKey).intern();
    }
}
