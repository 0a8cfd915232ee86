/*
 * Keeps an ordered list of X.509 version 3 extension objects and converts it to and from an ASN.1
 * SEQUENCE of extension SEQUENCEs, each holding an object ID, an optional critical flag and the
 * extension value. decode builds the list through V3Extension.getInstance, and toASN1Object writes
 * it back, adding the flag only when it is true. The lookup, removal and critical/non-critical
 * queries all walk the same Vector in insertion order and match on ObjectID equality. toString and
 * toExtendedEventContent render the same list as numbered text or as a tree of event entries.
 */
package com.elronor.crossworks.x509.extensions;

import com.elronor.crossworks.asn1.ASN;
import com.elronor.crossworks.asn1.ASN1;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.BOOLEAN;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.OCTET_STRING;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.events2.event.ExtendedEventContent;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class X509Extensions
{

    public X509Extensions()
    {
        this._unknownExtensions = false;
        this._extensions = new Vector<>();
    }

    /**
     * Starts from an empty list, so the result holds exactly the decoded extensions.
     */
    public X509Extensions(ASN1Object extensions)
        throws CodingException
    {
        this._unknownExtensions = false;
        this._extensions = new Vector<>();
        decode(extensions);
    }

    /**
     * Appends to the current list rather than replacing it, so calling it on an instance that
     * already has extensions keeps them. Only the first component is checked to be a SEQUENCE; the
     * later components are cast without checks, so a wrongly shaped entry fails with a
     * ClassCastException rather than a CodingException.
     */
    public void decode(ASN1Object extensions)
        throws CodingException
    {
        ASN1Object first = extensions.getComponentAt(0);
        if(!first.isA(ASN.SEQUENCE))
            throw new CodingException(strings[5]);
        for(int i = 0; i < extensions.countComponents(); i++)
        {
            ASN1Object extension = extensions.getComponentAt(i);
            ObjectID oid = (ObjectID)extension.getComponentAt(0);
            boolean critical = false;
            int count = extension.countComponents();
            // With three components the middle one is the critical BOOLEAN; with two, critical
            // stays false. In both cases the value is taken from the last component, index count -
            // 1, so a two-part entry reads index 1 and a three-part entry reads index 2.
            if(count == 3)
                critical = ((Boolean)extension.getComponentAt(1).getValue()).booleanValue();
            byte extnValue[] = (byte[])extension.getComponentAt(count - 1).getValue();
            // The instance class comes from the OID alone; the critical flag and raw value are set
            // on it afterwards.
            V3Extension v3extension = V3Extension.getInstance(oid);
            v3extension.setCritical(critical);
            v3extension.setExtnValue(extnValue);
            _extensions.addElement(v3extension);
        }

    }

    public void addExtension(V3Extension v3extension)
    {
        _extensions.addElement(v3extension);
    }

    public void addExtensions(V3Extension extensions[])
    {
        for(int i = 0; i < extensions.length; i++)
            _extensions.addElement(extensions[i]);

    }

    public int countExtensions()
    {
        return _extensions.size();
    }

    /**
     * Collects dotted OID strings, so two critical extensions with the same OID give one entry in
     * the set.
     */
    public Set<String> getCriticalExtensionOIDs()
    {
        Set set = new HashSet();
        for(Enumeration enumeration = _extensions.elements(); enumeration.hasMoreElements();)
        {
            V3Extension v3extension = (V3Extension)enumeration.nextElement();
            if(v3extension.isCritical())
                set.add(v3extension.getObjectID().getID());
        }

        return set;
    }

    /**
     * Linear scan that returns the first match, so with duplicate OIDs later entries are never
     * returned; null means no match.
     */
    public V3Extension getExtension(ObjectID objectid)
    {
        V3Extension extension;
        for(Enumeration enumeration = listExtensions(); enumeration.hasMoreElements();)
        {
            extension = (V3Extension)enumeration.nextElement();
            if(extension.getObjectID().equals(objectid))
                return extension;
        }

        return null;
    }

    /**
     * Returns null both when no extension has this OID and when the matching extension itself
     * returns null.
     */
    public byte[] getExtensionValue(String oid)
    {
        byte value[] = null;
        V3Extension v3extension = getExtension(new ObjectID(oid));
        if(v3extension != null)
            value = v3extension.getExtnValue();
        return value;
    }

    /**
     * Mirror of getCriticalExtensionOIDs; every extension lands in exactly one of the two sets.
     */
    public Set<String> getNonCriticalExtensionOIDs()
    {
        Set set = new HashSet();
        for(Enumeration enumeration = _extensions.elements(); enumeration.hasMoreElements();)
        {
            V3Extension v3extension = (V3Extension)enumeration.nextElement();
            if(!v3extension.isCritical())
                set.add(v3extension.getObjectID().getID());
        }

        return set;
    }

    public boolean hasExtensions()
    {
        return !_extensions.isEmpty();
    }

    /**
     * An UnknownExtension that is not critical does not count here, only critical ones do.
     */
    public boolean hasUnsupportedCriticalExtension()
    {
        for(Enumeration enumeration = _extensions.elements(); enumeration.hasMoreElements();)
        {
            V3Extension v3extension = (V3Extension)enumeration.nextElement();
            if(v3extension.isCritical() && (v3extension instanceof UnknownExtension))
                return true;
        }

        return false;
    }

    public Enumeration listExtensions()
    {
        return _extensions.elements();
    }

    /**
     * Removes only the first entry with this OID and stops; any duplicates stay in the list.
     */
    public boolean removeExtension(ObjectID objectid)
    {
        for(int i = 0; i < _extensions.size(); i++)
            if(_extensions.elementAt(i).getObjectID().equals(objectid))
            {
                _extensions.removeElementAt(i);
                return true;
            }

        return false;
    }

    /**
     * Replaces the Vector rather than clearing it, so an Enumeration already obtained from
     * listExtensions keeps walking the old elements.
     */
    public void removeAllExtensions()
    {
        _extensions = new Vector<>();
    }

    /**
     * Output order matches the list order, so decode followed by toASN1Object keeps the extension
     * order.
     */
    public ASN1Object toASN1Object()
        throws CodingException
    {
        SEQUENCE sequence = new SEQUENCE();
        SEQUENCE extensionSequence;
        // The for-update clause appends each finished extension SEQUENCE after the body has filled
        // it.
        for(Enumeration enumeration = _extensions.elements(); enumeration.hasMoreElements(); sequence.addComponent(extensionSequence))
        {
            V3Extension v3extension = (V3Extension)enumeration.nextElement();
            extensionSequence = new SEQUENCE();
            extensionSequence.addComponent(v3extension.getObjectID());
            // A non-critical extension is written with no BOOLEAN, giving the two-component form
            // that decode reads as critical false.
            if(v3extension.isCritical())
                extensionSequence.addComponent(new BOOLEAN(true));
            // The extension is asked for its own ASN.1 form and its encoded bytes become the
            // OCTET_STRING content, not the bytes passed earlier to setExtnValue.
            ASN1 encoded = new ASN1(v3extension.toASN1Object());
            extensionSequence.addComponent(new OCTET_STRING(encoded.getBytes()));
        }

        return sequence;
    }

    public ExtendedEventContent toExtendedEventContent()
    {
        ExtendedEventContent extendedeventcontent = new ExtendedEventContent(strings[4]);
        for(Enumeration enumeration = _extensions.elements(); enumeration.hasMoreElements();)
        {
            V3Extension v3extension = (V3Extension)enumeration.nextElement();
            String name = v3extension.getName();
            if(name.length() > 0 && Character.isDigit(name.charAt(0)))
                extendedeventcontent.add(new ExtendedEventContent(strings[3] + v3extension.getName(), v3extension.toString()));
            else
                extendedeventcontent.add(new ExtendedEventContent(v3extension.getName(), v3extension.toString()));
        }

        return extendedeventcontent;
    }

    @Override
    public String toString()
    {
        StringBuffer stringbuffer = new StringBuffer();
        // Entries are numbered from 1, so the third extension is printed with 3.
        int i = 1;
        for(Enumeration enumeration = _extensions.elements(); enumeration.hasMoreElements();)
        {
            V3Extension v3extension = (V3Extension)enumeration.nextElement();
            stringbuffer.append("").append(i).append(strings[1]);
            // strings[0] is added only for critical extensions, just after the number and
            // strings[1].
            if(v3extension.isCritical())
                stringbuffer.append(strings[0]);
            stringbuffer.append(strings[2]);
            stringbuffer.append(v3extension.getName());
            stringbuffer.append("\n");
            stringbuffer.append(v3extension.toString());
            stringbuffer.append("\n");
            i++;
        }

        return stringbuffer.toString();
    }

    /**
     * A one-character input is XORed here with 0x1f and then again in xorString with the index-0
     * key; longer inputs pass through unchanged.
     */
    private static char[] xorChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 0x1f;
        return ac;
    }

    // Decodes an encoded string constant with a repeating five-value XOR key.
    private static String xorString(char ac[])
    {
        // Works from the last index down to 0, changing the array in place; index 4, 9 and so on
        // fall to the default key because i % 5 is then 4.
        for(int j = ac.length; j > 0; j--)
        {
            int i = j - 1;
            char c = ac[j - 1];
            int k;
            switch(i % 5)
            {
            default:
                k = 31;
                break;

            case 0:
                k = 30;
                break;

            case 1:
                k = 80;
                break;

            case 2:
                k = 99;
                break;

            case 3:
                k = 111;
                break;
            }
            ac[i] = (char)(c ^ k);
        }

        return (new String(ac)).intern();
    }

    /**
     * Built once when the class is initialized, before any instance method can read it.
     */
    private static String strings[] = {
        xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars(""))
    };
    /**
     * Kept in insertion order; every public method reads or writes this Vector directly.
     */
    protected Vector<V3Extension> _extensions;
    protected boolean _unknownExtensions;

}
