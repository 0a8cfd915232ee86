/*
 * Parses a distinguished-name string into an X500Name by recursive descent over tokens from
 * DistinguishedNameParserTokenManager. parse calls Name, which reads NameComponent groups
 * separated by kind-5 tokens; each NameComponent builds one RDN from Attribute calls separated by
 * kind-6 tokens, and Attribute reads a type through AttributeType and a value through
 * StringLiteral or HexLiteral. All of these share the cursor token, the one-kind lookahead cache
 * nextKind and the failure bookkeeping that generateParseException turns into an error report. An
 * instance keeps its position, so a new input needs a ReInit call first.
 */
package com.elronor.crossworks.dnparser;

import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.x509.RDN;
import com.elronor.crossworks.x509.X500Name;

import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class DistinguishedNameParser
    implements DistinguishedNameParserConstants
{

    public DistinguishedNameParser(InputStream i)
    {
        // A null encoding is passed on to JavaCharStream as the encoding argument.
        this(i, ((String) (null)));
    }

    public DistinguishedNameParser(InputStream i, String e)
    {
        failingKind = -1;
        try {
            charStream = new JavaCharStream(i, e, 1, 1);
        } catch(UnsupportedEncodingException e1) {
            // An unknown encoding name surfaces as an unchecked RuntimeException, so callers need
            // not declare UnsupportedEncodingException.
            throw new RuntimeException(e1);
        }
        token_source = new DistinguishedNameParserTokenManager(charStream);
        token = new Token();
        nextKind = -1;
        tokensConsumed = 0;
        for(int i1 = 0; i1 < 6; i1++)
            failurePositions[i1] = -1;

    }

    public void ReInit(InputStream i)
    {
        ReInit(i, ((String) (null)));
    }

    public void ReInit(InputStream i, String e)
    {
        try {
            charStream.ReInit(i, e, 1, 1);
        } catch(UnsupportedEncodingException e1) {
            throw new RuntimeException(e1);
        }
        token_source.ReInit(charStream);
        token = new Token();
        nextKind = -1;
        tokensConsumed = 0;
        // Resetting every recorded position to -1 keeps stale choice points from the previous
        // input out of later error reports.
        for(int i1 = 0; i1 < 6; i1++)
            failurePositions[i1] = -1;

    }

    public DistinguishedNameParser(Reader stream)
    {
        failingKind = -1;
        charStream = new JavaCharStream(stream, 1, 1);
        token_source = new DistinguishedNameParserTokenManager(charStream);
        token = new Token();
        nextKind = -1;
        tokensConsumed = 0;
        for(int i = 0; i < 6; i++)
            failurePositions[i] = -1;

    }

    public void ReInit(Reader stream)
    {
        charStream.ReInit(stream, 1, 1);
        token_source.ReInit(charStream);
        token = new Token();
        nextKind = -1;
        tokensConsumed = 0;
        for(int i = 0; i < 6; i++)
            failurePositions[i] = -1;

    }

    public DistinguishedNameParser(DistinguishedNameParserTokenManager tm)
    {
        failingKind = -1;
        // Here charStream stays unset, because the caller supplies a ready token manager.
        token_source = tm;
        token = new Token();
        nextKind = -1;
        tokensConsumed = 0;
        for(int i = 0; i < 6; i++)
            failurePositions[i] = -1;

    }

    public void ReInit(DistinguishedNameParserTokenManager tm)
    {
        token_source = tm;
        token = new Token();
        nextKind = -1;
        tokensConsumed = 0;
        for(int i = 0; i < 6; i++)
            failurePositions[i] = -1;

    }

    /**
     * Advances one token and requires it to be of the given kind; a token already fetched by
     * lookahead is reused from the token.next chain instead of being read again.
     */
    private Token consumeToken(int kind)
        throws ParseException
    {
        Token oldToken = token;
        if(token.next != null)
            token = token.next;
        else
            token = token.next = token_source.getNextToken();
        nextKind = -1;
        if(token.kind == kind)
        {
            tokensConsumed++;
            return token;
        } else
        {
            // Restoring the old token leaves the cursor on the last good token, and token.next
            // keeps the fetched token cached, so the error report points at the right place.
            token = oldToken;
            failingKind = kind;
            throw generateParseException();
        }
    }

    public final Token getNextToken()
    {
        if(token.next != null)
            token = token.next;
        else
            token = token.next = token_source.getNextToken();
        nextKind = -1;
        tokensConsumed++;
        return token;
    }

    /**
     * Looks ahead without moving the cursor: index 0 returns the current token and index 2 the one
     * after next, with any missing tokens fetched and linked into the chain.
     */
    public final Token getToken(int index)
    {
        Token t = token;
        for(int i = 0; i < index; i++)
            if(t.next != null)
                t = t.next;
            else
                t = t.next = token_source.getNextToken();

        return t;
    }

    /**
     * Caches the kind in nextKind so that repeated switches at one choice point fetch nothing;
     * every consume resets nextKind to -1 so that the next switch peeks again.
     */
    private int peekNextKind()
    {
        if((jj_nt = token.next) == null)
            return nextKind = (token.next = token_source.getNextToken()).kind;
        else
            return nextKind = jj_nt.kind;
    }

    /**
     * A backslash followed by a letter or digit takes that character and the one after it as two
     * hex digits, so "a\2Cb" becomes "a,b"; a backslash before any other character keeps just that
     * character, and a trailing backslash is dropped. A pair that is not hex makes
     * Integer.parseInt throw NumberFormatException.
     */
    protected String processStringPairs(String in)
    {
        StringBuffer sb = new StringBuffer();
        boolean ignoreNext = false;
        for(int i = 0; i < in.length(); i++)
        {
            char c = in.charAt(i);
            if(!ignoreNext)
                if(c == '\\')
                    ignoreNext = true;
                else
                    sb.append(c);
            else
            {
                ignoreNext = false;
                if(Character.isLetterOrDigit(c))
                {
                    int x = Integer.parseInt(in.substring(i, i + 2), 16);
                    i++;
                    sb.append((char)x);
                } else
                {
                    sb.append(c);
                }
            }
        }

        return sb.toString();
    }

    public final ObjectID AttributeType()
        throws ParseException
    {
        switch(nextKind != -1 ? nextKind : peekNextKind())
        {
        case 8: // '\b'
            consumeToken(8);
            // ObjectID.getNamed may give null here; Attribute treats a null type as an unknown
            // name and reports it with the token text.
            return ObjectID.getNamed(token.image);

        case 9: // '\t'
            consumeToken(9);
            String img = token.image;
            return new ObjectID(img);

        case 10: // '\n'
            consumeToken(10);
            String img2 = token.image;
            // The first four characters of the image are dropped before the rest goes to the
            // ObjectID constructor.
            return new ObjectID(img2.substring(4));
        }
        failurePositions[0] = tokensConsumed;
        // consumeToken(-1) matches no token kind, so it throws the detailed exception from
        // generateParseException; the next throw only completes the method's paths.
        consumeToken(-1);
        throw new ParseException();
    }

    public final byte[] HexString()
        throws ParseException
    {
        consumeToken(24);
        String img = token.image;
        // The image has a one-character prefix followed by hex pairs, so "#0A1F" (length 5) gives
        // 2 bytes, read from substrings 1..3 and 3..5; an odd trailing digit is ignored.
        byte retval[] = new byte[(img.length() - 1) / 2];
        for(int i = 0; i < retval.length; i++)
        {
            String sByte = img.substring(i * 2 + 1, i * 2 + 3);
            int val = Integer.parseInt(sByte, 16);
            retval[i] = (byte)(val & 0xff);
        }

        return retval;
    }

    public final String QuotedString()
        throws ParseException
    {
        consumeToken(25);
        String img = token.image;
        // The first and last characters are removed before escape pairs are decoded.
        img = img.substring(1, img.length() - 1);
        img = processStringPairs(img);
        return img;
    }

    public final String UnquotedString()
        throws ParseException
    {
        consumeToken(26);
        String img = token.image;
        img = processStringPairs(img);
        return img;
    }

    public final byte[] HexLiteral()
        throws ParseException
    {
        byte retval[] = HexString();
        return retval;
    }

    public final String StringLiteral()
        throws ParseException
    {
        switch(nextKind != -1 ? nextKind : peekNextKind())
        {
        case 8: // '\b'
            consumeToken(8);
            return token.image;

        case 9: // '\t'
            consumeToken(9);
            return token.image;

        case 10: // '\n'
            consumeToken(10);
            return token.image;

        case 25: // '\031'
            return QuotedString();

        case 26: // '\032'
            return UnquotedString();
        }
        failurePositions[1] = tokensConsumed;
        consumeToken(-1);
        throw new ParseException();
    }

    public final void Attribute(RDN component)
        throws ParseException
    {
        boolean attributeWasAdded = false;
        ObjectID type = AttributeType();
        // The image is captured before the kind-7 token is consumed, so it still holds the
        // attribute type's text for the error message.
        String oidName = token.image;
        consumeToken(7);
        switch(nextKind != -1 ? nextKind : peekNextKind())
        {
        default:
            // With no value token after the type, the position is recorded and the code below adds
            // an empty value for a known type.
            failurePositions[3] = tokensConsumed;
            break;

        case 8: // '\b'
        case 9: // '\t'
        case 10: // '\n'
        case 24: // '\030'
        case 25: // '\031'
        case 26: // '\032'
            switch(nextKind != -1 ? nextKind : peekNextKind())
            {
            case 8: // '\b'
            case 9: // '\t'
            case 10: // '\n'
            case 25: // '\031'
            case 26: // '\032'
                String value2 = StringLiteral();
                if(type == null)
                    throw new ParseException(messages[1] + oidName);
                component.addAVA(type, value2);
                attributeWasAdded = true;
                break;

            case 24: // '\030'
                // A hex value is never stored: either branch throws, with messages[1] plus the
                // name for an unknown type, or messages[0] otherwise.
                HexLiteral();
                if(type == null)
                    throw new ParseException(messages[1] + oidName);
                else
                    throw new ParseException(messages[0]);

            default:
                failurePositions[2] = tokensConsumed;
                consumeToken(-1);
                throw new ParseException();
            }
            break;
        }
        if(!attributeWasAdded)
            if(type == null)
            {
                throw new ParseException(messages[1] + oidName);
            } else
            {
                component.addAVA(type, "");
                return;
            }
    }

    public final void NameComponent(X500Name name)
        throws ParseException
    {
        // One RDN gathers every attribute joined by kind-6 tokens, so a multi-valued component
        // becomes a single entry in the name.
        RDN component = new RDN();
        Attribute(component);
label0:
        do
            switch(nextKind != -1 ? nextKind : peekNextKind())
            {
            case 6: // '\006'
                consumeToken(6);
                Attribute(component);
                break;

            default:
                // Recording the position lets an error at this point list kind 6 as one option
                // (mask 0x40).
                failurePositions[4] = tokensConsumed;
                break label0;
            }
        while(true);
        name.addRDN(component);
    }

    public final void Name(X500Name name)
        throws ParseException
    {
        NameComponent(name);
label0:
        do
            switch(nextKind != -1 ? nextKind : peekNextKind())
            {
            case 5: // '\005'
                consumeToken(5);
                NameComponent(name);
                break;

            default:
                // Recording the position lets an error at this point list kind 5 as one option
                // (mask 0x20).
                failurePositions[5] = tokensConsumed;
                break label0;
            }
        while(true);
    }

    public final X500Name parse()
        throws ParseException
    {
        X500Name retval = new X500Name();
        Name(retval);
        // Requires the kind-0 token after the last component, so any other trailing token raises a
        // ParseException.
        consumeToken(0);
        // RDNs are added in input order and then reversed, so input components a then b end up
        // stored as b then a.
        retval.reverseRDNs();
        return retval;
    }

    /**
     * Builds the expected-token list from the kind that consumeToken wanted plus the mask of every
     * choice point whose recorded position equals tokensConsumed, that is, the choices made at the
     * failing token. A failure in AttributeType (slot 0, mask 0x700) lists kinds 8, 9 and 10.
     */
    public ParseException generateParseException()
    {
        expectedSequences.clear();
        boolean la1tokens[] = new boolean[27];
        if(failingKind >= 0)
        {
            la1tokens[failingKind] = true;
            // Clearing failingKind stops a later report from naming this kind again.
            failingKind = -1;
        }
        for(int i = 0; i < 6; i++)
            if(failurePositions[i] == tokensConsumed)
                for(int j = 0; j < 32; j++)
                    if((expectedMasks[i] & 1 << j) != 0)
                        la1tokens[j] = true;

        for(int i = 0; i < 27; i++)
            if(la1tokens[i])
            {
                currentSequence = new int[1];
                currentSequence[0] = i;
                expectedSequences.add(currentSequence);
            }

        int expectedSequencesArr[][] = new int[expectedSequences.size()][];
        for(int i = 0; i < expectedSequences.size(); i++)
            expectedSequencesArr[i] = (int[])expectedSequences.get(i);

        return new ParseException(token, expectedSequencesArr, tokenImage);
    }

    public final void enable_tracing()
    {
    }

    public final void disable_tracing()
    {
    }

    public DistinguishedNameParserTokenManager token_source;
    JavaCharStream charStream;
    public Token token;
    public Token jj_nt;
    private int nextKind;
    private int tokensConsumed;
    /**
     * Slot i pairs with expectedMasks[i] and holds the tokensConsumed value when choice point i
     * was last reached, or -1.
     */
    private final int failurePositions[] = new int[6];
    private int failingKind;
    private List expectedSequences = new ArrayList();
    private int currentSequence[];
    private static int expectedMasks[];
    private static String messages[] = {
        decodeString(decodeChars("")), decodeString(decodeChars(""))
    };

static 
    {
        initExpectedMasks();
    }


    private static void initExpectedMasks()
    {
        // Bit j marks token kind j: 0x700 gives kinds 8–10, 0x6000700 adds 25 and 26, 0x7000700
        // adds 24 as well, 0x40 is kind 6 and 0x20 is kind 5.
        expectedMasks = (new int[] {
            0x700, 0x6000700, 0x7000700, 0x7000700, 0x40, 0x20
        });
    }

    /**
     * A one-character input is XORed with 0x76; any other length comes back unchanged.
     */
    private static char[] decodeChars(String s)
    {
        char ca[] = s.toCharArray();
        if(ca.length == 1)
        {
            ca[0] = (char)(ca[0] ^ 0x76);
            return ca;
        } else
        {
            return ca;
        }
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char ca[])
    {
        for(int i = 0; i < ca.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 108;
                break;

            case 1:
                key = 41;
                break;

            case 2:
                key = 117;
                break;

            case 3:
                key = 44;
                break;

            default:
                key = 118;
                break;
            }
            ca[i] = (char)(ca[i] ^ key);
        }

        return (new String(ca)).intern();
    }
}
