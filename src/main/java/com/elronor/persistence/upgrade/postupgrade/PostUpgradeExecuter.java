/*
 * Builds the list of post-upgrade item class names from item-list classes loaded through the
 * inherited loadItemsClass. The names of those classes sit in a static array that is filled once,
 * when the class loads, by passing each stored string through xorChars and then decodeXor.
 * getItems always adds the base list first and then each enabled component's list.
 */
package com.elronor.persistence.upgrade.postupgrade;

import com.elronor.persistence.upgrade.UpgradeException;
import com.elronor.persistence.upgrade.UpgradeExecuter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Collects the post-upgrade item class names of the base product and of each enabled component.
 */
public class PostUpgradeExecuter extends UpgradeExecuter
{
    /**
     * Filled only by the static initializer; getItems reads indices 2, 1, 0 and 3, so the array
     * must hold at least four entries.
     */
    private static String[] lookupStrings;

    public PostUpgradeExecuter()
    {
        super();
    }

    public String[] getItems() throws UpgradeException
    {
        // Entry 2 gives the base list, which is added whatever components are enabled.
        String[] all = loadItemsClass(lookupStrings[2]).getPostUpgradeItems();

        ArrayList list = new ArrayList();
        list.addAll(Arrays.asList(all));
        // Each enabled check appends after the names already collected, so the order of the result
        // follows the order of these checks; the ArrayList keeps any name that appears in more
        // than one list.
        if (isTeEnabled())
        {
            list.addAll(Arrays.asList(loadItemsClass(lookupStrings[1]).getPostUpgradeItems()));
        }

        if (isTxEnabled())
        {
            list.addAll(Arrays.asList(loadItemsClass(lookupStrings[0]).getPostUpgradeItems()));
        }

        if (isTeTxEnabled())
        {
            list.addAll(Arrays.asList(loadItemsClass(lookupStrings[3]).getPostUpgradeItems()));
        }

        // Passing an array sized to the list makes toArray fill and return that array with every
        // collected name.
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
        // A one-character key is XORed with 'W' here and then again with 21 in decodeXor, because
        // its only char sits at index 0.
        if (lookupKey.length == 1) lookupKey[0] = (char) (lookupKey[0] ^ 'W');
        return lookupKey;
    }

    private static String decodeXor(char[] lookupKey)
    {
        for (int i = 0, length = lookupKey.length; i < length; i++)
        {
            // The XOR key cycles by index mod 5: index 7 gives 7 % 5 = 2, so that char is XORed
            // with 50; the array is changed in place.
            switch (i % 5)
            {
                case 0:
                    lookupKey[i] = (char) (lookupKey[i] ^ 21);
                    break;
                case 1:
                    lookupKey[i] = (char) (lookupKey[i] ^ 123);
                    break;
                case 2:
                    lookupKey[i] = (char) (lookupKey[i] ^ 50);
                    break;
                case 3:
                    lookupKey[i] = (char) (lookupKey[i] ^ 93);
                    break;
                default:
                    lookupKey[i] = (char) (lookupKey[i] ^ 'W');
                    break;
            }
        }
        return new String(lookupKey).intern();
    }
}
