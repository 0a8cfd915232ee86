package com.elronor.clustercontroller;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Provides common functionality for configuration fields that contain a set of ciphers.
 */
public abstract class CipherSetConfigurator<C> {

	/**
	 * Returns ciphers names for the set of ciphers on the configuration field.
	 */
	public Set<String> getCipherNames() {
		
		final Set<String> cipherNames = new HashSet<String>();
		
		for (C cipher : getCipherSet()) {
			cipherNames.add(nameOfCipher(cipher));
		}
		
		return cipherNames;
	}
	
	/**
	 * Sets the cipher names for the set of ciphers on the configuration field.
	 * Names without a matching cipher are skipped.
	 * @param cipherNames The ciphers by name.
	 */
	public void setCipherNames(final Set<String> cipherNames) {
		final Set<C> ciphers = new HashSet<C>(cipherNames.size());

		for (Iterator<String> iter = cipherNames.iterator(); iter.hasNext();) {
			String name = iter.next();
			if (cipherForName(name) != null) {
				ciphers.add(cipherForName(name));
			}
		}

		setCipherSet(ciphers);
	}
	
	/**
	 * Returns the actual set of ciphers on the configuration field.
	 */
	protected abstract Set<C> getCipherSet();
	
	/**
	 * Sets the actual set of ciphers on the configuration field.
	 */
	protected abstract void setCipherSet(Set<C> cipherSet);

	/**
	 * Returns <code>true</code> if the cipher set is used.
	 */
	public abstract boolean isCipherSetUsed();
	
	/**
	 * Sets whether or not the cipher set is used.
	 * @param cipherSetUsed If the set is used or not.
	 */
	public abstract void cipherSetIsUsed(boolean cipherSetUsed);
	
	/**
	 * Returns a cipher by its name, or <code>null</code>.
	 */
	protected abstract C cipherForName(String name);
	
	/**
	 * Returns the cipher name.
	 */
	protected abstract String nameOfCipher(C cipher);
}
