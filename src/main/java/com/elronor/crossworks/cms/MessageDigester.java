package com.elronor.crossworks.cms;

import com.elronor.crossworks.AlgorithmIdentifier;

/**
 * Gives the digest of the signed content for a digest algorithm.
 */
public interface MessageDigester {
	byte[] getDigest(AlgorithmIdentifier digestAlgorithm);
}
