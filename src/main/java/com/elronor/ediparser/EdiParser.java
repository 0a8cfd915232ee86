/*
 * Abstract base for format-specific EDI parsers that split a stream into segments lazily, on
 * request. The constructor rewinds the stream, lets the subclass read the four delimiter
 * characters and rejects the input when any two of them are equal. getSegment then reads whole
 * segments until the requested index has been reached, and readElement cuts elements and
 * components at the delimiters and handles the release character. main and printDocument are a
 * console dump of one file built on EdiDocument.
 */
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

    protected EdiParser(InputStream stream)
        throws IOException, EdiParseException
    {
        // -1 turns release handling off when a subclass leaves it unset, because readElement stops
        // at -1 before comparing it to any delimiter.
        releaseIndicator = -1;
        segments = new ArrayList();
        segmentCounter = 0;
        includeReleaseIndicator = false;
        input = stream;
        stream.reset();
        // Called from the base constructor, so subclass instance fields have not been initialized
        // yet while it runs.
        initDelimiterChars(stream);
        // All six pairs are compared because readElement checks the delimiters one after another;
        // two equal values would make the later branch unreachable.
        if(elementSeparator == componentSeparator || elementSeparator == segmentTerminator || elementSeparator == releaseIndicator || componentSeparator == segmentTerminator || componentSeparator == releaseIndicator || segmentTerminator == releaseIndicator)
            throw new EdiParseException(strings[2]);
        else
            return;
    }

    /**
     * Same detection order and stream rewinding as the EdiDocument constructor, but the parser is
     * returned to the caller.
     */
    public static EdiParser createEdiParser(VirtualData data)
        throws IOException, EdiParseException
    {
        InputStream stream = new VirtualDataInputStream(data);
        try
        {
            EdiParser parser = X12Parser.createParser(stream);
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
            if(parser == null)
                throw new EdiParseException(strings[9]);
            return parser;
        } finally
        {
            stream.close();
        }
    }

    public abstract Iterator functionalGroups();

    public boolean isIncludeReleaseIndicator()
    {
        return includeReleaseIndicator;
    }

    public void setIncludeReleaseIndicator(boolean include)
    {
        includeReleaseIndicator = include;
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

    public Segment getFirstSegmentWithId(String segmentId)
    {
        return (Segment)(new SegmentIterator(this, segmentId)).next();
    }

    public char getSegmentTerminator()
    {
        return (char)segmentTerminator;
    }

    public abstract InterchangeHeader getInterchangeHeader();

    public abstract InterchangeTrailer getInterchangeTrailer();

    public abstract String getMimeType();

    /**
     * Reads one more segment per fillSegments call until the list reaches index + 1 entries. Past
     * the end of the input, fillSegments throws EOFException, so a too-large index gives an
     * IOException instead of IndexOutOfBoundsException.
     */
    public Segment getSegment(int index)
        throws IOException, IndexOutOfBoundsException, EdiParseException
    {
        // Segments read earlier stay cached in the list, so asking again for a lower index reads
        // nothing from the stream.
        for(; index >= segments.size(); fillSegments());
        return (Segment)segments.get(index);
    }

    public abstract SegmentIdentifiers getSegmentIdentifiers();

    public Iterator segments()
    {
        return new SegmentIterator(this);
    }

    public Iterator segments(String segmentId)
    {
        return new SegmentIterator(this, segmentId);
    }

    protected abstract void initDelimiterChars(InputStream stream)
        throws IOException, EdiParseException;

    /**
     * Adds exactly one segment per call. For example, with '*' as element separator and '~' as
     * terminator, ISA*00*01~ gives a segment with ID ISA at index 0 and then elements 00 and 01.
     */
    private void fillSegments()
        throws IOException, EdiParseException
    {
        // The first element after a terminator becomes the segment ID; null means the input is
        // used up.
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
        // readElement sets currentSegment to null at a terminator yet still returns that last
        // element, so it is added before the condition ends the loop.
        for(Segment segment = currentSegment; currentSegment != null;)
        {
            Element element = readElement();
            if(element == null)
                break;
            segment.addElement(element);
        }

    }

    /**
     * Returns one element with its components, or null at end of input. Any characters read since
     * the last delimiter are dropped in that case.
     */
    private Element readElement()
        throws IOException
    {
        Element element = new Element();
        StringBuffer buffer = new StringBuffer();
        boolean released = false;
        int c;
        while((c = input.read()) != -1) 
        {
            if(!released)
            {
                // When the release character is excluded, it is skipped and the next character
                // goes into the buffer as plain text even if it is a delimiter. For example, with
                // release '?' and element separator '+', a?+b+ gives the element a+b.
                if(c == releaseIndicator)
                {
                    released = true;
                    if(!includeReleaseIndicator)
                        continue;
                }
                if(c == elementSeparator)
                {
                    element.addComponent(buffer.toString());
                    return element;
                }
                // Each component separator closes a component and starts a new buffer, and the
                // element carries on until an element separator or a terminator.
                if(c == componentSeparator)
                {
                    element.addComponent(buffer.toString());
                    buffer = new StringBuffer();
                    continue;
                }
                if(c == segmentTerminator)
                {
                    element.addComponent(buffer.toString());
                    // Marks the end of the segment so that fillSegments stops and the next call
                    // starts a new segment.
                    currentSegment = null;
                    return element;
                }
            }
            buffer.append((char)c);
            released = false;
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
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Prints the delimiters and then one line per segment with its ID and index followed by its
     * elements; composite elements print each component. Any exception is printed and not
     * rethrown.
     */
    private static void printDocument(String fileName)
    {
        try
        {
            System.out.println();
            EdiDocument document = new EdiDocument(new FileInputStream(fileName));
            System.out.println(strings[5] + document.getMimeType());
            System.out.println(strings[8] + document.getElementSeparator());
            System.out.println(strings[4] + document.getComponentSeparator());
            System.out.println(strings[7] + document.getSegmentTerminator());
            for(Iterator segmentIter = document.segments(); segmentIter.hasNext(); System.out.println())
            {
                Segment segment = (Segment)segmentIter.next();
                System.out.print(strings[6] + segment.getId() + "" + segment.getSegmentIndex() + strings[3]);
                for(Iterator elementIter = segment.elements(); elementIter.hasNext();)
                {
                    Element element = (Element)elementIter.next();
                    if(element.isComposite())
                    {
                        for(Iterator componentIter = element.components(); componentIter.hasNext(); System.out.print(componentIter.next() + ""));
                        System.out.print("");
                    } else
                    {
                        System.out.print(element.getData() + "");
                    }
                }

            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A one-character input is XORed here with 0x53 before xorString applies the index-0 key;
     * longer inputs pass through unchanged.
     */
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
        // Works from the last index down to 0 and changes the array in place; when i % 5 is 4, the
        // default key is used.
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

    /**
     * Built once when the class is initialized and shared by the constructor, the error paths and
     * the console output.
     */
    private static String strings[] = {
        xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), 
        xorString(xorChars(""))
    };
    /**
     * These four delimiter values are set by initDelimiterChars and compared against raw values
     * from InputStream.read in readElement.
     */
    protected int elementSeparator;
    protected int componentSeparator;
    protected int segmentTerminator;
    protected int releaseIndicator;
    private InputStream input;
    /**
     * Cache of parsed segments; a segment's position in this list equals the index given to it
     * from segmentCounter.
     */
    private ArrayList segments;
    private int segmentCounter;
    /**
     * The segment still being filled; null between segments and after the end of the input.
     */
    private Segment currentSegment;
    private boolean includeReleaseIndicator;

}
