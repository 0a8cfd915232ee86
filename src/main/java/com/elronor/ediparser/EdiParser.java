package com.elronor.ediparser;

import com.elronor.ediparser.edifact.EdifactParser;
import com.elronor.ediparser.tradacom.TradacomParser;
import com.elronor.ediparser.x12.X12Parser;
import com.elronor.util.VirtualData;
import com.elronor.util.VirtualDataInputStream;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class EdiParser
{

    protected EdiParser(InputStream inputstream)
        throws IOException, EdiParseException
    {
        releaseIndicator = -1;
        segments = new ArrayList();
        segmentCounter = 0;
        includeReleaseIndicator = false;
        input = inputstream;
        inputstream.reset();
        initDelimiterChars(inputstream);
        if(elementSeparator == componentSeparator || elementSeparator == segmentTerminator || elementSeparator == releaseIndicator || componentSeparator == segmentTerminator || componentSeparator == releaseIndicator || segmentTerminator == releaseIndicator)
            throw new EdiParseException(strings[2]);
        else
            return;
    }

    public static EdiParser createEdiParser(VirtualData virtualdata)
        throws IOException, EdiParseException
    {
        InputStream inputstream = new VirtualDataInputStream(virtualdata);
        try
        {
            EdiParser edi_parser = X12Parser.createParser(inputstream);
            inputstream.reset();
            if(edi_parser == null)
            {
                edi_parser = EdifactParser.createParser(inputstream);
                inputstream.reset();
            }
            if(edi_parser == null)
            {
                edi_parser = TradacomParser.createParser(inputstream);
                inputstream.reset();
            }
            if(edi_parser == null)
                throw new EdiParseException(strings[9]);
            EdiParser edi_parser1 = edi_parser;
            return edi_parser1;
        } finally
        {
            inputstream.close();
        }
    }

    public abstract Iterator functionalGroups();

    public boolean isIncludeReleaseIndicator()
    {
        return includeReleaseIndicator;
    }

    public void setIncludeReleaseIndicator(boolean flag)
    {
        includeReleaseIndicator = flag;
    }

    public char getComponentSeparator()
    {
        return (char)componentSeparator;
    }

    public abstract EdiType getEdiType();

    public char getElementSeparator()
    {
        return (char)elementSeparator;
    }

    public Segment getFirstSegmentWithId(String s)
    {
        return (Segment)(new SegmentIterator(this, s)).next();
    }

    public char getSegmentTerminator()
    {
        return (char)segmentTerminator;
    }

    public abstract InterchangeHeader getInterchangeHeader();

    public abstract InterchangeTrailer getInterchangeTrailer();

    public abstract String getMimeType();

    public Segment getSegment(int i)
        throws IOException, IndexOutOfBoundsException, EdiParseException
    {
        for(; i >= segments.size(); fillSegments());
        return (Segment)segments.get(i);
    }

    public abstract SegmentIdentifiers getSegmentIdentifiers();

    public Iterator segments()
    {
        return new SegmentIterator(this);
    }

    public Iterator segments(String s)
    {
        return new SegmentIterator(this, s);
    }

    protected abstract void initDelimiterChars(InputStream inputstream)
        throws IOException, EdiParseException;

    private void fillSegments()
        throws IOException, EdiParseException
    {
        if(currentSegment == null)
        {
            Element element = readElement();
            if(element == null)
                throw new EOFException(strings[0]);
            if(element.toString().length() <= 0)
                throw new EdiParseException(strings[1]);
            currentSegment = new Segment(element.getData(), segmentCounter++);
            segments.add(currentSegment);
        }
        for(Segment segment = currentSegment; currentSegment != null;)
        {
            Element element1 = readElement();
            if(element1 == null)
                break;
            segment.addElement(element1);
        }

    }

    private Element readElement()
        throws IOException
    {
        Element element = new Element();
        StringBuffer stringbuffer = new StringBuffer();
        boolean flag = false;
        int i;
        while((i = input.read()) != -1) 
        {
            if(!flag)
            {
                if(i == releaseIndicator)
                {
                    flag = true;
                    if(!includeReleaseIndicator)
                        continue;
                }
                if(i == elementSeparator)
                {
                    element.addComponent(stringbuffer.toString());
                    return element;
                }
                if(i == componentSeparator)
                {
                    element.addComponent(stringbuffer.toString());
                    stringbuffer = new StringBuffer();
                    continue;
                }
                if(i == segmentTerminator)
                {
                    element.addComponent(stringbuffer.toString());
                    currentSegment = null;
                    return element;
                }
            }
            stringbuffer.append((char)i);
            flag = false;
        }
        currentSegment = null;
        return null;
    }

    public static void main(String args[])
    {
        try
        {
            printDocument(strings[10]);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    private static void printDocument(String s)
    {
        try
        {
            System.out.println();
            EdiDocument edidocument = new EdiDocument(new FileInputStream(s));
            System.out.println(strings[5] + edidocument.getMimeType());
            System.out.println(strings[8] + edidocument.getElementSeparator());
            System.out.println(strings[4] + edidocument.getComponentSeparator());
            System.out.println(strings[7] + edidocument.getSegmentTerminator());
            for(Iterator iterator = edidocument.segments(); iterator.hasNext(); System.out.println())
            {
                Segment segment = (Segment)iterator.next();
                System.out.print(strings[6] + segment.getId() + "" + segment.getSegmentIndex() + strings[3]);
                for(Iterator iterator1 = segment.elements(); iterator1.hasNext();)
                {
                    Element element = (Element)iterator1.next();
                    if(element.isComposite())
                    {
                        for(Iterator iterator2 = element.components(); iterator2.hasNext(); System.out.print(iterator2.next() + ""));
                        System.out.print("");
                    } else
                    {
                        System.out.print(element.getData() + "");
                    }
                }

            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    private static char[] xorChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 0x53;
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
                k = 83;
                break;

            case 0:
                k = 27;
                break;

            case 1:
                k = 126;
                break;

            case 2:
                k = 63;
                break;

            case 3:
                k = 105;
                break;
            }
            ac[i] = (char)(c ^ k);
        }

        return (new String(ac)).intern();
    }

    private static String strings[] = {
        xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), 
        xorString(xorChars(""))
    };
    protected int elementSeparator;
    protected int componentSeparator;
    protected int segmentTerminator;
    protected int releaseIndicator;
    private InputStream input;
    private ArrayList segments;
    private int segmentCounter;
    private Segment currentSegment;
    private boolean includeReleaseIndicator;

}
