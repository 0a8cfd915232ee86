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

    public EdiDocument(VirtualData virtualdata)
        throws IOException, EdiParseException
    {
        InputStream inputstream = new VirtualDataInputStream(virtualdata);
        try
        {
            parser = X12Parser.createParser(inputstream);
            inputstream.reset();
            if(parser == null)
            {
                parser = EdifactParser.createParser(inputstream);
                inputstream.reset();
            }
            if(parser == null)
            {
                parser = TradacomParser.createParser(inputstream);
                inputstream.reset();
            }
            if(parser == null)
                throw new EdiParseException(noParserMessage);
        } finally
        {
            inputstream.close();
        }
    }

    public EdiDocument(InputStream inputstream)
        throws IOException, EdiParseException
    {
        this(new VirtualData(inputstream));
    }

    public EdiType getEdiType()
    {
        return parser.getEdiType();
    }

    public String getMimeType()
    {
        return parser.getMimeType();
    }

    public Segment getFirstSegmentById(String s)
    {
        Segment segment;
        for(Iterator iterator = segments(); iterator.hasNext();)
        {
            segment = (Segment)iterator.next();
            if(s.equalsIgnoreCase(segment.getId()))
                return segment;
        }

        return null;
    }

    public Iterator segments()
    {
        return new SegmentIterator(parser);
    }

    public Iterator segments(String s)
    {
        return new SegmentIterator(parser, s);
    }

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

    private static String noParserMessage = xorString(xorChars(""));
    private EdiParser parser;

}
