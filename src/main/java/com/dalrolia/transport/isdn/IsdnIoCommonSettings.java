/*
 * Declares the ISDN links and the per-layer settings that ISDN servers and clients share, along
 * with the ranges and sizes each setting may take. Channel bounds come as lowest/highest pairs for
 * incoming, outgoing and two-way calls, and the windows and packet size are set per protocol
 * layer.
 */
package com.dalrolia.transport.isdn;

import com.elronor.util.IntegerValidationRange;

import java.util.List;

/**
 * Settings shared by the ISDN (X.31) servers and clients.
 */
public interface IsdnIoCommonSettings
{
    /** X.25 logical channel numbers; -1 = not used. */
    IntegerValidationRange CHANNEL_RANGE = new IntegerValidationRange(-1, 4095);

    /** Layer 2 (LAPD/LAPB, modulo 128) window; 0 = default. */
    IntegerValidationRange LAYER2_WINDOW_SIZE_RANGE = new IntegerValidationRange(0, 127);

    /** Layer 3 (X.25 packet level, modulo 8) window; 0 = default. */
    IntegerValidationRange LAYER3_WINDOW_SIZE_RANGE = new IntegerValidationRange(0, 7);

    /** Layer 3 packet sizes, sorted; 0 = default. */
    int[] SUPPORTED_LAYER3_PACKET_SIZES = { 0, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096 };

    /**
     * The ISDN links these settings apply to.
     */
    List<IsdnLink> getIsdnLinks();

    void addIsdnLink(IsdnLink isdnLink);

    int getMaximumDataSize();

    void setMaximumDataSize(int maximumDataSize);

    boolean isBandwidthLimitedTo56k();

    void setBandwidthLimitedTo56k(boolean bandwidthLimitedTo56k);

    /**
     * Each bound lies within CHANNEL_RANGE, from -1 to 4095, with a lowest value and a highest
     * value forming one channel group.
     */
    int getLowestIncomingChannel();

    void setLowestIncomingChannel(int channel);

    int getHighestIncomingChannel();

    void setHighestIncomingChannel(int channel);

    int getLowestOutgoingChannel();

    void setLowestOutgoingChannel(int channel);

    int getHighestOutgoingChannel();

    void setHighestOutgoingChannel(int channel);

    int getLowestTwoWayChannel();

    void setLowestTwoWayChannel(int channel);

    int getHighestTwoWayChannel();

    void setHighestTwoWayChannel(int channel);

    /**
     * Must fall within LAYER2_WINDOW_SIZE_RANGE, from 0 to 127.
     */
    int getLayer2WindowSize();

    void setLayer2WindowSize(int size);

    /**
     * Must fall within LAYER3_WINDOW_SIZE_RANGE, from 0 to 7, a far smaller window than at layer
     * 2.
     */
    int getLayer3WindowSize();

    void setLayer3WindowSize(int size);

    /**
     * One of SUPPORTED_LAYER3_PACKET_SIZES, for example 128; a value such as 100 is not in that
     * list.
     */
    int getLayer3PacketSize();

    void setLayer3PacketSize(int size);
}
