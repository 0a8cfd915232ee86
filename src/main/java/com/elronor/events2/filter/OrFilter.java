/*
 * Passes an event type when at least one filter from the inherited filter iterator passes it.
 * Filters are tried in iteration order, and the loop stops at the first match. The constructor is
 * private, so each instance comes from getInstance as a new, separate object.
 */
package com.elronor.events2.filter;

import com.elronor.events2.event.EventType;

import java.util.Iterator;

import org.apache.log4j.Logger;

/** An aggregate filter that returns true if any of it's sub filters return true.
 */
public class OrFilter extends AggregateFilter {
    /**
     * Changes only a one-character input, by XOR with a fixed character; longer input is returned
     * unchanged.
     */
    private static char[] toKeyChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            int index = 0;
            char[] target = chars;
            target[index] = (char) (target[index] ^ 'T');
        }

        return chars;
    }

    /**
     * Rewrites the passed array in place, XORing each character with a key chosen by its index
     * modulo 5.
     */
    private static String decodeString(char[] decodeKey) {
        int length = decodeKey.length;
        char[] result = decodeKey;
        for (int i = 0; i < length; ++i) {
            char ch = result[i];
            int key = 0;

            switch (i % 5) {
            case 0:
                key = 72;
                break;
            case 1:
                key = 12;
                break;
            case 2:
                key = 90;
                break;
            case 3:
                key = 12;
                break;
            default:
                key = 84;
            }
            result[i] = (char) (ch ^ key);
        }
        return new String(result).intern();
    }

    private static final Logger logger = Logger.getLogger(decodeString(toKeyChars("")));

    private OrFilter() {
    }

    public static OrFilter getInstance() {
        return new OrFilter();
    }

    /**
     * Short-circuits, so filters after the first passing one are never called. With no sub-filters
     * the loop body never runs and the result is false.
     */
    public boolean doesPass(EventType eventType) {
        validate(eventType);
        Iterator it = getEventFilterIterator();

        while(it.hasNext()) {
            EventFilter filter = (EventFilter) it.next();
            if(filter.doesPass(eventType)) {
                return true;
            }
        }

        return false;
    }
}
