/*
 * Parses small X12 and EDIFACT interchanges from bytes wrapped in VirtualData. It checks the
 * detected standard, the separators, the segment order and the split of elements into components.
 * It also checks that text of neither standard is refused by EdiDocument itself.
 */
package com.elronor.ediparser;

import static org.junit.Assert.*;

import com.elronor.util.VirtualData;

import java.util.Iterator;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class EdiDocumentTest {

    /**
     * ISA is fixed-width: the element separator is the character after ISA, and the '>' before the
     * first '~' is the component separator. BEG's third element, 4500>01, uses that separator to
     * form a composite.
     */
    private static final String X12 =
        "ISA*00*          *00*          *ZZ*SENDER         *ZZ*RECEIVER       *200101*1253*U*00401*000000001*0*P*>~"
        + "GS*PO*SENDER*RECEIVER*20200101*1253*1*X*004010~"
        + "ST*850*0001~BEG*00*SA*4500>01**20200101~SE*3*0001~GE*1*1~IEA*1*000000001~";

    /**
     * Holds the root logger level from before this class, so that INFO is put back and does not
     * leak into other test classes.
     */
    private static Level level;

    @BeforeClass
    public static void logAtInfo() {
        level = Logger.getRootLogger().getLevel();
        Logger.getRootLogger().setLevel(Level.INFO);
    }

    @AfterClass
    public static void restoreLogLevel() {
        Logger.getRootLogger().setLevel(level);
    }

    @Test
    public void readsAnX12InterchangeIntoSegments() throws Exception {
        EdiDocument document = new EdiDocument(new VirtualData(X12.getBytes("US-ASCII")));
        assertEquals(EdiType.X12, document.getEdiType());
        assertEquals('*', document.getElementSeparator());
        assertEquals('>', document.getComponentSeparator());
        assertEquals('~', document.getSegmentTerminator());

        StringBuilder ids = new StringBuilder();
        // Segments come in document order and include the envelope segments ISA, GS, GE and IEA,
        // not only the transaction's own.
        for (Iterator it = document.segments(); it.hasNext(); )
            ids.append(((Segment) it.next()).getId()).append(' ');
        assertEquals("ISA GS ST BEG SE GE IEA ", ids.toString());

        // Elements are indexed from zero after the segment id: in BEG*00*SA*4500>01, index 0 is
        // 00, index 1 is SA and index 2 is the composite.
        Segment beg = document.getFirstSegmentById("BEG");
        assertEquals("SA", beg.getElement(1).toString());
        assertTrue(beg.getElement(2).isComposite());
    }

    /** Without a UNA segment the parser takes EDIFACT's default separators: '+' between elements, ':' between components. */
    @Test
    public void readsAnEdifactInterchangeWithoutUna() throws Exception {
        // UNH+1+ORDERS:D:96A:UN gives element 0 as 1 and element 1 as a composite split at ':'.
        EdiDocument document = new EdiDocument(new VirtualData(
            "UNB+UNOA:1+SENDER+RECEIVER+200101:1253+1'UNH+1+ORDERS:D:96A:UN'UNT+2+1'UNZ+1+1'".getBytes("US-ASCII")));
        assertEquals(EdiType.EDIFACT, document.getEdiType());
        Segment unh = document.getFirstSegmentById("UNH");
        assertEquals("1", unh.getElement(0).toString());
        assertTrue(unh.getElement(1).isComposite());
        assertNotNull(document.getFirstSegmentById("UNT"));
    }

    @Test
    public void rejectsDataOfNoKnownStandard() throws Exception {
        try {
            new EdiDocument(new VirtualData("HELLO WORLD, THIS IS NOT EDI AT ALL".getBytes("US-ASCII")));
            fail();
        } catch (EdiParseException noParser) {
            // The top stack frame must belong to EdiDocument, showing the refusal comes from the
            // document itself and not from a standard-specific parser.
            assertEquals(EdiDocument.class.getName(), noParser.getStackTrace()[0].getClassName());
        }
    }
}
