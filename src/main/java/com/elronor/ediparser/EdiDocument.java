/*
 * Wraps EDI input and picks a format-specific parser by trying the X12, EDIFACT and Tradacom
 * factories in that order on one rewindable stream. The first factory that returns a parser wins,
 * and the stream is rewound after each try so the next factory starts at the first byte. Segment
 * access and the delimiter getters then pass straight through to that parser.
 */
package com.elronor.ediparser;

import com.elronor.ediparser.edifact.EdifactParser;
import com.elronor.ediparser.tradacom.TradacomParser;
import com.elronor.ediparser.x12.X12Parser;
import com.elronor.util.VirtualData;
import com.elronor.util.VirtualDataInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

public class EdiDocument
{

    public EdiDocument(VirtualData data)
        throws IOException, EdiParseException
    {
        InputStream stream = new VirtualDataInputStream(data);
        try
        {
            // A factory that does not recognise the data returns null, which moves the search on
            // to the next format.
            parser = X12Parser.createParser(stream);
            stream.reset();
            if(parser == null)
            {
                parser = EdifactParser.createParser(stream);
                stream.reset();
            }
            if(parser == null)
            {
                parser = TradacomParser.createParser(stream);
                stream.reset();
            }
            // Reached only when all three factories returned null.
            if(parser == null)
                throw new EdiParseException(noParserMessage);
        } finally
        {
            // Runs on success and on every exception, including the no-parser case.
            stream.close();
        }
    }

    /**
     * Buffers the stream into a VirtualData and then runs the same detection as the other
     * constructor.
     */
    public EdiDocument(InputStream stream)
        throws IOException, EdiParseException
    {
        this(new VirtualData(stream));
    }

    public EdiType getEdiType()
    {
        return parser.getEdiType();
    }

    public String getMimeType()
    {
        return parser.getMimeType();
    }

    /**
     * Matches the ID case-insensitively and returns the first hit in document order, or null when
     * none matches.
     */
    public Segment getFirstSegmentById(String segmentId)
    {
        Segment segment;
        for(Iterator iterator = segments(); iterator.hasNext();)
        {
            segment = (Segment)iterator.next();
            if(segmentId.equalsIgnoreCase(segment.getId()))
                return segment;
        }

        return null;
    }

    public Iterator segments()
    {
        return new SegmentIterator(parser);
    }

    public Iterator segments(String segmentId)
    {
        return new SegmentIterator(parser, segmentId);
    }

    /**
     * Reads the parser's int field directly, which same-package code is allowed to do, and narrows
     * it to a char.
     */
    public char getComponentSeparator()
    {
        return (char)parser.componentSeparator;
    }

    public char getElementSeparator()
    {
        return (char)parser.elementSeparator;
    }

    public char getSegmentTerminator()
    {
        return (char)parser.segmentTerminator;
    }

    private static char[] xorChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 0x33;
        return ac;
    }

    // Decodes an encoded string constant with a repeating five-value XOR key.
    private static String xorString(char ac[])
    {
        for(int j = ac.length; j > 0; j--)
        {
            int i = j - 1;
            char c = ac[j - 1];
            int k;
            switch(i % 5)
            {
            default:
                k = 51;
                break;

            case 0:
                k = 114;
                break;

            case 1:
                k = 23;
                break;

            case 2:
                k = 68;
                break;

            case 3:
                k = 95;
                break;
            }
            ac[i] = (char)(c ^ k);
        }

        return (new String(ac)).intern();
    }

    /**
     * Message for the EdiParseException thrown when no factory accepts the input.
     */
    private static String noParserMessage = xorString(xorChars(""));
    private EdiParser parser;

}
