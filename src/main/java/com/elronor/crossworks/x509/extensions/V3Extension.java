/*
 * Base for the typed X.509 extensions. Subclasses supply the object id and convert the extension
 * value to and from ASN.1, while this class holds the critical flag and converts that value to and
 * from DER bytes. getInstance maps an object id to a fresh instance of the registered class, or
 * else an UnknownExtension, so a parser can pick the class before calling setExtnValue or decode.
 */
package com.elronor.crossworks.x509.extensions;

import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.DerCoder;
import com.elronor.crossworks.asn1.ObjectID;

import java.util.Arrays;

/**
 * Base class of the X.509 v3 certificate and CRL extensions.
 * decode/toASN1Object work on the value inside extnValue.
 */
public abstract class V3Extension implements ASN1Type
{
    private boolean critical;

    // object ids of the known extensions and their classes, in the same order
    private static ObjectID[] ids;
    /**
     * Array order decides lookup: if two classes reported the same id, the earlier one would be
     * created.
     */
    private static final Class<?>[] classes = { AuthorityKeyIdentifier.class, BasicConstraints.class,
            CRLDistributionPoints.class, CRLNumber.class, CertificatePolicies.class, DeaBcRole.class,
            DeaPostalAddress.class, DeaRegNumSHA1.class, DeaRegNumber.class, DeaRegistrantName.class,
            DeaSchedules.class, EntrustVersionInfo.class, ExtendedKeyUsage.class, IssuerAltName.class,
            IssuingDistributionPoint.class, KeyUsage.class, NetscapeCertType.class, PolicyConstraints.class,
            SubjectAltName.class, SubjectKeyIdentifier.class, ReasonCode.class };

    public V3Extension()
    {
    }

    /** Creates the extension class registered for the object id, else an UnknownExtension. */
    public static V3Extension getInstance(ObjectID oid)
    {
        // The id table is built once, on first use, by instantiating each class through its
        // no-argument constructor and asking it for getObjectID; the lock on classes keeps two
        // threads from building it at the same time.
        synchronized (classes)
        {
            if (ids == null)
            {
                ObjectID[] found = new ObjectID[classes.length];
                for (int i = 0; i < classes.length; i++)
                {
                    try
                    {
                        found[i] = create(i).getObjectID();
                    }
                    catch (ReflectiveOperationException | RuntimeException | LinkageError e)
                    {
                        // a class that cannot be made stays unregistered
                    }
                }
                // Assigned only after every slot has been tried, so the null check above sees
                // either no table or a complete one.
                ids = found;
            }
        }
        for (int i = 0; i < ids.length; i++)
        {
            if (oid.equals(ids[i]))
            {
                try
                {
                    // Each call returns a new instance, so callers can decode into it without
                    // affecting others.
                    return create(i);
                }
                catch (ReflectiveOperationException e)
                {
                    // If the class cannot be instantiated at this point, the id falls back to
                    // UnknownExtension.
                    break;
                }
            }
        }
        return new UnknownExtension(oid);
    }

    private static V3Extension create(int i) throws ReflectiveOperationException
    {
        return (V3Extension) classes[i].getDeclaredConstructor().newInstance();
    }

    public abstract ObjectID getObjectID();

    public boolean isCritical()
    {
        return critical;
    }

    public void setCritical(boolean critical)
    {
        this.critical = critical;
    }

    /** The DER encoding of the value (the content of extnValue). */
    public byte[] getExtnValue()
    {
        try
        {
            return DerCoder.encode(toASN1Object());
        }
        catch (CodingException e)
        {
            // An encoding failure is rethrown unchecked, here and in equals, which calls this
            // method.
            throw new IllegalStateException(e);
        }
    }

    public void setExtnValue(byte[] value) throws CodingException
    {
        decode(DerCoder.decode(value));
    }

    public String getName()
    {
        return getObjectID().getName();
    }

    public int hashCode()
    {
        // Uses the id only, which stays consistent with equals because equal extensions share
        // their id.
        return getObjectID().hashCode();
    }

    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (!(obj instanceof V3Extension)) return false;
        V3Extension other = (V3Extension) obj;
        // Equal when id, criticality and DER value all match, so instances of different classes
        // with the same id and bytes are equal.
        return getObjectID().equals(other.getObjectID()) && critical == other.critical
                && Arrays.equals(getExtnValue(), other.getExtnValue());
    }
}
