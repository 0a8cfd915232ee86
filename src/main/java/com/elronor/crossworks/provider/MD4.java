/*
 * Computes 16-byte MD4 digests as a java.security.MessageDigest. Input bytes collect in a 64-byte
 * buffer, and each full block goes to processBlock, which mixes it into the four-word state
 * through three rounds of ff, gg and hh. Whole blocks in a bulk update are processed straight from
 * the caller's array. engineDigest feeds padding and the bit length through the same update path,
 * reads the state out low byte first, then resets, so one instance can hash the next message.
 */
package com.elronor.crossworks.provider;

import java.security.MessageDigest;

public class MD4 extends MessageDigest implements Cloneable {
    /**
     * Four chaining words, set by engineReset and added to after each block.
     */
    private int[] state;
    /**
     * Bytes taken since the last reset; byteCount % 64 is how full buffer is, and byteCount*8
     * becomes the length field of the padding.
     */
    private long byteCount;
    private static final int BLOCK_SIZE = 64;
    private byte[] buffer;
    /**
     * Scratch words for one block; processBlock writes all 16 before reading any, so nothing
     * carries between blocks.
     */
    private int[] blockWords;

    /**
     * Computed once at class load by decodeLiteral and passed to the MessageDigest constructor as
     * the algorithm name.
     */
    private static String algorithmName = decodeLiteral (toKeyChars (""));

    public MD4() {
        super(algorithmName);
        state = new int[4];
        buffer = new byte[BLOCK_SIZE];
        blockWords = new int[16];
        engineReset();
    }

    private MD4(MD4 that) {
        // Allocates fresh arrays and resets, so the copy shares no array with the original;
        // blockWords is not copied because it holds nothing between blocks.
        this(); // init buffers
        this.state = that.state.clone();
        this.buffer = that.buffer.clone();
        this.byteCount = that.byteCount;
    }

    @Override
    public Object clone() {
        return new MD4(this);
    }

    @Override
    public void engineReset() {
        state[0] = 0x67452301;
        state[1] = 0xefcdab89;
        state[2] = 0x98badcfe;
        state[3] = 0x10325476;

        byteCount = 0;

        for (int i = 0; i < 64; ++i) {
            buffer[i] = 0x00;
        }
    }

    @Override
    public void engineUpdate(byte input) {
        // The position is taken before the count is raised; when it is 63, the byte just stored
        // completes the block.
        int index = (int) (byteCount % 64);
        byteCount++;
        buffer[index] = input;

        // Process buffer
        if (index == 63) {
            processBlock(buffer, 0);
        }

    }

    @Override
    public void engineUpdate(byte[] input, int offset, int length) {
        // The sum is done in long so that a large offset plus length cannot wrap to a negative int
        // and pass the check.
        if (offset < 0 || length < 0 || (long)offset + (long)length > input.length) {
            throw new ArrayIndexOutOfBoundsException();
        }

        int index = (int) (byteCount % 64);
        byteCount += length;

        // partLen is how many bytes complete the buffered block. Example: index 60 and length 10
        // give partLen 4; those 4 bytes fill the buffer, which is processed, the loop test 4+63 <
        // 10 fails, and the last 6 bytes go to buffer at index 0.
        int partLen = 64 - index;

        int i = 0;
        // Process input
        if (length >= partLen) {
            System.arraycopy(input, offset, buffer, index, partLen);
            processBlock(buffer, 0);

            // Each further whole 64-byte block is processed directly from input; i ends at the
            // first byte not yet consumed.
            for (i = partLen; i + 64 - 1 < length;
                    i+= 64) {
                processBlock(input, offset + i);
            }

            index = 0;

        }

        // Buffer remaining input
        if (i<length) { 
            System.arraycopy(input, offset + i, buffer, index, length - i);
        }

    }

    @Override
    public byte[] engineDigest() {

        int index = (int)(byteCount % 64);
        // The padding leaves 56 bytes used in the last block and 8 free for the length. Example:
        // index 10 gives padLen 46, and 46+8 bytes bring the total to 64; index 60 gives padLen
        // 60, and 68 bytes finish the current block and fill one more.
        int padLen = (index < 56) ? (56 - index) : (120 - index);
        byte[] padding = new byte[padLen + 8];
        
        // Append digest padding
        padding[0] = (byte)0x80;
        for (int i = 0; i < 8; ++i) {
            // The bit count is stored low byte first; byteCount still holds the message length
            // here because the padding is built before it is fed in.
            padding[padLen + i] = (byte)(byteCount * 8 >>> (8 * i));
        }
        
        // Process padded input
        engineUpdate(padding, 0, padding.length);

        // Extract digest from state
        byte[] digest = new byte[16];
        for (int j = 0; j < 4; j++) {
            for (int k = 0; k < 4; k++) {
                // Each state word is written low byte first.
                digest[j * 4 + k] = (byte)(state[j] >>> (8 * k));
            }
        }

        // Restores the initial state so the next message starts fresh, as MessageDigest expects
        // after a digest.
        engineReset();
        return digest;
    }

    private void processBlock(byte[] input, int offset) {
        // Decode block into little-endian words
        for (int i = 0; i < 16; ++i) {
            // offset advances by 4 for each word, least significant byte first.
            blockWords[i] = (input[offset++] & 0xff) |
                (input[offset++] & 0xff) << 8 |
                (input[offset++] & 0xff) << 16 |
                (input[offset++] & 0xff) << 24;
        }

        // Digest process

        int a = state[0];
        int b = state[1];
        int c = state[2];
        int d = state[3];

        // Round 1

        a = ff(a,b,c,d, blockWords[0], 3);
        d = ff(d,a,b,c, blockWords[1], 7);
        c = ff(c,d,a,b, blockWords[2], 11);
        b = ff(b,c,d,a, blockWords[3], 19);
        a = ff(a,b,c,d, blockWords[4], 3);
        d = ff(d,a,b,c, blockWords[5], 7);
        c = ff(c,d,a,b, blockWords[6], 11);
        b = ff(b,c,d,a, blockWords[7], 19);
        a = ff(a,b,c,d, blockWords[8], 3);
        d = ff(d,a,b,c, blockWords[9], 7);
        c = ff(c,d,a,b, blockWords[10], 11);
        b = ff(b,c,d,a, blockWords[11], 19);
        a = ff(a,b,c,d, blockWords[12], 3);
        d = ff(d,a,b,c, blockWords[13], 7);
        c = ff(c,d,a,b, blockWords[14], 11);
        b = ff(b,c,d,a, blockWords[15], 19);

        // Round 2

        a = gg(a,b,c,d, blockWords[0], 3);
        d = gg(d,a,b,c, blockWords[4], 5);
        c = gg(c,d,a,b, blockWords[8], 9);
        b = gg(b,c,d,a, blockWords[12], 13);
        a = gg(a,b,c,d, blockWords[1], 3);
        d = gg(d,a,b,c, blockWords[5], 5);
        c = gg(c,d,a,b, blockWords[9], 9);
        b = gg(b,c,d,a, blockWords[13], 13);
        a = gg(a,b,c,d, blockWords[2], 3);
        d = gg(d,a,b,c, blockWords[6], 5);
        c = gg(c,d,a,b, blockWords[10], 9);
        b = gg(b,c,d,a, blockWords[14], 13);
        a = gg(a,b,c,d, blockWords[3], 3);
        d = gg(d,a,b,c, blockWords[7], 5);
        c = gg(c,d,a,b, blockWords[11], 9);
        b = gg(b,c,d,a, blockWords[15], 13);

        // Round 3

        a = hh(a,b,c,d, blockWords[0], 3);
        d = hh(d,a,b,c, blockWords[8], 9);
        c = hh(c,d,a,b, blockWords[4], 11);
        b = hh(b,c,d,a, blockWords[12], 15);
        a = hh(a,b,c,d, blockWords[2], 3);
        d = hh(d,a,b,c, blockWords[10], 9);
        c = hh(c,d,a,b, blockWords[6], 11);
        b = hh(b,c,d,a, blockWords[14], 15);
        a = hh(a,b,c,d, blockWords[1], 3);
        d = hh(d,a,b,c, blockWords[9], 9);
        c = hh(c,d,a,b, blockWords[5], 11);
        b = hh(b,c,d,a, blockWords[13], 15);
        a = hh(a,b,c,d, blockWords[3], 3);
        d = hh(d,a,b,c, blockWords[11], 9);
        c = hh(c,d,a,b, blockWords[7], 11);
        b = hh(b,c,d,a, blockWords[15], 15);

        // Adds the round results to the previous chaining value; the additions wrap modulo 2^32.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
    }

    private int ff(int a, int b, int c, int d, int mx, int s) {
        // Takes bits of c where b is set and bits of d where b is clear, then rotates the sum left
        // by s.
        int n = a + (b & c | ~b & d) + mx;
        return (n << s) | (n >>> (32 - s));
    }

    private int gg(int a, int b, int c, int d, int mx, int s) {
        // Takes the bitwise majority of b, c and d and adds a round constant; the rotation is the
        // same as in ff.
        int n = a + (b & (c | d) | c & d) + mx + 0x5a827999;
        return (n << s) | (n >>> (32 - s));
    }

    private int hh(int a, int b, int c, int d, int mx, int s) {
        // Takes the parity of b, c and d and adds a different constant.
        int n = a + (b ^ c ^ d) + mx + 0x6ed9eba1;
        return (n << s) | (n >>> (32 - s));
    }

    /**
     * For a one-character string, XORs that character with a fixed value; strings of any other
     * length pass to decodeLiteral unchanged.
     */
    private static char[] toKeyChars (String s) {
        char[] c = s.toCharArray ();
        if (c.length == 1) {
            c[0] ^= 0x16;
        }
        return c;
    }

    /**
     * XORs each character in place with one of five values chosen by i % 5, then interns the
     * result.
     */
    private static String decodeLiteral (char c[]) {
        for (int i = 0, l = c.length; i < l; ++i) {
            c[i] ^= ((i % 5) == 0) ? 118 :
                    ((i % 5) == 1) ? 65  :
                    ((i % 5) == 2) ? 13  :
                    ((i % 5) == 3) ? 122 : 22;
        }
        return new String (c).intern ();
    }
}
