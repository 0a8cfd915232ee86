package com.elronor.alerts.tasks;

/**
 * Priority represents how important a task is.  This class has
 * been made into an enum-like construct to allow for a free-form
 * entity to store priority information.  The system does not
 * always know about every constant that could be defined, so
 * we must not limit ourselves to only the predefined priorities.
 * 
 */
public class Priority {
    /**
     * A very low priority indication.
     */
    public static final Priority Low = new Priority(fromXorChars(toXorChars("")));

    /**
     * A normal priority.
     */
    public static final Priority Normal = new Priority(fromXorChars(toXorChars("")));

    /**
     * A high priority.
     */
    public static final Priority High = new Priority(fromXorChars(toXorChars("")));

    /**
     * A very high priority.
     */
    public static final Priority Alert = new Priority(fromXorChars(toXorChars("")));

    private final String value;

    /**
     * Constructor.
     * 
     * @param value is a custom, free-form priority identifier.
     */
    private Priority(String value) {
        this.value = value;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object that) {
        if (that instanceof Priority) {
            return value.equals(((Priority)that).value);
        }
        return super.equals(that);
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return value.hashCode();
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return value;
    }

    /**
     * Deserialize a Priority from the passed in String.
     * 
     * @param value is the String representation of a Priority.
     * @return a priority value
     */
    public static Priority fromString(String value) {
        return new Priority(value);
    }

    private static char[] toXorChars(String s) {
        char[] arr = s.toCharArray();
        if (arr.length == 1)
            arr[0] ^= '4';
        return arr;
    }

    private static String fromXorChars(char[] arr) {
        for (int i = 0, len = arr.length; i < len; i++)
            arr[i] ^= ((i % 5 == 0) ? 'r' : ((i % 5 == 1) ? '4' : ((i % 5 == 2) ? ':' : ((i % 5 == 3) ? 'J' : '4'))));
        return new String(arr).intern();
    }

}
