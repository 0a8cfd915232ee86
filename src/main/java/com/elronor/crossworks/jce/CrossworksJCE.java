package com.elronor.crossworks.jce;

import com.elronor.crossworks.Crossworks;

import org.bouncycastle.crypto.engines.CAST5Engine;
import org.bouncycastle.crypto.macs.CBCBlockCipherMac;
import org.bouncycastle.jcajce.provider.symmetric.util.BaseMac;

import java.security.Provider;

/**
 * The JCE provider for the ciphers the JDK lacks: CAST5 (CBC) and the CAST5 MAC, on Bouncy Castle's engines.
 * RC2, RC4 and the PKCS#12 PBE ciphers come from the JDK's own SunJCE.
 */
public class CrossworksJCE extends Provider {
	public CrossworksJCE() {
		super(Crossworks.PROVIDER_NAME_CROSSWORKS_JCE, "1.0", Crossworks.PROVIDER_NAME_CROSSWORKS_JCE);
		put("Cipher.CAST5", "org.bouncycastle.jcajce.provider.symmetric.CAST5$ECB");
		put("Cipher.CAST5/CBC", "org.bouncycastle.jcajce.provider.symmetric.CAST5$CBC");
		put("KeyGenerator.CAST5", "org.bouncycastle.jcajce.provider.symmetric.CAST5$KeyGen");
		put("AlgorithmParameters.CAST5", "org.bouncycastle.jcajce.provider.symmetric.CAST5$AlgParams");
		put("Mac.CAST5MAC", Cast5Mac.class.getName());
	}

	/** CBC MAC over CAST5. */
	public static final class Cast5Mac extends BaseMac {
		public Cast5Mac() {
			super(new CBCBlockCipherMac(new CAST5Engine()));
		}
	}
}
