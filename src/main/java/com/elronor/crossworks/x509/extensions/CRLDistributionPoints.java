package com.elronor.crossworks.x509.extensions;

import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.asn1.SEQUENCE;

import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

/**
 * <B>CRLDistributionPoints</B> Extension.
 * <PRE>
 * CRLDistributionPoints ::= SEQUENCE SIZE (1..MAX) OF DistributionPoint
 *
 * DistributionPoint ::= SEQUENCE {
 * &nbsp;&nbsp;&nbsp;distributionPoint       [0]     DistributionPointName OPTIONAL,
 * &nbsp;&nbsp;&nbsp;reasons                  [1]     ReasonFlags OPTIONAL,
 * &nbsp;&nbsp;&nbsp;cRLIssuer                [2]     GeneralNames OPTIONAL }
 *
 * DistributionPointName ::= CHOICE {
 * &nbsp;&nbsp;&nbsp;fullName                 [0]     GeneralNames,
 * &nbsp;&nbsp;&nbsp;nameRelativeToCRLIssuer  [1]     RelativeDistinguishedName }
 *
 * ReasonFlags ::= BIT STRING {
 * &nbsp;&nbsp;&nbsp;unused                   (0),
 * &nbsp;&nbsp;&nbsp;keyCompromise            (1),
 * &nbsp;&nbsp;&nbsp;cACompromise             (2),
 * &nbsp;&nbsp;&nbsp;affiliationChanged       (3),
 * &nbsp;&nbsp;&nbsp;superseded               (4),
 * &nbsp;&nbsp;&nbsp;cessationOfOperation     (5),
 * &nbsp;&nbsp;&nbsp;certificateHold          (6) }</PRE>
 * <P>This extension allows for the locations of CRLs to be specified.</P>
 * <P><I>RFC3280</I>
 */
public class CRLDistributionPoints extends V3Extension
{
    private Vector distributionPoints = new Vector();

    /**
     * Construct an empty <B>CRLDistributionPoints</B> instance.
     */
    public CRLDistributionPoints()
    {
    }

    /**
     * Construct an <B>CRLDistributionPoints</B> instance with a single
     * DistributionPoint.
     */
    public CRLDistributionPoints(DistributionPoint dp)
    {
        this();
        this.distributionPoints.addElement(dp);
    }

    /**
     * Decode the ASN1Object into an CRLDistributionPoints.
     * @param value The ASN1Object to be decoded.
     */
    public void decode(ASN1Object value)
            throws CodingException
    {
        DistributionPoint dp = null;
        for (int ii = 0; ii < value.countComponents(); ii++)
        {
            dp = new DistributionPoint(value.getComponentAt(ii));
            this.distributionPoints.addElement(dp);
        }
    }

    /**
     * Retrieve the ObjectID associated with the
     * <B>CRLDistributionPoints</B> Extension.
     * @return The ObjectID associated with the
     * <BCRLDistributionPoints</B> Extension.
     */
    public ObjectID getObjectID()
    {
        return ObjectID.crlDistributionPoints;
    }

    /**
     * Retrieve the ASN1Object representing the
     * <B>CRLDistributionPoints</B> Extension.  This method is used to
     * encode the string into a binary form.
     * @return The ASN1Object representing the
     * <B>CRLDistributionPoints</B> Extension.
     */
    public ASN1Object toASN1Object()
            throws CodingException
    {
        return new SEQUENCE(this.distributionPoints);
    }

    /**
     * Adds a DistributionPoint to the collection.
     * @param dp The DistributionPoint to add.
     */
    public void addDistributionPoint(DistributionPoint dp)
    {
        this.distributionPoints.addElement(dp);
    }

    /**
     * Removes all distribution points from the collection.
     */
    public void removeAllDistributionPoints()
    {
        this.distributionPoints.removeAllElements();
    }

    /**
     * Returns an Enumeration of the DistributionPoint argument
     * specified.
     * @return Returns an Enumeration of the DistributinPoint argument
     *  specified.
     */
    public Enumeration getDistributionPoints()
    {
        return this.distributionPoints.elements();
    }

    /**
     * Returns a string representation for this object.
     * @return A string representative of this object.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        DistributionPoint dp;
        for (int ii = 0; ii < this.distributionPoints.size(); ii++)
        {
            dp = (DistributionPoint) this.distributionPoints.elementAt(ii);
            sb.append(dp.toString());
        }
        return sb.toString();
    }

    public URL getFirstDistributionPointUrl()
    {
        URL url = null;
        Enumeration dps = getDistributionPoints();
        while (dps.hasMoreElements() && (url == null))
        {
            DistributionPoint dp = (DistributionPoint) dps.nextElement();
            url = dp.getFirstUrl();
        }
        return url;
    }

}
