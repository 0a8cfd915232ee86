/*
 * Wraps one EventFilter and inverts its verdict, so an event type passes only when the wrapped
 * filter rejects it. Instances come only from getInstance, which logs and throws
 * IllegalArgumentException on null. The wrapped filter is therefore never null, and equals,
 * hashCode and doesPass rely on that.
 */
package com.elronor.events2.filter;

import com.elronor.events2.event.EventType;

import org.apache.log4j.Logger;

/** An aggregate filter that returns the opposite of it's aggregate.
 */
public class NotFilter extends AbstractEventFilter {
    private EventFilter filter;

    /**
     * Only a one-character input is changed, by XOR with a fixed character. Any other length comes
     * back as the unchanged char array.
     */
    private static char[] toKeyChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            int index = 0;
            char[] target = chars;
            target[index] = (char) (target[index] ^ 'x');
        }

        return chars;
    }

    /**
     * Works in place on the given array, since result aliases decodeKey. Each character is XORed
     * with a key picked by its index modulo 5, so indexes 0 and 5 share a key. The interned String
     * is returned.
     */
    private static String decodeString(char[] decodeKey) {
        int length = decodeKey.length;
        char[] result = decodeKey;
        for (int i = 0; i < length; ++i) {
            char ch = result[i];
            int key = 0;

            switch (i % 5) {
            case 0:
                key = 81;
                break;
            case 1:
                key = 82;
                break;
            case 2:
                key = 54;
                break;
            case 3:
                key = 38;
                break;
            default:
                key = 120;
            }
            result[i] = (char) (ch ^ key);
        }
        return new String(result).intern();
    }

    private static final Logger logger = Logger.getLogger(decodeString(toKeyChars("")));

    private static String nullFilterMessage = decodeString(toKeyChars(""));

    private NotFilter(EventFilter filter) {
        this.filter = filter;
    }

    public static NotFilter getInstance(EventFilter filter) {
        if(filter == null) {
            String message = nullFilterMessage;
            logger.error(message);
            throw new IllegalArgumentException(message);
        }
        return new NotFilter(filter);
    }

    public EventFilter getEventFilter() {
        return filter;
    }

    /**
     * The inherited validate check runs first; the answer is then the negation of the wrapped
     * filter's result.
     */
    public boolean doesPass(EventType eventType) {
        validate(eventType);
        return !filter.doesPass(eventType);
    }

    public boolean equals(Object obj) {
        if(obj == null) {
            return false;
        }
        if(this == obj) {
            return true;
        }
        if(!getClass().equals(obj.getClass())) {
            return false;
        }
        NotFilter nf = (NotFilter) obj;
        return filter.equals(nf.filter);
    }

    /**
     * Negating the wrapped filter's hash keeps equal NotFilters hashing alike, because equals
     * compares only the wrapped filter.
     */
    public int hashCode() {
        return -filter.hashCode();
    }

    public String toString() {
        return new StringBuffer().append(getName()).append("").append(filter)
                .append("").toString();
    }
}
