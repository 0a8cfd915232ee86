/*
 * Splits distinguished name text into tokens, one per call. getNextToken skips blanks and picks
 * the token type from the first character; unquoted text goes to readUnquoted, which trims it and
 * classifies it. The only state is the character stream: BeginToken marks a token start, readChar
 * extends the token, and backup(1) hands a terminator back to the next call. Running out of input
 * ends a token or yields EOF.
 */
package com.elronor.crossworks.dnparser;

import java.io.IOException;

/**
 * Lexer of RFC 2253 distinguished names. Blanks between tokens are skipped; of the matches at a position the
 * longest wins, and on equal length the lower kind (keyword before unquoted string).
 */
public class DistinguishedNameParserTokenManager implements DistinguishedNameParserConstants
{
    private JavaCharStream input;

    public DistinguishedNameParserTokenManager(JavaCharStream stream)
    {
        input = stream;
    }

    public void ReInit(JavaCharStream stream)
    {
        input = stream;
    }

    public Token getNextToken()
    {
        char c;
        try
        {
            do
            {
                // Each BeginToken restarts the token, so the position recorded later points at the
                // first non-blank character.
                c = input.BeginToken();
            } while (c == ' ' || c == '\t' || c == '\n' || c == '\r');
        }
        catch (IOException e)
        {
            // Input is exhausted before any token starts, so an EOF token with an empty image is
            // returned.
            return token(EOF, "");
        }
        // INVALID is the default, and '<' and '>' keep it because no branch below matches them.
        Token t = token(INVALID, String.valueOf(c));
        StringBuilder sb = new StringBuilder().append(c);
        try
        {
            if (c == ',' || c == ';') t.kind = SEPARATOR;
            else if (c == '+') t.kind = PLUS;
            else if (c == '=') t.kind = EQUALS;
            else if (c == '"')
            {
                // A backslash appends the next character without updating c, so in "a\"b" the
                // escaped quote does not end the loop. The image keeps both quotes, and an
                // unterminated string stays INVALID because kind is set only after the loop.
                do
                {
                    c = input.readChar();
                    sb.append(c);
                    if (c == '\\') sb.append(input.readChar());
                } while (c != '"');
                t.kind = QUOTED;
            }
            else if (c == '#')
            {
                while (Character.digit(c = input.readChar(), 16) >= 0) sb.append(c);
                // Returns the first non-hex character so that the next token can start with it.
                input.backup(1);
                t.kind = HEXSTRING;
            }
            else if (c != '<' && c != '>')
            {
                t.kind = readUnquoted(sb, c);
            }
        }
        catch (IOException e)
        {
            // end of input inside the token: the kind decided so far stands
        }
        t.image = sb.toString();
        return t;
    }

    /** Reads the rest of an unquoted value (escapes included), drops trailing blanks and classifies it. */
    private int readUnquoted(StringBuilder sb, char first) throws IOException
    {
        // kept is the length up to the last character that is not an unescaped space, so "ab  "
        // becomes "ab" while an escaped "\ " survives.
        int kept = 0;
        char c = first;
        try
        {
            while (true)
            {
                boolean escaped = c == '\\';
                if (escaped)
                {
                    c = input.readChar();
                    sb.append(c);
                    // A hex escape such as \4A takes two characters; any other escape takes one.
                    if (Character.digit(c, 16) >= 0) sb.append(input.readChar());
                }
                if (escaped || c != ' ') kept = sb.length();
                c = input.readChar();
                if (",=+<>;\"".indexOf(c) >= 0)
                {
                    // A special character ends the value and is pushed back so that it becomes its
                    // own token.
                    input.backup(1);
                    break;
                }
                sb.append(c);
            }
        }
        catch (IOException e)
        {
            // end of input ends the value
        }
        sb.setLength(kept);
        String s = sb.toString();
        if (s.matches("[A-Za-z][A-Za-z0-9-]*")) return KEYWORD;
        if (s.matches("[0-9]+(\\.[0-9]+)*")) return OID;
        if (s.matches("(OID|oid)\\.[0-9]+(\\.[0-9]+)*")) return PREFIXED_OID;
        return UNQUOTED;
    }

    /**
     * Reads the begin position from the stream, so it must be called after BeginToken for the
     * current token.
     */
    private Token token(int kind, String image)
    {
        Token t = new Token();
        t.kind = kind;
        t.image = image;
        t.beginLine = input.getBeginLine();
        t.beginColumn = input.getBeginColumn();
        return t;
    }
}
