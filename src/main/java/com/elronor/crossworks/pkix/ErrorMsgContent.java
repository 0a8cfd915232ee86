/*
 * Holds the body of an error message: a status, an optional numeric error code and optional
 * free-text details. decode and toASN1Object map these to a sequence that starts with the status,
 * followed by an INTEGER code and a free-text element when present. An errorCode of -1 means no
 * code, so it is neither written nor shown. getDescription renders the same fields as labelled
 * lines, and toString puts one more label in front.
 */
package com.elronor.crossworks.pkix;

import com.elronor.crossworks.asn1.ASN;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.INTEGER;
import com.elronor.crossworks.asn1.SEQUENCE;

import java.math.BigInteger;

public class ErrorMsgContent implements PKIBody
{
    /**
     * Passed as the first argument when errorDetails is built from a string; it is only ever
     * assigned 0.
     */
    private int reserved;
    private PKIStatusInfo statusInfo;
    private int errorCode;
    private PKIFreeText errorDetails;
    private static String[] strings = {reveal(prepare("")), reveal(prepare("")),
            reveal(prepare("")), reveal(prepare(""))};
    
    public ErrorMsgContent() {
        // -1 marks an absent code, so an encoded code of -1 would be dropped when re-encoded.
        this.errorCode = -1;
        this.reserved = 0;
    }
    
    /**
     * Does not chain to the no-argument constructor; reserved still holds Java's default 0.
     * errorDetails is always created, so toASN1Object always writes it for objects built this way.
     */
    public ErrorMsgContent(final PKIStatusInfo statusInfo, final int errorCode, final String s) {
        this.statusInfo = statusInfo;
        this.errorCode = errorCode;
        this.errorDetails = new PKIFreeText(this.reserved, s);
    }
    
    /**
     * Calling this() first makes errorCode start at -1, and it stays -1 when the input has no
     * INTEGER.
     */
    public ErrorMsgContent(final ASN1Object asn1Object) throws CodingException {
        this();
        this.decode(asn1Object);
    }
    
    public void decode(final ASN1Object asn1Object) throws CodingException {
        final int first = 0;
        int next = first + 1;
        this.statusInfo = new PKIStatusInfo(asn1Object.getComponentAt(first));
        // After the status, each INTEGER becomes the code and any other element becomes the
        // details; a repeated kind overwrites the earlier one, so the last wins.
        for (int i = next; i < asn1Object.countComponents(); ++i) {
            final ASN1Object componentAt = asn1Object.getComponentAt(i);
            if (componentAt.isA(ASN.INTEGER)) {
                this.errorCode = ((BigInteger)componentAt.getValue()).intValue();
            }
            else {
                this.errorDetails = new PKIFreeText(componentAt);
            }
        }
    }
    
    public ASN1Object toASN1Object() throws CodingException {
        final SEQUENCE sequence = new SEQUENCE();
        sequence.addComponent(this.statusInfo);
        if (this.errorCode != -1) {
            sequence.addComponent(new INTEGER(this.errorCode));
        }
        if (this.errorDetails != null) {
            sequence.addComponent(this.errorDetails.toASN1Object());
        }
        return sequence;
    }
    
    /**
     * statusInfo must be set; each optional line is added only when its field is present and
     * starts on a new line.
     */
    public String getDescription() {
        final StringBuffer sb = new StringBuffer();
        sb.append("\n");
        sb.append(ErrorMsgContent.strings[0]);
        sb.append(this.statusInfo.toString());
        if (this.errorCode != -1) {
            sb.append("\n");
            sb.append(ErrorMsgContent.strings[2]);
            sb.append(this.getErrorCode());
        }
        if (this.errorDetails != null) {
            sb.append("\n");
            sb.append(ErrorMsgContent.strings[1]);
            sb.append(this.getErrorDetails());
        }
        return sb.toString();
    }
    
    public int getErrorCode() {
        return this.errorCode;
    }
    
    public PKIFreeText getErrorDetails() {
        return this.errorDetails;
    }
    
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append(ErrorMsgContent.strings[3]);
        sb.append(this.getDescription());
        return sb.toString();
    }
    
    /**
     * Changes only a one-character input, XORing it with 0xa, the value reveal applies at index 4.
     */
    private static char[] prepare(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xa;
        }
        return chars;
    }
    
    /* Undoes the repeating five-value XOR applied to the stored strings. */
    private static String reveal(final char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
