/*
 * Holds the ISDN IO server configuration: the server MSN is stored here, while link, channel,
 * layer, data size and bandwidth values are read and written through an
 * IsdnIoCommonSettingsDelegate. validate checks the inherited settings, then the delegate, then
 * the MSN format. buildFieldsString describes the settings in the same layered order. The class
 * name given to the delegate and to appendClassName is a static string built at class load.
 */
package com.dalrolia.transport.ioservers.isdnserver;

import com.dalrolia.transport.ioservers.IoServerSettings;
import com.dalrolia.transport.ioservers.IoServerSettingsException;
import com.dalrolia.transport.isdn.IsdnIoCommonSettings;
import com.dalrolia.transport.isdn.IsdnIoCommonSettingsDelegate;
import com.dalrolia.transport.isdn.IsdnLink;
import com.elronor.util.AddressUtil;

import java.util.List;

public class IsdnIoServerSettings extends IoServerSettings implements IsdnIoCommonSettings {
    /**
     * className is static and so already initialized when this instance initializer runs, even
     * though it is declared below; the delegate is constructed with it.
     */
    private final IsdnIoCommonSettingsDelegate commonSettings = new IsdnIoCommonSettingsDelegate(className);
    private static final String className = charsToString(stringToChars(""));

    /**
     * The setter does no checking; the value is checked only in validate, and
     * IsdnIoServerImpl.start also requires it to end with a fixed suffix.
     */
    private String serverMSN;
    /**
     * @return the serverMSN
     */
    public String getServerMSN() {
        return serverMSN;
    }

    /**
     * @param serverMSN
     *            the serverMSN to set
     */
    public void setServerMSN(String serverMSN) {
        this.serverMSN = serverMSN;
    }

    @Override
    public void validate() throws IoServerSettingsException {
        // Inherited checks run first, so their errors are reported before any ISDN-specific ones.
        super.validate();
        try {
            commonSettings.validate();
        } catch (IllegalArgumentException e) {
            // Only the delegate's message is carried over; the IllegalArgumentException is not
            // attached as a cause.
            throw new IoServerSettingsException(e.getMessage());
        }

        // Checked last, after the delegate; the rejected MSN is appended to the message.
        if (!AddressUtil.isValidIsdnNumber(serverMSN)) {
            throw new IoServerSettingsException(encodedStrings[1] + serverMSN);
        }

    }


    @Override
    protected void appendClassName(StringBuilder sb) {
        sb.append(className);
    }

    @Override
    protected void buildFieldsString(StringBuilder sb) {
        super.buildFieldsString(sb);

        // Output order is inherited fields, then the MSN label and value, then the delegate's ISDN
        // fields.
        sb.append(encodedStrings[0]).append(serverMSN);
        commonSettings.buildFieldsString(sb);
    }

    /**
     * {@inheritDoc}
     */
    public void addIsdnLink(IsdnLink isdnLink) {
        // This and every other ISDN accessor below forward to the delegate, so this class stores
        // none of those values itself; IsdnIoServerImpl listens on the entry at index 0 of
        // getIsdnLinks.
        commonSettings.addIsdnLink(isdnLink);
    }

    /**
     * {@inheritDoc}
     */
    public int getHighestIncomingChannel() {
        return commonSettings.getHighestIncomingChannel();
    }

    /**
     * {@inheritDoc}
     */
    public int getHighestOutgoingChannel() {
        return commonSettings.getHighestOutgoingChannel();
    }

    /**
     * {@inheritDoc}
     */
    public int getHighestTwoWayChannel() {
        return commonSettings.getHighestTwoWayChannel();
    }

    /**
     * {@inheritDoc}
     */
    public List<IsdnLink> getIsdnLinks() {
        return commonSettings.getIsdnLinks();
    }

    /**
     * {@inheritDoc}
     */
    public int getLayer2WindowSize() {
        // IsdnIoServerImpl passes this and the layer 3 values to the listen info only when they
        // are greater than 0.
        return commonSettings.getLayer2WindowSize();
    }

    /**
     * {@inheritDoc}
     */
    public int getLayer3PacketSize() {
        return commonSettings.getLayer3PacketSize();
    }

    /**
     * {@inheritDoc}
     */
    public int getLayer3WindowSize() {
        return commonSettings.getLayer3WindowSize();
    }

    /**
     * {@inheritDoc}
     */
    public int getLowestIncomingChannel() {
        // IsdnIoServerImpl passes channel bounds to the listen info only when they are 0 or more.
        return commonSettings.getLowestIncomingChannel();
    }

    /**
     * {@inheritDoc}
     */
    public int getLowestOutgoingChannel() {
        return commonSettings.getLowestOutgoingChannel();
    }

    /**
     * {@inheritDoc}
     */
    public int getLowestTwoWayChannel() {
        return commonSettings.getLowestTwoWayChannel();
    }

    /**
     * {@inheritDoc}
     */
    public int getMaximumDataSize() {
        // Used by IsdnIoServerImpl as the maximum data size of each accepted client.
        return commonSettings.getMaximumDataSize();
    }

    /**
     * {@inheritDoc}
     */
    public boolean isBandwidthLimitedTo56k() {
        return commonSettings.isBandwidthLimitedTo56k();
    }

    /**
     * {@inheritDoc}
     */
    public void setBandwidthLimitedTo56k(boolean bandwidthLimitedTo56k) {
        commonSettings.setBandwidthLimitedTo56k(bandwidthLimitedTo56k);
    }

    /**
     * {@inheritDoc}
     */
    public void setHighestIncomingChannel(int highestIncomingChannel) {
        commonSettings.setHighestIncomingChannel(highestIncomingChannel);
    }

    /**
     * {@inheritDoc}
     */
    public void setHighestOutgoingChannel(int highestOutgoingChannel) {
        commonSettings.setHighestOutgoingChannel(highestOutgoingChannel);
    }

    /**
     * {@inheritDoc}
     */
    public void setHighestTwoWayChannel(int highestTwoWayChannel) {
        commonSettings.setHighestTwoWayChannel(highestTwoWayChannel);
    }

    /**
     * {@inheritDoc}
     */
    public void setLayer2WindowSize(int layer2WindowSize) {
        commonSettings.setLayer2WindowSize(layer2WindowSize);
    }

    /**
     * {@inheritDoc}
     */
    public void setLayer3PacketSize(int layer3PacketSize) {
        commonSettings.setLayer3PacketSize(layer3PacketSize);
    }

    /**
     * {@inheritDoc}
     */
    public void setLayer3WindowSize(int layer3WindowSize) {
        commonSettings.setLayer3WindowSize(layer3WindowSize);
    }

    /**
     * {@inheritDoc}
     */
    public void setLowestIncomingChannel(int lowestIncomingChannel) {
        commonSettings.setLowestIncomingChannel(lowestIncomingChannel);
    }

    /**
     * {@inheritDoc}
     */
    public void setLowestOutgoingChannel(int lowestOutgoingChannel) {
        commonSettings.setLowestOutgoingChannel(lowestOutgoingChannel);
    }

    /**
     * {@inheritDoc}
     */
    public void setLowestTwoWayChannel(int lowestTwoWayChannel) {
        commonSettings.setLowestTwoWayChannel(lowestTwoWayChannel);
    }

    /**
     * {@inheritDoc}
     */
    public void setMaximumDataSize(int maximumDataSize) {
        commonSettings.setMaximumDataSize(maximumDataSize);
    }

    // Strings bearbeiten ----------------------------------------------
    private static char[] stringToChars(String string) {
        // A single character is XORed with 'D' (68); input of any other length is returned
        // unchanged.
        char chars[] = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'D');
        }
        return chars;
    }

    /**
     * XORs each char in place with '`', 'r', 'V', 'H' or 'D' chosen by index modulo 5; for example
     * index 6 gives 6 % 5 = 1 and key 'r'. The passed array is overwritten and the result
     * interned.
     */
    private static String charsToString(char chars[]) {
        char ctmp[];
        int length = (ctmp = chars).length;
        for (int index = 0; index < length; index++) {
            char c = ctmp[index];
            char key;
            switch (index % 5) {
            case 0:
                key = '`';
                break;
            case 1:
                key = 'r';
                break;
            case 2:
                key = 'V';
                break;
            case 3:
                key = 'H';
                break;
            default:
                key = 'D';
            }
            chars[index] = (char) (c ^ key);
        }

        return new String(chars).intern();
    }

    /**
     * Index 0 labels the MSN in buildFieldsString and index 1 opens the invalid-MSN message in
     * validate.
     */
    private static String encodedStrings[] = {
        charsToString(stringToChars("")), charsToString(stringToChars(""))
   };




}
