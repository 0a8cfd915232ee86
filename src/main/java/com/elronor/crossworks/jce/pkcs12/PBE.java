package com.elronor.crossworks.jce.pkcs12;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * PKCS#12 key derivation (RFC 7292, appendix B.2).
 */
public class PBE {
	private static final int MAC_KEY_ID = 3;

	/**
	 * Derives the integrity (MAC) key.
	 * @param password the password already formatted as PKCS#12 wants it (BMPString with two trailing zero bytes)
	 * @param digest the name of the hash function
	 * @param keyBits the key length in bits
	 */
	public static byte[] generateMacKey(byte[] password, String digest, byte[] salt, int iterations, int keyBits)
			throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance(digest);
		int u = md.getDigestLength();
		int v = u > 32 ? 128 : 64;
		int n = (keyBits + 7) / 8;
		byte[] d = new byte[v];
		java.util.Arrays.fill(d, (byte) MAC_KEY_ID);
		byte[] s = fill(salt, v);
		byte[] p = fill(password, v);
		byte[] i = new byte[s.length + p.length];
		System.arraycopy(s, 0, i, 0, s.length);
		System.arraycopy(p, 0, i, s.length, p.length);
		byte[] result = new byte[n];
		BigInteger mod = BigInteger.ONE.shiftLeft(v * 8);
		for (int off = 0; off < n; off += u) {
			md.update(d);
			byte[] a = md.digest(i);
			for (int r = 1; r < iterations; r++) a = md.digest(a);
			System.arraycopy(a, 0, result, off, Math.min(u, n - off));
			BigInteger b = new BigInteger(1, fill(a, v)).add(BigInteger.ONE);
			for (int j = 0; j < i.length; j += v) {
				byte[] block = new byte[v];
				System.arraycopy(i, j, block, 0, v);
				byte[] sum = new BigInteger(1, block).add(b).mod(mod).toByteArray();
				java.util.Arrays.fill(i, j, j + v, (byte) 0);
				int len = Math.min(sum.length, v);
				System.arraycopy(sum, sum.length - len, i, j + v - len, len);
			}
		}
		return result;
	}

	/** Repeats data to a multiple of v bytes (empty stays empty). */
	private static byte[] fill(byte[] data, int v) {
		if (data == null || data.length == 0) return new byte[0];
		byte[] out = new byte[v * ((data.length + v - 1) / v)];
		for (int k = 0; k < out.length; k++) out[k] = data[k % data.length];
		return out;
	}
}
