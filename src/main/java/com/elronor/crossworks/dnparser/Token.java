package com.elronor.crossworks.dnparser;

/**
 * A token of a distinguished name, as the token manager reads it.
 */
public class Token
{
    public int kind;
    public int beginLine;
    public int beginColumn;
    public String image;
    public Token next;

    public String toString()
    {
        return image;
    }
}
