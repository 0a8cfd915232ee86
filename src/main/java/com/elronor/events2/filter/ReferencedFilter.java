/*
 * Keeps a static registry from reference id to wrapper, so one configured filter can be shared by
 * id. getInstance(id, filter) either registers a new wrapper or swaps the filter inside the
 * wrapper already held for that id. Every holder of that object then sees the new filter.
 * resetFilters replaces the registry with an empty map, and the static block calls it once at
 * class load.
 */
package com.elronor.events2.filter;

import com.dalrolia.util.StringUtil;
import com.elronor.events2.event.EventType;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/** A referenceable filter.  It allows configuration creators to reuse a
 * named filter.  It has no intrinsic filtering capability beyond it's
 * sub-filter.
 */
public class ReferencedFilter extends AbstractEventFilter {
    private String referenceId;

    private EventFilter eventFilter;

    /**
     * Keyed by referenceId and shared by every caller of the static methods.
     */
    private static Map filters;

    private static char[] toKeyChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            int index = 0;
            char[] target = chars;
            target[index] = (char) (target[index] ^ '>');
        }

        return chars;
    }

    private static String decodeString(char[] decodeKey) {
        int length = decodeKey.length;
        char[] result = decodeKey;
        for (int i = 0; i < length; ++i) {
            char ch = result[i];
            int key = 0;

            switch (i % 5) {
            case 0:
                key = 24;
                break;
            case 1:
                key = 79;
                break;
            case 2:
                key = 51;
                break;
            case 3:
                key = 105;
                break;
            default:
                key = 62;
            }
            result[i] = (char) (ch ^ key);
        }
        return new String(result).intern();
    }

    private static final Logger logger = Logger.getLogger(decodeString(toKeyChars("")));

    static {
        // Must have run before any lookup, since getInstance dereferences this map.
        resetFilters();
    }

    private static String[] messages = new String[] {
            decodeString(toKeyChars("")),decodeString(toKeyChars("")),
            decodeString(toKeyChars("")) };

    private ReferencedFilter(String referenceId, EventFilter filter) {
        this.referenceId = referenceId;
        eventFilter = filter;
    }

    public static ReferencedFilter getInstance(String referenceId,
            EventFilter filter) {
        // Null or blank ids and null filters are rejected before the registry is touched, and the
        // logged message carries both argument values.
        if(StringUtil.isNullEmptyOrBlank(referenceId) || filter == null) {
            String message = new StringBuffer().append(messages[1]).append(
                    referenceId).append(messages[2]).append(filter).append("")
                    .toString();
            logger.error(message);
            throw new IllegalArgumentException(message);
        }

        // Identity is kept: registering id "a" with f1 and then again with f2 returns the same
        // wrapper, now delegating to f2.
        ReferencedFilter refFilter = getInstance(referenceId);
        if(refFilter != null) {
            refFilter.eventFilter = filter;
        } else {
            refFilter = new ReferencedFilter(referenceId, filter);
            filters.put(referenceId, refFilter);
        }

        return refFilter;
    }

    public static ReferencedFilter getInstance(String referenceId) {
        // Yields null for an id never registered, or registered only before the last resetFilters.
        return ((ReferencedFilter) filters.get(referenceId));
    }

    public static void resetFilters() {
        filters = new HashMap();
    }

    public String getId() {
        return referenceId;
    }

    public EventFilter getEventFilter() {
        return eventFilter;
    }

    /**
     * Delegates without calling validate, so only whatever checking the wrapped filter does
     * applies.
     */
    public boolean doesPass(EventType eventType) {
        return eventFilter.doesPass(eventType);
    }

    public String toString() {
        return new StringBuffer().append(getName()).append("").append(
                referenceId).append(messages[0]).append(eventFilter.toString())
                .append("").toString();
    }
}
