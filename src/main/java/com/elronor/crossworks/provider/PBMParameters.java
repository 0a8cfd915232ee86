/*
 * Serves as the AlgorithmParameters engine for password-based MAC parameters, converting between a
 * PBMParameterSpec, its DER encoding and a text form. One of the engineInit overloads must run
 * before encoding, getting a spec or printing, because those read the four fields directly. The
 * encoding is a SEQUENCE of salt, one-way function identifier, iteration count and MAC identifier.
 * engineInit(byte[]) reads them back from the same positions 0 to 3.
 */
package com.elronor.crossworks.provider;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.asn1.ASN1;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.DerCoder;
import com.elronor.crossworks.asn1.INTEGER;
import com.elronor.crossworks.asn1.OCTET_STRING;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.util.Util;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * Password based AlgorithmParameters
 */
public class PBMParameters extends AlgorithmParametersSpi {
	private AlgorithmIdentifier owf;
	private byte[] salt;
	private int iterationCount;
	private AlgorithmIdentifier mac;

    private static String[] labels = {
            decodeLiteral (toKeyChars ("")),
            decodeLiteral (toKeyChars ("")),
            decodeLiteral (toKeyChars ("")),
            decodeLiteral (toKeyChars ("")),
            decodeLiteral (toKeyChars ("")),
            decodeLiteral (toKeyChars ("")),
            decodeLiteral (toKeyChars ("")),
            decodeLiteral (toKeyChars ("")),
            decodeLiteral (toKeyChars ("")),
            decodeLiteral (toKeyChars ("")),
    };

    @Override
    protected byte[] engineGetEncoded() throws IOException {
		// A CodingException is rethrown as an IOException carrying its message, since this method
		// declares only IOException.
		try {
			SEQUENCE seq = new SEQUENCE();
			seq.addComponent(new OCTET_STRING(salt));
			seq.addComponent(owf.toASN1Object());
			seq.addComponent(new INTEGER(iterationCount));
			seq.addComponent(mac.toASN1Object());
            return DerCoder.encode(seq);
		} catch (CodingException e) {
			throw new IOException(e.getMessage());
		}
	}

	@Override
	protected byte[] engineGetEncoded(String format) throws IOException {
		// The format name is ignored; DER is the only encoding produced.
		return engineGetEncoded();
	}

	@Override
	protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec)
			throws InvalidParameterSpecException {
		// Builds a new spec from the current fields; if a field is null, the spec's getters would
		// supply a default for it.
		PBMParameterSpec spec = new PBMParameterSpec(salt, owf,
				iterationCount, mac);
		// Succeeds only when paramSpec is PBMParameterSpec or a subclass of it.
		if (spec.getClass().isAssignableFrom(paramSpec)) {
			return spec;
		}
		throw new InvalidParameterSpecException(labels[0]+paramSpec.getName());
	}

	@Override
	protected void engineInit (AlgorithmParameterSpec paramSpec)
			throws InvalidParameterSpecException
    {
		if (paramSpec instanceof PBMParameterSpec) {
			PBMParameterSpec spec = ( PBMParameterSpec ) paramSpec;
    		// The getters supply defaults, so after this salt, owf and mac are non-null even when
    		// the spec was built with nulls.
    		salt = spec.getSalt();
    		owf = spec.getOwf();
    		iterationCount = spec.getIterationCount();
            mac = spec.getMac();
		} else {
			// A spec with the same class name but loaded by another class loader fails the
			// instanceof test, so the message shows both loaders.
			throw new InvalidParameterSpecException(labels[1]
                    + PBMParameterSpec.class.getClassLoader() + labels[2]
                    + paramSpec.getClass() + labels[3]
                    + paramSpec.getClass().getClassLoader());
		}
	}

	@Override
	protected void engineInit(byte[] params) throws IOException {
		try {
			ASN1 root = new ASN1(params);
			salt = (byte[]) root.getComponentAt(0).getValue();
			owf = new AlgorithmIdentifier(root.getComponentAt(1));
			// The INTEGER value arrives as a BigInteger; intValue keeps only its low 32 bits.
			iterationCount = (( BigInteger ) root.getComponentAt(2).getValue()).intValue();
			mac = new AlgorithmIdentifier(root.getComponentAt(3));
		} catch (CodingException e) {
			throw new IOException(labels[4]+e.toString());
		}
	}

	@Override
	protected void engineInit(byte[] params, String format)
			throws IOException {
		// The format is ignored; the input is always parsed as DER.
		engineInit(params);
	}

	@Override
	protected String engineToString() {
		StringBuffer buf = new StringBuffer();
		buf.append(labels[6]);
		// Prints the salt length, then the salt bytes through Util.toString from offset 0 with
		// length 8.
		buf.append(salt.length);
		buf.append(labels[9]);
		buf.append(Util.toString(salt, 0, 8));
		buf.append(labels[8]);
		buf.append(owf.toString());
		buf.append(labels[7]);
		buf.append(iterationCount);
		buf.append(labels[5]);
		buf.append(mac.toString());
		return buf.toString();
	}

    private static char[] toKeyChars (String s) {
        char[] c = s.toCharArray ();
        if (c.length == 1) {
            c[0] ^= 0x65;
        }
        return c;
    }

    private static String decodeLiteral (char c[]) {
        for (int i = 0, l = c.length; i < l; i++) {
            c[i] ^= ((i % 5) == 0) ? 61 :
                    ((i % 5) == 1) ? 29 :
                    ((i % 5) == 2) ? 30 :
                    ((i % 5) == 3) ? 54 : 101;
        }
        return new String (c).intern ();
    }
}
