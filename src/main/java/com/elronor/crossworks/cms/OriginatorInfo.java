package com.elronor.crossworks.cms;

import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.x509.CertificateRevocationLists;

/**
 * OriginatorInfo wraps CMS's OriginatorInfo type, which is used to allow the sending
 * party to attach its certificates or certificate revocation lists to an enveloped data type.
 * 
 *
 */
public class OriginatorInfo implements ASN1Type
{

	protected CertificateSet certs = null;
	protected CertificateRevocationLists crls = null;

/**
 * Instantiates an instance of OriginatorInfo.
 *
 */
public OriginatorInfo()
{
}
/**
 * Instantiates an instance of OriginatorInfo.
 *
 * @param certs <code>CertificateSet</code> for the originator.
 */
public OriginatorInfo(CertificateSet certs)
{
	this(certs, null);
}
/**
 * Instantiates an instance of OriginatorInfo.
 *
 * @param certs <code>CertificateSet</code> for the originator.
 * @param crl <code>CertificateRevocationLists</code> for the originator.
 */
public OriginatorInfo(CertificateSet certs, CertificateRevocationLists crl)
{
	this();
	this.certs = certs;
	this.crls = crl;
}
/**
 * {@inheritDoc}
 *
 */
public void decode(ASN1Object asn1) throws CodingException
{
	ASN1Object comp;
	int num, tag;
	
	certs = null;
	crls = null;
	num = asn1.countComponents();
	for (int i = 0; i < num; ++i)
	{
		comp = asn1.getComponentAt(i);

		tag = comp.getAsnType().getTag();

		switch (tag)
		{
			case 0:
				certs = new CertificateSet(comp);
				break;
				
			case 1:
				crls = new CertificateRevocationLists(comp);
				break;
		}
	}
}
/**
 * Not implemented; returns <code>null</code>.
 *
 */
public ASN1Object toASN1Object() throws CodingException
{
	return null;
}
}
