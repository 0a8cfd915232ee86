/*
 * Abstract base that keeps one EnvelopedData for subclasses to check and report as a version
 * number.
 */
package com.elronor.crossworks.cms;

abstract class EnvelopedDataVersion {
	protected EnvelopedData envelopedData;

	protected EnvelopedDataVersion(EnvelopedData ed) {
		envelopedData = ed;
	}

	protected abstract void check();

	protected abstract int toNumber();

	protected boolean isVersionZero() {
		return false;
	}
}
