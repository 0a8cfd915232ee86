/*
 * Carries a major role and an optional sub role as an extension value encoded as a SEQUENCE of one
 * or two PrintableStrings. decode reads component 0 as the major role and component 1, when
 * present, as the sub role, and toASN1Object writes them back in the same order. Encoding refuses
 * a major role that is null, empty or blank, and drops such a sub role, so a decoded value
 * re-encodes unchanged only when both strings pass those checks.
 */
package com.elronor.crossworks.x509.extensions;

import com.dalrolia.util.StringUtil;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.asn1.PrintableString;
import com.elronor.crossworks.asn1.SEQUENCE;

/**
 * A class to represent the DEA-BC-Role extension. The
 * DEA-BC-Role extension contains a major role and an optional sub role,
 * each encoded as an ASN.1 PrintableString.
 * <H3>Syntax</H3>
 * <OL>
 * [A]<PRE>
 * Role ::= PrintableString
 * </PRE>
 * </OL>
 */
public class DeaBcRole extends V3Extension
{


    String majorRole;
    String subRole;

    public DeaBcRole()
    {
    }

    public DeaBcRole(String majorRole, String subRole)
    {
        this.majorRole = majorRole;
        this.subRole = subRole;
    }


    /**
     * @inheritDoc
     */
    public ObjectID getObjectID()
    {
        return ObjectID.id_dea_bcRole;
    }

    /**
     * @return the role
     */
    public String getMajorRole()
    {
        return majorRole;
    }

    /**
     * @param the role to set
     */
    public void setMajorRole(String role)
    {
        majorRole = role;
    }

    /**
     * @return sub role
     */
    public String getSubRole()
    {
        return subRole;
    }

    /**
     * @param sub role
     */
    public void setSubRole(String role)
    {
        subRole = role;
    }

    /**
     * @inheritDoc
     */
    public void decode(ASN1Object value) throws CodingException
    {
        // Expects at least one component whose value is a String; any components after the second
        // are ignored.
        majorRole = (String) value.getComponentAt(0).getValue();
        if (value.countComponents() > 1)
        {
            subRole = (String) value.getComponentAt(1).getValue();
        }
    }

    /**
     * @inheritDoc
     */
    public ASN1Object toASN1Object() throws CodingException
    {
        // A null, empty or blank major role cannot be encoded, so this throws CodingException with
        // the message held in strings instead of emitting an empty sequence.
        if (StringUtil.isNullEmptyOrBlank(majorRole))
        {
            throw new CodingException(strings);
        }
        SEQUENCE dto = new SEQUENCE();
        dto.addComponent(new PrintableString(majorRole));
        // Leaving out a blank sub role keeps the sequence at one element, which decode reads back
        // as having no sub role.
        if (!StringUtil.isNullEmptyOrBlank(subRole))
        {
            dto.addComponent(new PrintableString(subRole));
        }
        return dto;
    }

    public String toString()
    {
        // Shows only the major role, and returns null if none was ever set or decoded.
        return majorRole;
    }

    private static char[] seedChars(String s)
    {
        char[] ca = s.toCharArray();
        if (ca.length == 1)
        {
            ca[0] = (char) (ca[0] ^ 'z');
        }
        return ca;
    }

    private static String decodeString(char[] ca)
    {
        char keyMask;
        char a[] = ca;
        // Each character is XORed with a mask picked by its position modulo 5. The result is
        // interned, so equal outputs share one String instance.
        for (int i = 0, len = a.length; i < len; i++)
        {
            switch (i % 5)
            {
                case 0:
                {
                    keyMask = '0';
                    break;
                }
                case 1:
                {
                    keyMask = '3';
                    break;
                }
                case 2:
                {
                    keyMask = 'z';
                    break;
                }
                case 3:
                {
                    keyMask = 'I';
                    break;
                }
                default:
                {
                    keyMask = 'z';
                    break;
                }
            }
            ca[i] = (char) (a[i] ^ keyMask);
        }
        String obfuStr = new String(ca);
        return obfuStr.intern();
    }

    private static String strings = decodeString(seedChars(""));

}
