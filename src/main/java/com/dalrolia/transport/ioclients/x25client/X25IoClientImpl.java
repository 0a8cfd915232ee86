/*
 * Opens outgoing X.25-over-TCP connections for a packet I/O client by trying each configured brick
 * in list order. For each brick, connectSocket reserves a call slot through the cluster
 * ResourceManager, capped by that brick's maximum outgoing calls. It then connects a TLibSocket
 * with call-table fields built from the settings and that brick's host. A failed brick gets its
 * slot released and its host and cause recorded, and only when no brick succeeds are all causes
 * logged and an IOException thrown. The reserved resource id and flag link connectSocket to
 * disconnect, which waits five seconds and then returns the slot before closing.
 */
package com.dalrolia.transport.ioclients.x25client;

import com.dalrolia.cluster.resourcemanager.ResourceManager;
import com.dalrolia.transport.ioclients.PacketIoClientImpl;
import com.dalrolia.transport.x25.X25Brick;
import com.elronor.util.Pair;

import de.dalrolia.lib.tlib.TlibException;
import de.dalrolia.lib.tlib.x25OverTcp.X25OverTcpCallTabFields;
import de.dalrolia.tlib.server.TLibSocket;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public final class X25IoClientImpl extends PacketIoClientImpl {
    private static final Logger logger;
    private static final int disconnectDelayMillis = 5000;
    private final int maximumPacketSize;
    private final String remoteNua;
    /**
     * Id of the brick resource held by the current connection; null after a failed attempt, and
     * read by disconnect to return the slot.
     */
    private String resourceId;
    /**
     * True only while a slot from tryAcquireResource is held; it stays true after a successful
     * connect so that disconnect knows to return it.
     */
    private boolean resourceAcquired;
    private static String[] messages = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    static {
        logger = Logger.getLogger(decodeString(decodeChars("")));
    }

    public X25IoClientImpl(X25IoClientSettings x25IoClientSettings) {
        super(x25IoClientSettings);
        this.maximumPacketSize = x25IoClientSettings.getMaximumDataSize();
        this.remoteNua = x25IoClientSettings.getRemoteNUA();
    }

    /**
     * Wraps an already connected socket, taking the maximum packet size directly from n; remoteNua
     * is left null, so getRemoteDescription takes its first branch.
     */
    public X25IoClientImpl(Socket socket, int n) throws IOException {
        super(socket);
        this.maximumPacketSize = n;
        this.remoteNua = null;
    }

    private X25IoClientSettings getClientSettings() {
        return (X25IoClientSettings)this.settings;
    }

    @Override
    protected int getMaximumPacketSize() {
        return this.maximumPacketSize;
    }

    @Override
    public String getClientName() {
        return messages[11];
    }

    public String getRemoteDescription() {
        // A null NUA, as set by the socket constructor, yields a fixed description; otherwise the
        // NUA is appended to a prefix.
        return this.remoteNua == null ? messages[0] : messages[1] + this.remoteNua + "";
    }

    @Override
    protected Socket connectSocket() throws IOException {
        // Capacity equals the brick count because at most one failure record is added per brick.
        List<Pair> arrayList = new ArrayList<>(this.getClientSettings().getBricks().size());
        if (logger.isDebugEnabled()) {
            logger.debug(messages[10] + this.getClientSettings());
        }
        int brickIndex = 0;
        // Try each brick in turn until one accepts the call
        while (brickIndex < this.getClientSettings().getBricks().size()) {
            X25Brick x25Brick = this.getClientSettings().getBricks().get(brickIndex);
            if (logger.isTraceEnabled()) {
                logger.trace(messages[8] + x25Brick);
            }
            try {
                this.resourceId = x25Brick.getResourceId();
                // A false result means the brick is at its outgoing-call limit; the IOException
                // below is caught like any other failure, so the loop moves on to the next brick.
                this.resourceAcquired = ResourceManager.getInstance().tryAcquireResource(this.resourceId, x25Brick.getMaxOutCalls());
                if (!this.resourceAcquired) {
                    throw new IOException(messages[3] + this.resourceId + messages[9]);
                }
                TLibSocket tLibSocket = new TLibSocket();
                // buildCallTabFields runs inside the try, so a hex decoding error in call user
                // data or protocol id also counts as this brick failing.
                tLibSocket.connect(this.buildCallTabFields(brickIndex), x25Brick.getSnmpCommunityPassword(), x25Brick.getSnmpPort(), x25Brick.getSyslogTableId());
                if (logger.isDebugEnabled()) {
                    logger.debug(messages[7]);
                }
                return tLibSocket;
            }
            catch (Throwable t) {
                // Catches any Throwable and records the brick host with its cause so that every
                // failure can be reported together at the end.
                arrayList.add(Pair.create(this.getClientSettings().getBricks().get(brickIndex).getHost(), t));
                if (logger.isTraceEnabled()) {
                    logger.trace(messages[6] + this.getClientSettings().getBricks().get(brickIndex).getHost(), t);
                }
                // The slot is returned only if it was actually acquired; for example, when brick 0
                // is full the flag is false, nothing is returned and brick 1 is tried.
                if (this.resourceAcquired) {
                    ResourceManager.getInstance().returnResource(this.resourceId);
                }
                // Clearing both fields keeps disconnect from returning a slot that this failed
                // attempt no longer holds.
                this.resourceId = null;
                this.resourceAcquired = false;
                ++brickIndex;
                continue;
            }
        }
        // With an empty brick list the while loop never runs, this loop logs nothing and the
        // generic IOException is thrown directly.
        for (Pair pair : arrayList) {
            logger.error(messages[2] + (String)pair.getLeft() + messages[4] + pair.getRight());
        }
        throw new IOException(messages[5]);
    }

    @Override
    public void disconnect() throws IOException {
        try {
            // If the thread is interrupted, the wait ends early and the release and disconnect
            // still proceed.
            Thread.sleep(5000L);
        }
        catch (InterruptedException e) {
            // ignored
        }
        if (this.resourceAcquired) {
            ResourceManager.getInstance().returnResource(this.resourceId);
        }
        super.disconnect();
    }

    /**
     * Builds the call request from the logical name, remote NUA and the chosen brick's host;
     * reverse charging is sent as 1 or 0, and call user data and protocol id come from the
     * settings' cached hex decoding.
     */
    protected X25OverTcpCallTabFields buildCallTabFields(int brickIndex) throws TlibException {
        X25IoClientSettings x25IoClientSettings = this.getClientSettings();
        X25OverTcpCallTabFields x25OverTcpCallTabFields = new X25OverTcpCallTabFields(x25IoClientSettings.getLogicalName(), x25IoClientSettings.getRemoteNUA(), x25IoClientSettings.getBricks().get(brickIndex).getHost());
        x25OverTcpCallTabFields.setReverseChargingFlag(x25IoClientSettings.isReverseCharging() ? 1 : 0);
        x25OverTcpCallTabFields.setPacketSize(x25IoClientSettings.getPacketSize());
        x25OverTcpCallTabFields.setWindowSize(x25IoClientSettings.getWindowSize());
        x25OverTcpCallTabFields.setCud(x25IoClientSettings.getCallUserDataAsByteArray());
        x25OverTcpCallTabFields.setProtocolId(x25IoClientSettings.getProtocolIdAsByteArray());
        return x25OverTcpCallTabFields;
    }

    // First step of decoding an obfuscated string literal
    private static char[] decodeChars(String encoded) {
        char[] chars = encoded.toCharArray();
        // Only a one-character input is XORed here and then again in decodeString; longer inputs
        // pass through unchanged.
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 30);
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
            // Works on the caller's array in place, so the array passed in is overwritten with the
            // result.
            result[i] = (char)(result[i] ^ (char)(i % 5 == 0 ? 24 : (i % 5 == 1 ? 17 : (i % 5 == 2 ? 116 : (i % 5 == 3 ? 122 : 30)))));
        }
        // Interning returns the canonical pooled instance for equal text.
        return new String(result).intern();
    }

}
