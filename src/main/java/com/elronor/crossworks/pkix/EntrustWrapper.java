/*
 * Wraps a PKIMessage in a [0]-tagged sequence of two integers, the message held in a [0]
 * context-specific element, and an optional trailer. decode reads the integers and the message
 * from an incoming [0] element, and toASN1Object and getBytes rebuild the structure from int1,
 * int2, conSpec1 and trailer. conSpec1 is what gets encoded, while pkiMessage is what toString
 * shows. setPkiMessage keeps the two in step by re-encoding the message, whereas setConSpec1
 * changes only the encoded part.
 */
package com.elronor.crossworks.pkix;

import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ContextSpecific;
import com.elronor.crossworks.asn1.DerCoder;
import com.elronor.crossworks.asn1.INTEGER;
import com.elronor.crossworks.asn1.OCTET_STRING;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.util.Util;

import java.io.IOException;
import java.math.BigInteger;

public class EntrustWrapper
{
    private int int1;
    private int int2;
    private ContextSpecific conSpec1;
    private PKIMessage pkiMessage;
    private ContextSpecific trailer;
    private static String[] strings = {reveal(prepare("")), reveal(prepare("")), reveal(prepare(""))};
    
    /**
     * New wrappers start with int1 10, int2 0 and a [1] trailer holding the single byte 0xFF;
     * conSpec1 and pkiMessage stay null until setPkiMessage is called.
     */
    public EntrustWrapper() {
        this.int1 = 10;
        this.int2 = 0;
        final OCTET_STRING marker = new OCTET_STRING(new byte[] { -1 }, true);
        this.trailer = new ContextSpecific(1, marker);
    }
    
    public EntrustWrapper(final ASN1Object asn1Object) throws CodingException {
        this.decode(asn1Object);
    }
    
    public EntrustWrapper(final byte[] array) throws CodingException {
        this.decode(DerCoder.decode(array));
    }
    
    /**
     * Input whose tag is not 0 is ignored and leaves all fields as they were. The trailer is never
     * read here, so an object built by a decoding constructor has no trailer and re-encodes
     * without one.
     */
    public void decode(final ASN1Object asn1Object) throws CodingException {
        if (asn1Object.getTag() == 0) {
            final ASN1Object content = (ASN1Object)asn1Object.getValue();
            // BigInteger.intValue keeps only the low 32 bits, so integers outside int range come
            // back wrapped.
            this.int1 = ((BigInteger)content.getComponentAt(0).getValue()).intValue();
            this.int2 = ((BigInteger)content.getComponentAt(1).getValue()).intValue();
            this.conSpec1 = (ContextSpecific)content.getComponentAt(2);
            this.pkiMessage = new PKIMessage((ASN1Object)this.conSpec1.getValue());
        }
    }
    
    /**
     * Components are written as int1, int2, conSpec1, then the trailer, matching the positions
     * decode reads them from.
     */
    public ASN1Object toASN1Object() throws CodingException {
        final SEQUENCE sequence = new SEQUENCE();
        sequence.addComponent(new INTEGER(this.int1));
        sequence.addComponent(new INTEGER(this.int2));
        sequence.addComponent(this.conSpec1);
        if (this.trailer != null) {
            sequence.addComponent(this.trailer);
        }
        return new ContextSpecific(0, sequence, true);
    }
    
    public byte[] getBytes() throws CodingException {
        return DerCoder.encode(this.toASN1Object());
    }
    
    public void saveToFile(final String s) throws IOException, CodingException {
        Util.saveToFile(this.getBytes(), s);
    }
    
    public int getInt1() {
        return this.int1;
    }
    
    public void setInt1(final int int1) {
        this.int1 = int1;
    }
    
    public int getInt2() {
        return this.int2;
    }
    
    public void setInt2(final int int2) {
        this.int2 = int2;
    }
    
    public PKIMessage getPkiMessage() {
        return this.pkiMessage;
    }
    
    /**
     * Builds conSpec1 as a [0] element around the message's ASN.1 form, which is the element
     * decode reads back at index 2.
     */
    public void setPkiMessage(final PKIMessage pkiMessage) throws CodingException {
        this.pkiMessage = pkiMessage;
        this.conSpec1 = new ContextSpecific(0, this.pkiMessage.toASN1Object());
    }
    
    @Override
    public String toString() {
        // pkiMessage must be set, by decode or setPkiMessage; after the no-argument constructor
        // alone it is null.
        final StringBuffer sb = new StringBuffer();
        sb.append(EntrustWrapper.strings[2] + this.int1);
        sb.append(EntrustWrapper.strings[1] + this.int2);
        sb.append(EntrustWrapper.strings[0] + this.pkiMessage.toString());
        return sb.toString();
    }
    
    public ContextSpecific getConSpec1() {
        return this.conSpec1;
    }
    
    /**
     * Only the encoded element changes; getPkiMessage and toString still reflect the earlier
     * message.
     */
    public void setConSpec1(final ContextSpecific conSpec1) {
        this.conSpec1 = conSpec1;
    }
    
    private static char[] prepare(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Changes only a one-character input, XORing it with 4, the value reveal applies at
            // index 4.
            chars[0] ^= 4;
        }
        return chars;
    }
    
    /* Undoes the repeating five-value XOR applied to the stored strings. */
    private static String reveal(final char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
