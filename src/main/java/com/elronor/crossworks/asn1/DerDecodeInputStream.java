package com.elronor.crossworks.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * A pushback stream for DER decoding that counts the bytes consumed.
 */
public class DerDecodeInputStream extends PushbackInputStream {
	private int pos;

	public DerDecodeInputStream(InputStream in) {
		super(in);
	}

	public DerDecodeInputStream(InputStream in, int size) {
		super(in, size);
	}

	/** Number of bytes consumed so far (less those pushed back). */
	public int getPos() {
		return pos;
	}

	public int read() throws IOException {
		int b = super.read();
		if (b >= 0) pos++;
		return b;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		int n = super.read(b, off, len);
		if (n > 0) pos += n;
		return n;
	}

	public long skip(long n) throws IOException {
		long s = super.skip(n);
		pos += s;
		return s;
	}

	public void unread(int b) throws IOException {
		super.unread(b);
		pos--;
	}

	public void unread(byte[] b, int off, int len) throws IOException {
		super.unread(b, off, len);
		pos -= len;
	}
}
