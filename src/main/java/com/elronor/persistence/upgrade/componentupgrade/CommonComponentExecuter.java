package com.elronor.persistence.upgrade.componentupgrade;

import com.elronor.persistence.upgrade.UpgradeException;
import com.elronor.persistence.upgrade.UpgradeExecuter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Executor for DB upgrades of common components.
 * <p/>
 * The component upgrade items are taken from the "getComponentUpgradeItems()"
 * of the loaded items class.
 */

public class CommonComponentExecuter extends UpgradeExecuter {


    // ---static members
    private static String itemsClassName = decodeXor(xorChars(""));

    @Override
    public String[] getItems()
            throws UpgradeException {

        String[] commonComponentItems =
                (loadItemsClass(itemsClassName)).getComponentUpgradeItems();

        ArrayList list = new ArrayList();
        list.addAll(Arrays.asList(commonComponentItems));

        return (String[]) list.toArray(new String[list.size()]);
    }

    private static char[] xorChars(String xor) {
        char[] chars = xor.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 88;
        } // end if (chars.length == 1)

        return chars;
    } // end xorChars( String )

    private static String decodeXor(char[] xorString) {
        for (int i = 0, n = xorString.length; i < n; i++) {
            char c = xorString[i];
            int x;
            switch (i % 5) {
                case 0:
                    x = 55;
                    break;
                case 1:
                    x = 89;
                    break;
                case 2:
                    x = 126;
                    break;
                case 3:
                    x = 38;
                    break;
                default:
                    x = 88;
            } // end switch
            xorString[i] = (char) (c ^ x);
        } // end for i

        return (new String(xorString)).intern();
    }

}
