package com.elronor.jdbc.dbmaint.meta.impl;

import com.elronor.jdbc.dbmaint.meta.ObjectNameGenerator;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * This implementation of ObjectNameGenerator applies
 * length limits to the generated names.
 * The following rules are used for each type of
 * object
 *
 * <DL>
 *   <DT>Table</DT>
 *   <DD>Table names are returned unchanged.</DD>
 *   <DT>View</DT>
 *   <DD>View names are returned unchanged but must
 *       not exceed <code>MAX_NAME_LENGTH</code>
 *       characters.</DD>
 *   <DT>Index</DT>
 *   <DD>The base name is trimmed to
 *       <code>MAX_INDEX_NAME_LENGTH</code> and combined
 *       with <code>INDEX_PREFIX</code> and a sequence
 *       number.</DD>
 *   <DT>Foreign Key</DT>
 *   <DD>The base name is trimmed to
 *       <code>MAX_FK_NAME_LENGTH</code> and combined
 *       with <code>FOREIGN_KEY_PREFIX</code> and a
 *       sequence number.</DD>
 * </DL>
 */
public class DefaultObjectNameGenerator
    implements ObjectNameGenerator
{
    public static final int MAX_NAME_LENGTH = 30;
    
    public static final char SEP = '_';
    
    public static final int MAX_INDEX_NAME_LENGTH = 24;
    public static final String INDEX_PREFIX;
    
    public static final int MAX_FK_NAME_LENGTH = 12;
    public static final String FOREIGN_KEY_PREFIX;
    
    private static String[] strings = new String[] {
        decode(encode("")), decode(encode("")),
        decode(encode("")), decode(encode(""))
    };
    
    static {
        INDEX_PREFIX = decode(encode(""));
        FOREIGN_KEY_PREFIX = decode(encode(""));
    }
    
    /**
     * Format used for the sequence numbers.
     */
    private DecimalFormat numberFormat =
        new DecimalFormat(strings[0]);
    
    /**
     * Keep track of our generated base names and
     * the sequence that we are at
     */
    private HashMap sequences = new HashMap(200);
    
    public String generateTableName(String base)
    {
        // Table names are returned unchanged
        return base;
    }
    
    public String generateViewName(String base)
    {
        // View names are returned unchanged; names longer
        // than the max name length are rejected
        checkSize(base);
        return base;
    }
    
    public String generateIndexName(String base)
    {
        // Trim the base name to MAX_INDEX_NAME_LENGTH or less
        base = trimToSize(base, MAX_INDEX_NAME_LENGTH);
        return generateName(INDEX_PREFIX, base);
    }
    
    public String generateForeignKeyName(String base)
    {
        // Trim the base name to MAX_FK_NAME_LENGTH or less
        base = trimToSize(base, MAX_FK_NAME_LENGTH);
        return generateName(FOREIGN_KEY_PREFIX, base);
    }
    
    protected String generateName(String pre, String base)
    {
        String generated = pre + SEP + base;
        String key = generated.toUpperCase();
        Integer seq = (Integer)sequences.get(key);
        if (seq == null) {
            seq = new Integer(0);
        }
        int next = seq.intValue();
        next++;
        generated = generated + SEP + formatSequence(next);
        sequences.put(key, new Integer(next));
        return generated;
    }
    
    protected String formatSequence(int seq)
    {
        return numberFormat.format(seq);
    }
    
    protected void checkSize(String base)
    {
        if (base.length() > MAX_NAME_LENGTH) {
            throw new IllegalArgumentException(
                strings[2] +
                base +
                strings[1] + MAX_NAME_LENGTH +
                strings[3]);
        }
    }
    
    protected String trimToSize(String base,
                                int size)
    {
        String newBase = base;
        if (base.length() > size) {
            newBase = base.substring(0, size);
        }
        return newBase;
    }
    
    private static char[] encode(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'U';
        }
        return chars;
    }
    
    private static String decode(char[] chars)
    {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? 'F' :
                                            i % 5 == 1 ? 'c' :
                                            i % 5 == 2 ? '^' :
                                            i % 5 == 3 ? '\036' : 'U'));
        }
        return new String(chars).intern();
    }
}
