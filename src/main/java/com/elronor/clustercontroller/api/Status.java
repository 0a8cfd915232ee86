package com.elronor.clustercontroller.api;

import java.io.Serializable;

/**
 * Represents the status of nodes and machines in the cluster.
 */
public class Status implements Serializable {

    /**
     * Starting up.
     */
    public static final Status Starting;

    /**
     * Started and running.
     */
    public static final Status Running;

    /**
     * Stopping.
     */
    public static final Status Stopping;

    /**
     * Not running.
     */
    public static final Status NotRunning;

    /**
     * Connecting.
     */
    public static final Status Connecting;

    static {
        Starting = new Status(xorDecode(toXorChars("")));
        Running = new Status(xorDecode(toXorChars("")));
        Stopping = new Status(xorDecode(toXorChars("")));
        NotRunning = new Status(xorDecode(toXorChars("")));
        Connecting = new Status(xorDecode(toXorChars("")));
    }

    /**
     * The enumerated status.
     */
    private final String status;

    /**
     * Version ID for serialization.
     */
    static final long serialVersionUID = -4963387226394444575L;

    /**
     * Private constructor.
     */
    private Status(final String status) {
        this.status = status;
    }

    /**
     * Creates a new Status from the specified status.
     * @param status status object
     */
    public Status(final Status status)
    {
        this.status = status.toString();
    }

    /**
     * Converts a {@link com.dalrolia.cluster.management.Status} to a
     * {@link com.elronor.clustercontroller.api.Status}.
     *
     * @param status the built in status to convert
     */
    public Status(final com.dalrolia.cluster.management.Status status) {
        this.status = status.toString();
    }

    /**
     * Determines whether the given object is the equal to this one.
     * A <code>Status</code> or a <code>String</code> is compared by its
     * status text; any other object always returns <code>false</code>.
     *
     * @param o  object to be compared to this <code>Status</code> object
     * @return <code>boolean</code>
     */
    public boolean equals(Object o) {
        if (o instanceof Status) {
            return status.equals(((Status) o).status);
        } else if (o instanceof String) {
            return o.equals(status);
        } else {
            return false;
        }
    }

    /**
     * Returns the hash code of the status text, so that equal statuses hash alike.
     * @return <code>int</code>
     */
    public int hashCode() {
        return status.hashCode();
    }
    
    /**
     * Returns the given name.
     * @return <code>String</code>
     */
    public String toString() {
        return status;
    }

    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] = (char) (chars[0] ^ (char) 88);
        }
        return chars;
    }

    private static String xorDecode(char[] chars)
    {
        for (int i = 0, len = chars.length; i < len; i++)
        {
            chars[i] = (char) (chars[i] ^ (char) ((i%5 == 0 ? 27 : (i%5 == 1 ? 4 :(i%5 == 2 ? 45 : (i%5 == 3 ? 79 : 88))))));
        }
        return new String(chars).intern();
    }

}
