/*
 * Subject alternative name extension: it reuses AltName's handling of general names and only
 * supplies the subjectAltName id that V3Extension.getInstance registers it under.
 */
package com.elronor.crossworks.x509.extensions;

import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.x509.GeneralName;

/**
 * <B>SubjectAltName</B> Extension.
 * <PRE>
 * SubjectAltName ::= GeneralNames</PRE>
 */
public class SubjectAltName extends AltName
{
    public SubjectAltName()
    {
        super();
    }

    public SubjectAltName(GeneralName name)
    {
        super(name);
    }

    public ObjectID getObjectID()
    {
        return ObjectID.subjectAltName;
    }
}
