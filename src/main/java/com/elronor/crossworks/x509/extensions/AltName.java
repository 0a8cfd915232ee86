/*
 * Holds a GeneralNames value for an extension whose encoded form is exactly that GeneralNames.
 * decode wraps the incoming ASN1Object in a new GeneralNames, and toASN1Object returns that
 * value's own encoding. Subclasses supply only the ObjectID, and every constructor that takes
 * names stores them through setGeneralNames.
 */
package com.elronor.crossworks.x509.extensions;

import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.x509.GeneralName;
import com.elronor.crossworks.x509.GeneralNames;

/**
 * <B>AltName</B> type.
 * The AltName
 * is the abstract base class for those extensions that contain a value
 * that is of ASN.1 type <B>GeneralNames</B>.
 */
public abstract class AltName extends V3Extension
{


    /**
     * Stays null until a name constructor, decode or setGeneralNames assigns it; toASN1Object and
     * toString dereference it, so calling either on a no-argument instance throws
     * NullPointerException.
     */
    private GeneralNames generalNames;

    public AltName()
    {
        super();
    }

    public AltName(GeneralName name)
    {
        this();
        setGeneralNames(new GeneralNames(name));
    }

    public AltName(GeneralNames names)
    {
        this();
        setGeneralNames(names);
    }

    public void decode(ASN1Object value)
            throws CodingException
    {
        setGeneralNames(new GeneralNames(value));
    }

    public abstract ObjectID getObjectID();

    public ASN1Object toASN1Object()
            throws CodingException
    {
        return generalNames.toASN1Object();
    }

    public void setGeneralNames(GeneralNames gn)
    {
        generalNames = gn;
    }

    public GeneralNames getGeneralNames()
    {
        return generalNames;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(generalNames.toString());
        return sb.toString();
    }
}
