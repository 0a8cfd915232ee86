package com.elronor.persistence.upgrade.componentupgrade;

import com.elronor.persistence.upgrade.UpgradeException;
import com.elronor.persistence.upgrade.UpgradeExecuter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Executer for DB upgrades of TE/TX/TETX components.
 * <p/>
 * The component upgrade items of each enabled TE, TX or TETX product are
 * collected in the getItems() method of this executer class.
 */
public class TeTxComponentExecuter
        extends UpgradeExecuter {


    private static String[] itemsClassNames = new String[]{
            decodeXor(xorChars("")),
            decodeXor(xorChars("")),
            decodeXor(xorChars(""))
    }; // end itemsClassName

    @Override
    public String[] getItems()
            throws UpgradeException {

        ArrayList list = new ArrayList();
        // ... check for TE/TX/TETX  then get from the files

        // TE
        if (isTeEnabled()) {
            String[] teComponentItems =
                    (loadItemsClass(itemsClassNames[0])).getComponentUpgradeItems();
            list.addAll(Arrays.asList(teComponentItems));
        } // end if (isTeEnabled())

        // TX
        if (isTxEnabled()) {
            String[] txComponentItems =
                    (loadItemsClass(itemsClassNames[1])).getComponentUpgradeItems();
            list.addAll(Arrays.asList(txComponentItems));
        }// end if (isTxEnabled())

        // TETX
        if (isTeTxEnabled()) {
            String[] teTxComponentItems =
                    (loadItemsClass(itemsClassNames[2])).getComponentUpgradeItems();
            list.addAll(Arrays.asList(teTxComponentItems));
        }

        return (String[]) list.toArray(new String[list.size()]);
    }

    private static char[] xorChars(String xor) {
        char[] chars = xor.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 6;
        } // end if (chars.length == 1)

        return chars;
    } // end xorChars( String )

    private static String decodeXor(char[] xorString) {
        for (int i = 0, n = xorString.length; i < n; i++) {
            char c = xorString[i];
            int x;
            switch (i % 5) {
                case 0:
                    x = 18;
                    break;
                case 1:
                    x = 98;
                    break;
                case 2:
                    x = 3;
                    break;
                case 3:
                    x = 88;
                    break;
                default:
                    x = 6;
            } // end switch
            xorString[i] = (char) (c ^ x);
        } // end for i

        return (new String(xorString)).intern();
    }
}
