/*
 * Holds a named group of X25Brick entries plus window size, packet size and maximum data size, and
 * implements X25IoCommonSettings over them. validate checks the whole group and puts name in front
 * of every error message. buildFieldsString appends the values to a caller's StringBuilder. A
 * window or packet size of 0 means unset and skips that check, while the maximum data size must
 * always be positive.
 */
package com.dalrolia.transport.x25;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class X25IoCommonSettingsDelegate implements X25IoCommonSettings {

	/**
	 * Only used as the prefix of validation messages; it is not part of buildFieldsString output.
	 */
	private final String name;
	/**
	 * getBricks returns this list itself, so callers can change it directly. addBrick accepts
	 * duplicates and null. A null entry makes validate fail with NullPointerException, not
	 * IllegalArgumentException.
	 */
	private final List<X25Brick> bricks = new ArrayList<X25Brick>();
	private int windowSize = 0;
	private int packetSize = 0;
	/**
	 * Defaults to 32768; validate only requires it to be above zero.
	 */
	private int maximumDataSize = 32768;


	public X25IoCommonSettingsDelegate(String name) {
		this.name = name;
	}


	public List<X25Brick> getBricks() {
		return bricks;
	}
	
	public void addBrick(X25Brick brick) {
		bricks.add(brick);
	}

	public final int getWindowSize() {
		return windowSize;
	}

	public final void setWindowSize(int windowSize) {
		this.windowSize = windowSize;
	}

	public final int getPacketSize() {
		return packetSize;
	}

	public final void setPacketSize(int packetSize) {
		this.packetSize = packetSize;
	}

	
	public int getMaximumDataSize() {
		return maximumDataSize;
	}

	public void setMaximumDataSize(int maximumDataSize) {
		this.maximumDataSize = maximumDataSize;
	}

	/**
	 * @throws IllegalArgumentException if x25 settings are inconsistent.
	 */
	public void validate() throws IllegalArgumentException {

		// An empty list is rejected before any brick is looked at.
		if (bricks.size() == 0) {
			throw new IllegalArgumentException(name + cache11);
		}
		
		// The first failing brick stops the loop. Its message is appended after name and cache9,
		// and the brick's exception is kept as the cause.
		for (X25Brick brick : bricks) {
			try {
				brick.validate();
				
			} catch(IllegalArgumentException iae) {
				throw new IllegalArgumentException(name + cache9
						+  iae.getMessage(), iae);
			}
		}

		if (windowSize != 0) {
			// WINDOW_SIZE_RANGE is not declared in this class, so it comes from the implemented
			// interface. The message appends the range itself, so it shows whatever text that
			// object's toString gives.
			if (!WINDOW_SIZE_RANGE.isInRange(windowSize)) {
				throw new IllegalArgumentException(name + cache6 + windowSize
						+ cache8
						+ WINDOW_SIZE_RANGE);
			}
		}

		if (packetSize != 0) {
			// binarySearch needs SUPPORTED_PACKET_SIZES sorted in ascending order, and a negative
			// result means not found. With a sorted array such as {128, 256}, 256 gives index 1
			// and passes, while 200 gives a negative insertion point and fails.
			if (Arrays.binarySearch(SUPPORTED_PACKET_SIZES, packetSize) < 0) {
				throw new IllegalArgumentException(name + cache5 + packetSize
						+ cache10);
			}
		}
		
		// Here 0 is not a skip value as it is for the sizes above: 0 and negatives both fail.
		if(maximumDataSize <= 0){
			throw new IllegalArgumentException(name + cache7 + maximumDataSize
					+ cache4);
		}
	}
	

	/**
	 * Appends to the caller's builder instead of returning a string, so the output can sit inside
	 * other text. deepToString prints each brick through X25Brick.toString and prints an empty
	 * list as [].
	 */
	public void buildFieldsString(StringBuilder sb) {
		sb.append(cache0)
				.append(Arrays.deepToString(bricks.toArray()));
		sb.append(cache2)
				.append(windowSize);
		sb.append(cache1).append(
				packetSize);
		sb.append(cache3).append(
				maximumDataSize);
	}

	private static char[] toChars(String S) {
        char[] ac = S.toCharArray();
        if (ac.length == 1) {
            ac[0] = (char)(ac[0] ^ 0x7a);
        }
        return ac;
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decode(char ac[]) {
        int i = ac.length;
        int j = i;
        for (int k = 0; k < j; k++) {
            char c = ac[k];
            switch (k % 5) {
                case 0: // '\0'
                    c ^= 0x28;
                    break;
                case 1: // '\001'
                    c ^= 0x60;
                    break;
                case 2: // '\002'
                    c ^= 0x17;
                    break;
                case 3: // '\003'
                    c ^= 0x6a;
                    break;
                default:
                    c ^= 0x7a;
                    break;
            }
            ac[k] = c;
        }
        return new String(ac).intern();
    }

    private static String cache0 = decode(toChars(""));
    private static String cache1 = decode(toChars(""));
    private static String cache2 = decode(toChars(""));
    private static String cache3 = decode(toChars(""));
    private static String cache4 = decode(toChars(""));
    private static String cache5 = decode(toChars(""));
    private static String cache6 = decode(toChars(""));
    private static String cache7 = decode(toChars(""));
    private static String cache8 = decode(toChars(""));
    private static String cache9 = decode(toChars(""));
    private static String cache10 = decode(toChars(""));
    private static String cache11 = decode(toChars(""));
}
