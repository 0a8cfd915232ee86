/*
 * Listens for incoming ISDN connections through a TLibServer configured from IsdnIoServerSettings
 * and hands each accepted socket to a pooled job. start builds the listen info from the first
 * configured ISDN link, initializes the TLibServer and launches AcceptThread. AcceptThread's loop
 * blocks in accept, applies the read timeout and passes the socket to startNewConnectionJob, which
 * wraps it in an IsdnIoClientImpl and runs a new job from the factory on the thread pool. The
 * volatile running flag is shared by stop and the accept loop. stop clears it before stopping the
 * TLibServer, so the loop returns instead of logging the accept failure that follows; stop relies
 * on the TLibServer that start creates.
 */
package com.dalrolia.transport.ioservers.isdnserver;

import com.dalrolia.transport.ioclients.isdnclient.IsdnIoClientImpl;
import com.dalrolia.transport.ioservers.IoServer;
import com.dalrolia.transport.ioservers.IoServerJob;
import com.dalrolia.transport.ioservers.IoServerJobFactory;
import com.dalrolia.transport.ioservers.IoServerJobThreadPool;
import com.dalrolia.transport.isdn.IsdnLink;
import com.dalrolia.util.EventedThread;

import de.dalrolia.lib.tlib.IsdnListenInfo;
import de.dalrolia.lib.tlib.TlibException;
import de.dalrolia.tlib.server.TLibServer;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;

import org.apache.log4j.Logger;

public final class IsdnIoServerImpl implements IoServer {
    private static final Logger logger = Logger.getLogger(decodeString(toCharKey("")));
    /**
     * Text built once at class load: index 0 is the default server name, index 4 is the MSN suffix
     * that start requires, and the other entries feed debug lines, the exception message and the
     * accept thread's name suffix.
     */
    private static String[] encodedStrings = {decodeString(toCharKey("")),
            decodeString(toCharKey("")),
            decodeString(toCharKey("")),
            decodeString(toCharKey("")),
            decodeString(toCharKey("")),
            decodeString(toCharKey("")),
            decodeString(toCharKey(""))};

    private AcceptThread acceptThread;
    private IoServerJobThreadPool jobThreadPool;
    private TLibServer tlibServer;
    private IsdnIoServerSettings settings;
    private IoServerJobFactory jobFactory;

    /**
     * Cleared only by stop; volatile so the accept thread sees the change without synchronization.
     */
    private volatile boolean running = true;

    public IsdnIoServerImpl(IsdnIoServerSettings settings, IoServerJobFactory jobFactory) {
        this.settings = settings;
        this.jobFactory = jobFactory;
        // The pool is sized from the settings' minimum and maximum job thread counts and named via
        // resolveServerName, so the settings must already hold these values when the server is
        // constructed.
        this.jobThreadPool = new IoServerJobThreadPool(settings.getMinServerJobThreads(), settings
                                                                                                  .getMaxServerJobThreads(), resolveServerName());
    }

    /**
     * Returns without logging or creating anything when the MSN lacks the required suffix, so a
     * caller cannot tell from a normal return whether listening began.
     */
    public void start() throws IOException, GeneralSecurityException {

        // The server is only started if the MSN ends with the expected suffix
        if (!settings.getServerMSN().endsWith(encodedStrings[4])) {
            return;
        }

        if (logger.isDebugEnabled()) {
            logger.debug(encodedStrings[3] + resolveServerName() + encodedStrings[2] + settings.toString());
        }

        //
        // Create and init the TLibServer, then start the AcceptThread to accept
        // new connections from clients:
        tlibServer = new TLibServer(createListenInfo(0));
        try {
            tlibServer.init();
            if (logger.isDebugEnabled()) {
                logger.debug(encodedStrings[1]);
            }
        } catch (TlibException e) {
            // The TlibException is attached with initCause so it stays in the stack trace while
            // the method keeps its IOException signature; the accept thread is not started in this
            // case.
            IOException ioException = new IOException(encodedStrings[5]);
            ioException.initCause(e);
            throw ioException;
        }

        // Started last, so accept is only called on a TLibServer whose init succeeded.
        acceptThread = new AcceptThread(resolveServerName() + encodedStrings[6]);
        acceptThread.start();
    }

    public void stop() throws IOException {
        // Must come before tlibServer.stop: the pending accept then fails, and the loop has to see
        // running as false already to return quietly rather than log an error and call accept
        // again.
        running = false;
        tlibServer.stop();
        jobThreadPool.stopAllThreads();
    }

    protected void startNewConnectionJob(Socket newClient) throws IOException {
        // A new job is requested for every accepted socket and bound to that socket's client
        // wrapper, whose maximum data size comes from the settings.
        IoServerJob job = jobFactory.getNewInstance();
        job.setIoClient(new IsdnIoClientImpl(newClient, settings.getMaximumDataSize()));
        jobThreadPool.executeJob(job);
    }

    /**
     * Runs the accept loop on its own named thread; as an inner class it reads the outer running
     * flag, tlibServer and settings directly.
     */
    private class AcceptThread extends EventedThread {

        /**
         * Log fragments for the accept loop: 0 and 1 open the accept-error and handling-error
         * messages, 2 closes both, and 3 precedes the remote address in the debug line.
         */
        private static String[] encodedStrings = {decodeString(toCharKey("")),
                decodeString(toCharKey("")),
                decodeString(toCharKey("")),
                decodeString(toCharKey(""))};

        public AcceptThread(String name) {
            super(name);
        }

        public void primRun() {
            Socket newClient;

            /*
             * The main loop: accept incoming sockets and hand them over to the job
             * threads until the server is stopped.
             */
            while (running) {
                try {
                    newClient = tlibServer.accept();
                } catch (IOException e) {
                    if (!running) {
                        /* if running was set to false, this exception was caught because the
                         * server was stopped
                         */
                        return;
                    }
                    // A failed accept while still running is logged and the loop tries again; this
                    // message uses settings.getServerName() directly, so the default name from
                    // resolveServerName is not applied here.
                    logger.error(encodedStrings[0] + settings.getServerName() + encodedStrings[2], e);
                    continue;
                }

                try {
                    // Any Exception from timeout setup or job submission is logged and the loop
                    // continues, so a failure with one connection does not end accepting.
                    handleSocket(newClient);
                } catch (Exception e) {
                    logger.error(encodedStrings[1] + settings.getServerName() + encodedStrings[2], e);
                }
            }
        }

        /**
         * Applies the read timeout to the given socket and forwards it to the job
         * threads.
         *
         * @param newClient
         *                the newly connected client
         * @throws IOException
         *                 on socket problems
         * @throws GeneralSecurityException
         *                 on security problems
         */
        protected void handleSocket(Socket newClient) throws IOException, GeneralSecurityException {
            // Set before the job is created, so reads by the job on this socket are bounded by the
            // configured timeout; per java.net.Socket the value is in milliseconds and 0 means no
            // timeout.
            newClient.setSoTimeout(settings.getReadTimeout());

            if (logger.isDebugEnabled()) {
                logger.debug(resolveServerName() + encodedStrings[3] + newClient.getRemoteSocketAddress());
            }

            startNewConnectionJob(newClient);
        }

        /**
         * A one-character key has its char XORed with 5; input of any other length comes back as
         * its unchanged char array.
         */
        private static char[] toCharKey(String key) {
            char[] chars = key.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 5;
            }

            return chars;
        }

        /**
         * XORs each char in place with a key picked by index modulo 5 (103, 64, 83, 36, 5); for
         * example index 7 gives 7 % 5 = 2 and key 83. The result is interned.
         */
        private static String decodeString(char[] buf) {
            char[] buffer = buf;

            int bufferLength;
            for (int i = 0; i < (bufferLength = buffer.length); ++i) {
                char[] ctmp = buffer;
                int cindex = i;
                char tmpShort = buffer[i];
                switch (i % 5) {
                    case 0:
                        tmpShort = (char) (tmpShort ^ 103);
                        break;
                    case 1:
                        tmpShort = (char) (tmpShort ^ 64);
                        break;
                    case 2:
                        tmpShort = (char) (tmpShort ^ 83);
                        break;
                    case 3:
                        tmpShort = (char) (tmpShort ^ 36);
                        break;
                    default:
                        tmpShort = (char) (tmpShort ^ 5);
                }

                ctmp[cindex] = tmpShort;
            }

            return new String(buffer).intern();
        }
    }

    /**
     * Default name, used by resolveServerName when the settings carry none.
     */
    public String getServerName() {
        return encodedStrings[0];
    }

    /**
     * which selects an entry of the link list: host, CAPI port and controller come from that link,
     * while MSN, the 56k flag and the layer and channel values come from the shared settings.
     */
    private IsdnListenInfo createListenInfo(int which) {
        IsdnLink isdnLink = settings.getIsdnLinks().get(which);
        IsdnListenInfo linfo = new IsdnListenInfo();
        linfo.setBrickHost(isdnLink.getHost());
        linfo.setBrickPort(String.valueOf(isdnLink.getCapiPort()));
        linfo.setController(String.valueOf(isdnLink.getController()));
        linfo.setServerMsn(settings.getServerMSN());
        linfo.setUs56Flag(String.valueOf(settings.isBandwidthLimitedTo56k()));

        // Window and packet sizes are set only when greater than 0, so 0 or a negative value
        // leaves that field unset on the listen info.
        if (settings.getLayer2WindowSize() > 0) {
            linfo.setL2ws(String.valueOf(settings.getLayer2WindowSize()));
        }

        if (settings.getLayer3WindowSize() > 0) {
            linfo.setL3ws(String.valueOf(settings.getLayer3WindowSize()));
        }

        if (settings.getLayer3PacketSize() > 0) {
            linfo.setL3ps(String.valueOf(settings.getLayer3PacketSize()));
        }

        // Channel bounds use >= 0 instead, so channel 0 is passed on and only a negative value
        // such as -1 leaves the bound unset.
        if (settings.getLowestIncomingChannel() >= 0) {
            linfo.setLic(String.valueOf(settings.getLowestIncomingChannel()));
        }

        if (settings.getHighestIncomingChannel() >= 0) {
            linfo.setHic(String.valueOf(settings.getHighestIncomingChannel()));
        }

        if (settings.getLowestOutgoingChannel() >= 0) {
            linfo.setLoc(String.valueOf(settings.getLowestOutgoingChannel()));
        }

        if (settings.getHighestOutgoingChannel() >= 0) {
            linfo.setHoc(String.valueOf(settings.getHighestOutgoingChannel()));
        }

        if (settings.getLowestTwoWayChannel() >= 0) {
            linfo.setLtc(String.valueOf(settings.getLowestTwoWayChannel()));
        }

        if (settings.getHighestTwoWayChannel() >= 0) {
            linfo.setHtc(String.valueOf(settings.getHighestTwoWayChannel()));
        }

        return linfo;
    }

    private String resolveServerName() {
        // Falls back to encodedStrings[0] only when the configured name is null; an empty
        // configured name is used as it is.
        return settings.getServerName() == null ? getServerName() : settings.getServerName();
    }

    /**
     * Same scheme as the inner class's helper, but a one-character key is XORed with 14.
     */
    private static char[] toCharKey(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 14;
        }

        return chars;
    }

    /**
     * Keys by index modulo 5 are 46, 122, 34, 57 and 14, so index 5 wraps to 0 and uses 46; the
     * passed array is overwritten before the interned String is built from it.
     */
    private static String decodeString(char[] buf) {
        char[] buffer = buf;

        int bufferLength;
        for (int i = 0; i < (bufferLength = buffer.length); ++i) {
            char[] ctmp = buffer;
            int cindex = i;
            char tmpShort = buffer[i];
            switch (i % 5) {
                case 0:
                    tmpShort = (char) (tmpShort ^ 46);
                    break;
                case 1:
                    tmpShort = (char) (tmpShort ^ 122);
                    break;
                case 2:
                    tmpShort = (char) (tmpShort ^ 34);
                    break;
                case 3:
                    tmpShort = (char) (tmpShort ^ 57);
                    break;
                default:
                    tmpShort = (char) (tmpShort ^ 14);
            }

            ctmp[cindex] = tmpShort;
        }

        return new String(buffer).intern();
    }
}
