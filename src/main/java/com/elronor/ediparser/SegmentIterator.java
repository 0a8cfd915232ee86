/*
 * Walks the parser's segments by index, fetching one ahead in hasNext and handing it out in next.
 * It can run from the start, from a given group position, or only over segments whose id matches
 * ignoring case. The look-ahead is cached in nextSegment, so any number of hasNext calls advance
 * the index only once. Any EOF, IO or parse failure from the parser ends the iteration as false
 * instead of being thrown.
 */
package com.elronor.ediparser;

import java.io.EOFException;
import java.io.IOException;
import java.util.Iterator;

class SegmentIterator implements Iterator {
    private EdiParser parser;
    /**
     * Starts at -1 so that the first ++index fetches segment 0.
     */
    private int index = -1;
    private Segment nextSegment;
    private boolean filterById = false;
    private String segmentId;
    private static String encodedString;
    
    static {
        encodedString = decryptString(toCharBuffer(""));
    }

    public SegmentIterator(EdiParser parser) {
        this.parser = parser;
    }

    public SegmentIterator(EdiParser parser, int groupIndex) {
        this.parser = parser;
        // With groupIndex 3 the index is set to 2, so the first fetch is getSegment(3).
        index = groupIndex - 1;
    }

    /** Iterates only over segments whose id matches, ignoring case. */
    public SegmentIterator(EdiParser parser, String segmentId) {
        this.parser = parser;
        this.segmentId = segmentId;
        filterById = true;
    }

    public boolean hasNext()
    {
        try {
            // A segment that has been fetched but not yet handed out is reported again without
            // advancing.
            if (nextSegment != null) {
                return true;
            }
            
            if (filterById) {
                do {
                    // Skips forward one index at a time until a segment's id equals segmentId,
                    // ignoring case.
                    nextSegment = parser.getSegment(++index);
                } while (!nextSegment.getId().equalsIgnoreCase(segmentId));
            } else {
                nextSegment = parser.getSegment(++index);
            }

            return nextSegment != null;
            
        } catch (EOFException eofe) {
            return false;
        } catch (IOException ioe) {
            return false;
        } catch (EdiParseException epe) {
            return false;
        }
    }

    public Object next() {
        // Fills the look-ahead if it is empty; when nothing is left this returns null instead of
        // throwing NoSuchElementException.
        hasNext();
        
        Segment segment = nextSegment;
        // Clearing the cache makes the next hasNext fetch a fresh segment.
        nextSegment = null;
        return segment;
    }

    public void remove()
    {
        throw new UnsupportedOperationException(encodedString);
    }
    
    /**
     * A one-character input is XORed with 0x4B before the positional pass.
     */
    private static char[] toCharBuffer(String input) {
        char[] buffer = input.toCharArray();
        if (buffer.length == 1) {
            buffer[0] = (char) (buffer[0] ^ 0x4B); 
        }
        return buffer;
    }
    
    private static String decryptString(char[] encryptedChars) {
        char[] decrypted = encryptedChars;
        for (int i = 0, length = decrypted.length; i < length; i++) {
            // Each char is XORed in place with a key picked by its position mod 5, so index 4 uses
            // 0x4B and index 5 starts the cycle again with 0x7B.
            decrypted[i] = (char) (decrypted[i] ^ 
                    (i%5 == 0? 0x7B : 
                    (i%5 == 1? 0x76 :
                    (i%5 == 2? 0x36 :
                    (i%5 == 3? 0x37 :
                    (i%5 == 4? 0x4B :
                    0)))))
                    );
        }
        return new String(decrypted).intern();
    }
}
