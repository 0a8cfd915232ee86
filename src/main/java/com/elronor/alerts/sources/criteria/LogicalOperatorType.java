/*
 * Represents the connectives used by LogicalOperator as objects compared by name rather than
 * identity: the constants And and Or, plus any instance fromString builds from an arbitrary name.
 * toString returns that name, which LogicalOperator.toString prints between operands.
 */
package com.elronor.alerts.sources.criteria;

public class LogicalOperatorType
{
    public static final LogicalOperatorType And = new LogicalOperatorType(unmask(toMaskedChars("")));
    public static final LogicalOperatorType Or = new LogicalOperatorType(unmask(toMaskedChars("")));
    private final String name;

    private LogicalOperatorType(String s)
    {
        name = s;
    }

    public static LogicalOperatorType fromString(String s)
    {
        return new LogicalOperatorType(s);
    }

    public boolean equals(Object obj)
    {
        // Null and objects of other types are never equal; a type with the same name is equal even
        // when it is a separate instance.
        if(obj == null)
            return false;
        if(obj instanceof LogicalOperatorType)
            return name.equals(((LogicalOperatorType)obj).name);
        else
            return super.equals(obj);
    }

    public String toString()
    {
        return name;
    }

    private static char[] toMaskedChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x43;
        return chars;
    }

    // Reverses the XOR masking of an embedded string with a five-character key.
    private static String unmask(char chars[])
    {
        int i = 0;
        for(int j = chars.length; j > i; i++)
            chars[i] ^= (char)("wgCBC"
.charAt(i % 5) & 0xffff);

        return (new String(chars)).intern();
    }
}
