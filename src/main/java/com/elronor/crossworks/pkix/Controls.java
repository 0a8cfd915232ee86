/*
 * Keeps a list of control attributes as AttributeTypeAndValue entries and encodes them as a
 * SEQUENCE. addControl turns a Control into an entry made of its ID and its ASN.1 form. decode
 * appends one entry for each component.
 */
package com.elronor.crossworks.pkix;

import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.SEQUENCE;

import java.util.Vector;

public class Controls {

    private Vector controls;

    private static String strings = xorDecode(toXoredChars(""));

    public Controls() {
        controls = new Vector();
    }

    public Controls(ASN1Object rgsControl) throws CodingException {
        this();
        this.decode(rgsControl);
    }

    /**
     * Each entry holds the encoded form at the moment of the call, so changes made to the Control
     * afterwards are not included.
     */
    public void addControl(Control c) throws CodingException {
        AttributeTypeAndValue attr = new AttributeTypeAndValue();
        attr.setType(c.getID());
        attr.setValue(c.toASN1Object());
        controls.addElement(attr);
    }

    /**
     * Entries are appended without clearing the list first, so decoding twice leaves duplicates.
     */
    public void decode(ASN1Object obj) throws CodingException {
        for (int i = 0; i < obj.countComponents(); i++) {
            controls.addElement(new AttributeTypeAndValue(obj.getComponentAt(i)));
        }
    }

    public ASN1Object toASN1Object() throws CodingException {
        return new SEQUENCE(controls);
    }

    /**
     * Returns the list itself, so changes made through it affect what toASN1Object encodes.
     */
    public Vector getAttributes() {
        return controls;
    }

    /**
     * Replaces the list; toString casts every element to AttributeTypeAndValue.
     */
    public void setAttributes(Vector val) {
        controls = val;
    }

    @Override
    public String toString() {
        return this.toString(false);
    }

    public String toString(boolean detailed) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < controls.size(); i++) {
            buf.append(strings);
            buf.append(((AttributeTypeAndValue)controls.elementAt(i)).toString());
        }
        return buf.toString();
    }

    /**
     * XORs the first character of strings shorter than two characters.
     */
    private static char[] toXoredChars(String s) {
        char[] ac = s.toCharArray();
        if(ac.length== 1)ac[0] ^= 0x6a;
        return ac;
    }
    
    /**
     * xored strings -> real strings
     */
    private static String xorDecode(char[] ac) {
        for(int i =0,j=ac.length;i<j;i++)
        ac[i] ^= ("usM?j".charAt(i%5));
        return (new String(ac)).intern();
    }
}
