package com.elronor.crossworks.x509.extensions;

import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.x509.GeneralName;
import com.elronor.crossworks.x509.GeneralNames;

public class SubjectAltName
	extends AltName
{
	public SubjectAltName ()
	{
		super();
	}

	public SubjectAltName (GeneralName name)
	{
		super (name);
	}

	public SubjectAltName (GeneralNames names)
	{
		super (names);
	}

	public ObjectID getObjectID ()
	{
		return ObjectID.subjectAltName;
	}
}
