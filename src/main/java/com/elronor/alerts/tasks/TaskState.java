/*
 * Defines the allowed task states as value objects that wrap a string. Four shared constants are
 * built when the class loads, and fromString builds further instances from stored text. Equality
 * compares the wrapped strings, so a rebuilt state equals the constant holding the same text, and
 * toString gives that text back.
 */
package com.elronor.alerts.tasks;

/**
 * An enumeration of allowed states.
 *
 */
public class TaskState {
    public static final TaskState New = new TaskState(decodeString(stringToChars("")));
    public static final TaskState InProgress = new TaskState(decodeString(stringToChars("")));
    public static final TaskState Deferred = new TaskState(decodeString(stringToChars("")));
    public static final TaskState Complete = new TaskState(decodeString(stringToChars("")));

    private final String value;

    /**
     * The constructor is private, so instances come only from the constants or from fromString.
     */
    private TaskState(String value) {
        this.value = value;
    }

    /** {@inheritDoc} */
    @Override
	public boolean equals(Object obj) {
        if (obj instanceof TaskState) {
            // Compares the wrapped text, not identity, so two separate instances with equal
            // strings are equal.
            return value.equals(((TaskState)obj).value);
        }
        // For any object that is not a TaskState this falls back to Object identity, which yields
        // false.
        return super.equals(obj);
    }

    /** {@inheritDoc} */
    @Override
	public String toString() {
        return value;
    }

    /**
     * Creates a TaskState from a string representation.
     *
     * @param str the string representation
     * @return a TaskState instance
     */
    public static TaskState fromString(String str) {
        // Each call creates a new instance, so callers must compare states with equals, not ==.
        return new TaskState(str);
    }

    private static char[] stringToChars(String str) {
        char[] ca = str.toCharArray();
        if (ca.length == 1) {
            // A one-character input is XORed here with the fifth-position key, and decodeString
            // then XORs it again with the position-0 key.
            ca[0] = (char)(ca[0] ^ 95);
        }
        return ca;
    }

    // XOR-decodes an obfuscated string constant with a five-value key
    private static String decodeString(char[] ca) {
        for (int i = 0, n = ca.length; i < n; ++i) {
            int key;
            // The key repeats every five characters. For example, index 7 gives 7 % 5 = 2 and uses
            // 61.
            switch (i % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 95;
                    break;
            }
            ca[i] = (char)(ca[i] ^ key);
        }
        return new String(ca).intern();
    }
}
