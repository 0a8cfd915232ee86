package com.dalrolia.transport.x25;

import com.elronor.util.IntegerValidationRange;

import java.util.List;

/**
 * Settings shared by the X.25 servers and clients.
 */
public interface X25IoCommonSettings {
	/** X.25 packet level window (modulo 8). */
	IntegerValidationRange WINDOW_SIZE_RANGE = new IntegerValidationRange(1, 7);

	/** X.25 packet sizes, sorted. */
	int[] SUPPORTED_PACKET_SIZES = { 16, 32, 64, 128, 256, 512, 1024, 2048, 4096 };

	List<X25Brick> getBricks();

	void addBrick(X25Brick brick);

	int getWindowSize();

	void setWindowSize(int windowSize);

	int getPacketSize();

	void setPacketSize(int packetSize);

	int getMaximumDataSize();

	void setMaximumDataSize(int maximumDataSize);
}
