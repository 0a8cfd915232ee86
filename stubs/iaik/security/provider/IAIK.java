// Stand-in for the IAIK-JCE provider class (iaik.security.provider.IAIK), which no public registry serves.
// Only what the callers use: a java.security.Provider that can be constructed and installed. It registers no
// algorithms; the algorithm names the callers would ask it for are blank in this source.
package iaik.security.provider;

import java.security.Provider;

public class IAIK extends Provider {
	public IAIK() {
		super("IAIK", "1.0", "stand-in for the IAIK-JCE provider");
	}
}
