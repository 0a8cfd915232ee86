/*
 * Holds the configuration for outgoing X.25 client calls: logical name, remote NUA, reverse
 * charging, and hex-encoded call user data and protocol id. Brick list and packet, window and
 * maximum data sizes are forwarded to a shared delegate. Each hex string is decoded lazily into a
 * cached byte array that its setter clears, so the bytes always reflect the latest string.
 * validate checks the base and delegate settings, rewrites the NUA into X.121 form and rejects hex
 * that fails to decode or is too long. appendClassName and buildFieldsString supply the class name
 * and field text to the base class's string building.
 */
package com.dalrolia.transport.ioclients.x25client;

import com.dalrolia.transport.ioclients.IoClientSettings;
import com.dalrolia.transport.ioclients.IoClientSettingsException;
import com.dalrolia.transport.ioclients.isdnclient.IsdnIoClientSettings;
import com.dalrolia.transport.x25.X25Brick;
import com.dalrolia.transport.x25.X25IoCommonSettings;
import com.dalrolia.transport.x25.X25IoCommonSettingsDelegate;
import com.elronor.util.AddressUtil;
import com.elronor.util.codec.HexadecimalCodec;

import java.util.List;

public class X25IoClientSettings
extends IoClientSettings
implements X25IoCommonSettings {
    /**
     * Passed to the delegate and written by appendClassName.
     */
    private static final String className = decodeString(decodeChars(""));
    /**
     * One codec instance is shared by all settings objects.
     */
    private static final HexadecimalCodec hexCodec = new HexadecimalCodec();
    /**
     * Owns the brick list and size settings; the methods at the end of the class only forward to
     * it.
     */
    private final X25IoCommonSettingsDelegate commonDelegate = new X25IoCommonSettingsDelegate(className);
    private String logicalName;
    private String remoteNua;
    private boolean reverseCharging;
    private String callUserData;
    private byte[] callUserDataBytes;
    private String protocolId;
    private byte[] protocolIdBytes;
    private static String[] messages = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    public String getLogicalName() {
        return this.logicalName;
    }

    public void setLogicalName(String logicalName) {
        this.logicalName = logicalName;
    }

    public final String getRemoteNUA() {
        return this.remoteNua;
    }

    public final void setRemoteNUA(String remoteNua) {
        this.remoteNua = remoteNua;
    }

    public final boolean isReverseCharging() {
        return this.reverseCharging;
    }

    public final void setReverseCharging(boolean reverseCharging) {
        this.reverseCharging = reverseCharging;
    }

    public String getCallUserData() {
        return this.callUserData;
    }

    public byte[] getCallUserDataAsByteArray() throws IllegalArgumentException {
        // A null cache means not yet decoded; if decoding throws IllegalArgumentException the
        // cache stays null, so the next call tries again.
        if (this.callUserDataBytes == null) {
            this.callUserDataBytes = hexCodec.byteArrayFromHexString(this.callUserData);
        }
        return this.callUserDataBytes;
    }

    public void setCallUserData(String callUserData) {
        this.callUserData = callUserData;
        // Dropping the cached bytes forces the next getCallUserDataAsByteArray call to decode the
        // new string.
        this.callUserDataBytes = null;
    }

    public String getProtocolId() {
        return this.protocolId;
    }

    public byte[] getProtocolIdAsByteArray() throws IllegalArgumentException {
        if (this.protocolIdBytes == null) {
            this.protocolIdBytes = hexCodec.byteArrayFromHexString(this.protocolId);
        }
        return this.protocolIdBytes;
    }

    public void setProtocolId(String protocolId) {
        this.protocolId = protocolId;
        // Same invalidation as for call user data, so stale protocol-id bytes are never returned.
        this.protocolIdBytes = null;
    }

    @Override
    public void validate() throws IoClientSettingsException {
        // Base checks run first; an IllegalArgumentException from the delegate is rethrown as
        // IoClientSettingsException carrying only its message.
        super.validate();
        try {
            this.commonDelegate.validate();
        }
        catch (IllegalArgumentException e) {
            throw new IoClientSettingsException(e.getMessage());
        }
        try {
            // Replaces the stored NUA with its formatted form, so after validate getRemoteNUA
            // returns the X.121-formatted value.
            this.remoteNua = AddressUtil.formatX121Address(this.remoteNua);
        }
        catch (IllegalArgumentException e) {
            throw new IoClientSettingsException(messages[6], e);
        }
        try {
            // Absent call user data is allowed; otherwise the decoded length is limited by the
            // constant shared with the ISDN settings, and undecodable hex is reported through the
            // catch below with its cause.
            if (this.callUserData != null && this.getCallUserDataAsByteArray().length > IsdnIoClientSettings.X25_MAX_CALL_USER_DATA_LENGTH) {
                throw new IoClientSettingsException(messages[5] + this.callUserData);
            }
        }
        catch (IllegalArgumentException e) {
            throw new IoClientSettingsException(messages[8] + this.callUserData, e);
        }
        try {
            // Protocol id may decode to at most 4 bytes; for example, hex 01020304 gives 4 bytes
            // and passes, while 0102030405 gives 5 and is rejected.
            if (this.protocolId != null && this.getProtocolIdAsByteArray().length > 4) {
                throw new IoClientSettingsException(messages[7] + this.protocolId);
            }
        }
        catch (IllegalArgumentException e) {
            throw new IoClientSettingsException(messages[9] + this.protocolId, e);
        }
    }

    @Override
    protected void appendClassName(StringBuilder stringBuilder) {
        stringBuilder.append(className);
    }

    @Override
    protected void buildFieldsString(StringBuilder stringBuilder) {
        // Order is base fields, optional logical name, delegate fields, then the remote NUA, which
        // is always written even when null.
        super.buildFieldsString(stringBuilder);
        if (this.logicalName != null) {
            stringBuilder.append(messages[4]).append(this.logicalName);
        }
        this.commonDelegate.buildFieldsString(stringBuilder);
        stringBuilder.append(messages[2]).append(this.remoteNua);
        // Reverse charging appears only when true, and call user data and protocol id only when
        // set.
        if (this.reverseCharging) {
            stringBuilder.append(messages[1]);
        }
        if (this.callUserData != null) {
            stringBuilder.append(messages[0]).append(this.callUserData);
        }
        if (this.protocolId != null) {
            stringBuilder.append(messages[3]).append(this.protocolId);
        }
    }

    /**
     * X25IoClientImpl tries bricks in the order getBricks returns them.
     */
    public void addBrick(X25Brick x25Brick) {
        this.commonDelegate.addBrick(x25Brick);
    }

    public List<X25Brick> getBricks() {
        return this.commonDelegate.getBricks();
    }

    /**
     * X25IoClientImpl uses this value as its maximum packet size, while getPacketSize goes into
     * the call-table fields.
     */
    public int getMaximumDataSize() {
        return this.commonDelegate.getMaximumDataSize();
    }

    public int getPacketSize() {
        return this.commonDelegate.getPacketSize();
    }

    public int getWindowSize() {
        return this.commonDelegate.getWindowSize();
    }

    public void setMaximumDataSize(int n) {
        this.commonDelegate.setMaximumDataSize(n);
    }

    public void setPacketSize(int n) {
        this.commonDelegate.setPacketSize(n);
    }

    public void setWindowSize(int n) {
        this.commonDelegate.setWindowSize(n);
    }

    // First step of decoding an obfuscated string literal
    private static char[] decodeChars(String encoded) {
        char[] chars = encoded.toCharArray();
        // A one-character input gets an extra XOR here before decodeString; longer inputs are
        // unchanged.
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 54);
        }
        return chars;
    }

    // Second step of decoding: XOR with a repeating five-value key
    private static String decodeString(char[] chars) {
        char[] result;
        int n = chars.length;
        result = chars;
        for (int i = 0; n > i; ++i) {
            result = chars;
            // Overwrites the caller's array in place, using this class's own key values.
            result[i] = (char)(result[i] ^ (char)(i % 5 == 0 ? 33 : (i % 5 == 1 ? 77 : (i % 5 == 2 ? 106 : (i % 5 == 3 ? 43 : 54)))));
        }
        return new String(result).intern();
    }

}
