/*
 * Describes one ISDN link as a host, a CAPI port, a controller number and a maximum count of
 * outgoing calls, with public range constants that validate() checks against. The object is
 * mutable and nothing is checked until validate() runs. It throws IllegalArgumentException at the
 * first failing field, in the order host, port, controller, outgoing calls. Messages, labels and
 * the toString prefix come from static strings built at class load, and equals and hashCode
 * compare the same four fields.
 */
package com.dalrolia.transport.isdn;

import com.dalrolia.util.StringUtil;
import com.elronor.util.IntegerValidationRange;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public final class IsdnLink
{
    /**
     * The start of toString output, assigned in the static block below. Static initializers run in
     * text order, so it is set before the strings array.
     */
    private static final String prefix;
    /**
     * The bounds 1 and 65535 are given to IntegerValidationRange; its string form is appended to
     * the port error message.
     */
    public static final IntegerValidationRange CAPI_PORT_RANGE = new IntegerValidationRange(1, 65535);
    public static final IntegerValidationRange CONTROLLER_RANGE = new IntegerValidationRange(1, 127);
    /**
     * The lower bound of 0 lets a link permit no outgoing calls.
     */
    public static final IntegerValidationRange MAX_OUTCALLS_RANGE = new IntegerValidationRange(0, 30);

    private String                             host;
    private int                                capiPort;
    private int                                controller;
    private int                                maxOutCalls;
    static
    {
        prefix = unscramble(toScrambledChars(""));
    }
    /**
     * Labels and messages that getResourceId, validate and toString pick by index.
     */
    private static String[] strings = new String[] {
             unscramble(toScrambledChars("")),
             unscramble(toScrambledChars("")),
             unscramble(toScrambledChars("")),
             unscramble(toScrambledChars("")),
             unscramble(toScrambledChars("")),
             unscramble(toScrambledChars("")),
             unscramble(toScrambledChars("")),
             unscramble(toScrambledChars("")),
             unscramble(toScrambledChars(""))
    };
    
    /**
     * maxOutCalls starts at 1, while the other ints start at 0 and host is null. A fresh link
     * therefore fails validate at the host check until setHost is called.
     */
    public IsdnLink()
    {
        super();
        maxOutCalls = 1;
    }

    public final String getHost()
    {
        return host;
    }

    public final void setHost(String host)
    {
        this.host = host;
    }

    public final int getCapiPort()
    {
        return capiPort;
    }

    public final void setCapiPort(int capiPort)
    {
        this.capiPort = capiPort;
    }

    public int getController()
    {
        return controller;
    }

    public void setController(int controller)
    {
        this.controller = controller;
    }

    public int getMaxOutCalls()
    {
        return maxOutCalls;
    }

    public void setMaxOutCalls(int maxOutCalls)
    {
        this.maxOutCalls = maxOutCalls;
    }

    /**
     * Uses only host and controller, so two links that differ just in port or maxOutCalls get the
     * same id.
     */
    public String getResourceId()
    {
        return new StringBuilder(strings[4]).append(host).append("").append(controller).toString(); //$NON-NLS-1$
    }

    public void validate() throws IllegalArgumentException
    {
        // Rejected whenever StringUtil.isNullEmptyOrBlank returns true, before any numeric field
        // is looked at.
        if (StringUtil.isNullEmptyOrBlank(host))
        {
            throw new IllegalArgumentException(strings[7]);
        }
        if (!CAPI_PORT_RANGE.isInRange(capiPort))
        {
            throw new IllegalArgumentException(strings[8] + CAPI_PORT_RANGE);
        }
        if ( !CONTROLLER_RANGE.isInRange(controller) )
        {
        	throw new IllegalArgumentException(strings[5] + CONTROLLER_RANGE);
        }
        if ( !MAX_OUTCALLS_RANGE.isInRange(maxOutCalls) )
        {
        	throw new IllegalArgumentException(strings[6] + MAX_OUTCALLS_RANGE);
        }
    }

    @Override
    public String toString()
    {
        StringBuilder sb = (new StringBuilder(prefix)).append("");
        sb.append(strings[1]).append(host);
        sb.append(strings[3]).append(capiPort);
        sb.append(strings[0]).append(controller);
        sb.append(strings[2]).append(maxOutCalls);
        sb.append("");
        return sb.toString();
    }

    @Override
    public boolean equals(Object other)
    {
        // A same-instance shortcut; after it, instanceof also returns false for null.
        if (other == this)
        {
            return true;
        }
        if (!(other instanceof IsdnLink))
        {
            return false;
        }
        IsdnLink castOther = (IsdnLink) other;
        // EqualsBuilder compares host with equals and the ints by value, so two links with the
        // same four values are equal.
        return new EqualsBuilder().append(host, castOther.host).append(capiPort, castOther.capiPort).append(controller, castOther.controller).append(
                maxOutCalls, castOther.maxOutCalls).isEquals();
    }

    @Override
    public int hashCode()
    {
        // Built from the same four fields as equals, so equal links hash alike. Changing a field
        // while the link sits in a hash set or map changes its hash, and the collection no longer
        // finds it.
        return new HashCodeBuilder()
            .append(host)
            .append(capiPort)
            .append(controller)
            .append(maxOutCalls)
            .toHashCode();
    }
    /**
     * Only a one-character input is changed, by XOR with 0x5c; any other length comes back as a
     * plain copy.
     */
    private static char[] toScrambledChars(String plainText)
    {
        char[] chars = plainText.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x5c;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key cycling by index modulo 5 through 'N', 's', tab, '$',
     * backslash; for example, index 8 gives 8 % 5 = 3 and key '$'. The result is interned.
     */
    private static String unscramble(char[] chars)
    {
        for (int i = 0, length = chars.length; i < length; i++)
        {
            char c = chars[i];
            int key = (int) ((i % 5 == 0) ? 'N' : (i % 5 == 1) ? 's' : (i % 5 == 2) ? '\t' : (i % 5 == 3) ? '$' : '\\');
            chars[i] = (char) ((int) c ^ key);
        }
        return new String(chars).intern();
    }
}
