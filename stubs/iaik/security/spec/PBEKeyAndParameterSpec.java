// Stand-in for IAIK-JCE's iaik.security.spec.PBEKeyAndParameterSpec, which no public registry serves:
// the password, salt, iteration count and derived key length handed to a PBKDF2 key generator.
package iaik.security.spec;

import java.security.spec.AlgorithmParameterSpec;

public class PBEKeyAndParameterSpec implements AlgorithmParameterSpec {
	private final byte[] password;
	private final byte[] salt;
	private final int iterationCount;
	private final int derivedKeyLength;

	public PBEKeyAndParameterSpec(byte[] password, byte[] salt, int iterationCount, int derivedKeyLength) {
		this.password = password;
		this.salt = salt;
		this.iterationCount = iterationCount;
		this.derivedKeyLength = derivedKeyLength;
	}

}
