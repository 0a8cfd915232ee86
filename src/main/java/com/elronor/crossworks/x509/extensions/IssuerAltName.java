/*
 * Marks alternative names as issuer names: both constructors pass straight to the superclass, and
 * only the object ID is supplied here.
 */
package com.elronor.crossworks.x509.extensions;

import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.x509.GeneralNames;

public class IssuerAltName
	extends AltName
{
	public IssuerAltName ()
	{
		super();
	}
	
	public IssuerAltName (GeneralNames names)
	{
		super (names);
	}
	
	public ObjectID getObjectID ()
	{
		return ObjectID.issuerAltName;
	}
}
