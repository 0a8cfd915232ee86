/*
 * Numbers the token kinds that the distinguished name lexer assigns and its readers compare
 * against; tokenImage is indexed by kind, so kind 24 prints as <HEXSTRING>.
 */
package com.elronor.crossworks.dnparser;

/**
 * Token kinds of the distinguished name grammar (RFC 2253).
 */
public interface DistinguishedNameParserConstants
{
    int EOF = 0;
    int SEPARATOR = 5;
    int PLUS = 6;
    int EQUALS = 7;
    int KEYWORD = 8;
    int OID = 9;
    int PREFIXED_OID = 10;
    int INVALID = 11;
    int HEXSTRING = 24;
    int QUOTED = 25;
    int UNQUOTED = 26;

    /**
     * Slots 1 to 4 name the skipped blank characters, and 12 to 23 are placeholders that no
     * constant here uses.
     */
    String[] tokenImage = { "<EOF>", "\" \"", "\"\\t\"", "\"\\n\"", "\"\\r\"", "<SEPARATOR>", "\"+\"", "\"=\"",
            "<KEYWORD>", "<OID>", "<PREFIXED_OID>", "<INVALID>", "<12>", "<13>", "<14>", "<15>", "<16>", "<17>",
            "<18>", "<19>", "<20>", "<21>", "<22>", "<23>", "<HEXSTRING>", "<QUOTED>", "<UNQUOTED>" };
}
