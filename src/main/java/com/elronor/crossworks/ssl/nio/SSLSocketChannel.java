/*
 * Wraps a plain SocketChannel so that reads and writes pass through an SSLEngine. Writes encrypt
 * into netOut and flush it to the socket; reads pull socket bytes into netIn and decrypt them into
 * appIn before copying them to the caller's buffers. doHandshake must run before application data
 * is exchanged; it drives the engine through wrap, unwrap and delegated-task steps until the
 * engine reports FINISHED. Connection, binding, option, address and shutdown calls go straight to
 * the wrapped channel. Closing runs the TLS close exchange before the channel itself is closed.
 */
package com.elronor.crossworks.ssl.nio;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketOption;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Set;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;

import org.apache.log4j.Logger;

public class SSLSocketChannel extends SocketChannel 
{
    /**
     * Underlying transport; every encrypted byte goes through it, and closeEngine closes it.
     */
    private SocketChannel channel;

    private SSLEngine engine;

    /**
     * Encrypted bytes from the socket; fillAppIn and unwrapHandshake take position() == 0 to mean
     * no encrypted bytes are pending and read from the socket first.
     */
    private ByteBuffer netIn;

    /**
     * Encrypted bytes waiting for the socket; wrap appends to it in write mode, and flushNetOut
     * flips, drains and compacts it.
     */
    private ByteBuffer netOut;

    /**
     * Decrypted application data; fillAppIn skips decryption while its position is above zero,
     * which after a partial copy means unread plaintext remains.
     */
    private ByteBuffer appIn;

    /**
     * Zero-length source for wrap calls that only produce handshake or close messages.
     */
    private ByteBuffer emptyBuffer;

    /**
     * Discard target for unwraps during the handshake and the close exchange, where no application
     * data is kept.
     */
    private ByteBuffer scratch;

    private final static Logger log = Logger.getLogger(decodeString(toXorChars("")));
    
    public SSLSocketChannel(SocketChannel channel, SSLEngine engine) 
    {
        super(channel.provider());
        this.channel = channel;
        this.engine = engine;

        // The packet buffer size is the largest TLS record the session may produce, so one record
        // fits in netIn or netOut.
        int sz = engine.getSession().getPacketBufferSize();
        netIn = ByteBuffer.allocate(sz);
        netOut = ByteBuffer.allocate(sz);

        // Sized for the largest plaintext of one record, plus 50 bytes of headroom.
        sz = engine.getSession().getApplicationBufferSize() + 50;
        appIn = ByteBuffer.allocate(sz);
        scratch = ByteBuffer.allocate(sz);
        emptyBuffer = ByteBuffer.allocate(0);
        if (log.isDebugEnabled())
        {
            log.debug(strings[41] + channel + strings[42] + engine);
        }

    }

    public SSLEngine getEngine() 
    {
        return engine;
    } 

    /**
     * The first step is always a wrap, whose output is flushed at once; each returned status then
     * picks the next step until FINISHED.
     */
    public void doHandshake() throws IOException 
    {
        if (log.isDebugEnabled()) log.debug(strings[16]);

        engine.beginHandshake();
        SSLEngineResult.HandshakeStatus hs = wrapHandshake();
        boolean done = false;
        while (!done) 
        {
            // NOT_HANDSHAKING here means the engine left the handshake without reporting FINISHED,
            // which is treated as failure.
            switch (hs) 
            {
                case FINISHED:
                    done = true;
                    break;
                case NEED_UNWRAP:
                    hs = unwrapHandshake();
                    break;
                case NEED_WRAP:
                    hs = wrapHandshake();
                    break;
                case NEED_TASK:
                    hs = runDelegatedTasks();
                    break;
                case NOT_HANDSHAKING:
                    throw new IOException(strings[17]);
                default:
            }
        }
    }

    @Override
    public int read(ByteBuffer dst) throws IOException 
    {
        if (log.isDebugEnabled())
            log.debug(strings[38] + dst);

        // Returns -1 only when the socket reached end of stream with no plaintext ready; otherwise
        // it returns the count copied, which can be less than dst.remaining().
        boolean rv = fillAppIn();
        if (!rv) return -1;

        int amount = copyToBuffer(dst);

        // Clearing once drained resets the position to 0, so the next fillAppIn decrypts fresh
        // data instead of returning early.
        if (!appIn.hasRemaining()) appIn.clear();

        return amount;
    }

    @Override
    public long read(ByteBuffer[] dsts, int offset, int length)
            throws IOException 
    {
        if (log.isDebugEnabled())
        {
            log.debug(strings[38] + dsts.toString() + strings[32] + offset + strings[30] + length + ']');
        }

        boolean rv = fillAppIn();
        if (!rv) return -1;

        long amount = 0;

        int i = offset;
        // Fills the destination buffers in order from offset until the plaintext runs out or
        // length buffers are used; e.g. 100 bytes ready and two buffers with 60 free each receive
        // 60 and then 40, and 100 is returned.
        while ((appIn.hasRemaining()) && (i < offset + length)) 
        {
            amount += copyToBuffer(dsts[i++]);
        }

        if (!appIn.hasRemaining()) appIn.clear();

        return amount;
    }

    /**
     * Leaves decrypted data in appIn in read mode, and returns false only when the socket hit end
     * of stream, in which case the engine and channel have been closed. A record may arrive over
     * several socket reads, so an underflowing unwrap triggers up to ten more reads. Any other
     * status that is not OK throws an IOException, and so does an underflow still left after the
     * tenth retry.
     */
    private boolean fillAppIn() throws IOException 
    {
        if (log.isDebugEnabled())
        {
            log.debug(strings[2] + appIn);
        }

        // If appIn already holds data, nothing more to do
        if (appIn.position() > 0) 
        {
            return true;
        }

        // Make sure we have something from the socket
        if (netIn.position() == 0) 
        {
            boolean rv = readFromChannel();
            if (!rv) return false;
        }

        // Otherwise, try to fill up appIn
        SSLEngineResult result = engine.unwrap(netIn, appIn);
        logResult(strings[4], result);
        // might have received a partial record, so read again
        int i = 0;
        while ((result.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW)
                && (i++ < 10)) 
        {
            // Compacting moves the unconsumed partial record to the front and returns netIn to
            // write mode, so the next read appends after it.
            netIn.compact();
            boolean rv = readFromChannel();
            if (!rv) return false;
            result = engine.unwrap(netIn, appIn);
            logResult(strings[1] + i + strings[0],
                    result);
        }

        // Throw for a status other than OK
        if (result.getStatus() != SSLEngineResult.Status.OK) 
        {
        	String msg = strings[3] + result.getStatus();
        	log.error(msg, new Exception());
            throw new IOException(msg);
        }

        // Clear if all the data has been unwrapped
        if (!netIn.hasRemaining()) 
        {
            // With every byte consumed, the reset makes the next call's position() == 0 check read
            // from the socket again.
            netIn.clear();
        }

        // Prepare appIn for reading
        appIn.flip();
        
        if (log.isDebugEnabled())
        {
            log.debug(strings[5] + appIn);
        }
        
        return true;
    }

    /**
     * Appends socket bytes to netIn and flips it for unwrap. On end of stream it closes the
     * inbound side, then runs the full close sequence, which also closes the channel, and returns
     * false. A non-blocking read may return 0, and netIn is still flipped.
     */
    private boolean readFromChannel() throws IOException 
    {
        if (log.isDebugEnabled())
            log.debug(strings[26] + netIn);

        int n = channel.read(netIn);
        // Check for end-of-stream
        if (n == -1) 
        {
            if (log.isDebugEnabled())
                log.debug(strings[27] + netIn);
            closeInboundEngine();
            closeEngine();
            return false;
        }
        netIn.flip();

        if (log.isDebugEnabled())
        {
            log.debug(strings[25] + netIn);
        }

        return true;

    }

    /**
     * Uses a bulk put when dst can take everything left in appIn, because
     * ByteBuffer.put(ByteBuffer) throws BufferOverflowException if the source holds more than
     * fits. Otherwise it copies byte by byte until dst is full; e.g. 30 bytes ready and 10 free
     * copies 10 and leaves 20.
     */
    private int copyToBuffer(ByteBuffer dst) 
    {
        if (log.isDebugEnabled())
        {
            log.debug(strings[20] + appIn + strings[19] + dst);
        }

        int amount = 0;
        if (dst.remaining() >= appIn.remaining()) 
        {
            amount = appIn.remaining();
            dst.put(appIn);
        } 
        else 
        {
            while (appIn.remaining() > 0 && dst.remaining() > 0) 
            {
                dst.put(appIn.get());
                amount++;
            }
        }

        if (log.isDebugEnabled())
        {
            log.debug(strings[18] + amount + strings[21] + appIn + strings[19] + dst);
        }

        return amount;
    }

    /**
     * Encrypts as much of src as one wrap accepts and flushes it. The result is the number of
     * plaintext bytes consumed, measured from src.remaining() before and after, and may be less
     * than the input.
     */
    @Override
    public int write(ByteBuffer src) throws IOException 
    {
        if (log.isDebugEnabled())
            log.debug(strings[28] + src);

        int amount = src.remaining();
        SSLEngineResult result = engine.wrap(src, netOut);
        logResult(strings[31], result);

        // Throw for a status other than OK
        if (result.getStatus() != SSLEngineResult.Status.OK) 
        {
        	String msg = strings[39] + result.getStatus();
        	log.error(msg, new Exception());
            throw new IOException(msg);
        }
        flushNetOut();
        return amount - src.remaining();
    }

    /**
     * Works like the single-buffer write, but consumption is measured by summing remaining() over
     * the slice before and after the wrap.
     */
    @Override
    public long write(ByteBuffer[] src, int offset, int length)
            throws IOException 
    {
        if (log.isDebugEnabled())
        {
            log.debug(strings[28] + src.toString() + strings[32] + offset + strings[30] + length + ']');
        }

        long initialRemaining = totalRemaining(src, offset, length);
        SSLEngineResult result = engine.wrap(src, offset, length, netOut);
        logResult(strings[31], result);
        // Throw for a status other than OK
        if (result.getStatus() != SSLEngineResult.Status.OK) 
        {
        	String msg = strings[29] + result.getStatus();
        	log.error(msg, new Exception());
            throw new IOException(msg);
        }
        flushNetOut();
        return initialRemaining - totalRemaining(src, offset, length);
    }

    /**
     * Runs the TLS close sequence, which also closes the wrapped channel.
     */
    @Override
    protected void implCloseSelectableChannel() throws IOException 
    {
        closeEngine();
    }

    /**
     * Blocking mode is set on the wrapped channel, since it does the actual I/O.
     */
    @Override
    protected void implConfigureBlocking(boolean block) throws IOException 
    {
        channel.configureBlocking(block);
    }

    @Override
    public boolean connect(SocketAddress remote) throws IOException 
    {
        return channel.connect(remote);
    }

    @Override
    public boolean finishConnect() throws IOException 
    {
        return channel.finishConnect();
    }

    @Override
    public Socket socket() 
    {
        return channel.socket();
    }

    @Override
    public boolean isConnected() 
    {
        return channel.isConnected();
    }

    @Override
    public boolean isConnectionPending() 
    {
        return channel.isConnectionPending();
    }

    /**
     * Returns this wrapper rather than the inner channel, so chained calls stay on the TLS
     * channel.
     */
    @Override
    public SocketChannel bind(SocketAddress local) throws IOException 
    {
        channel.bind(local);
        return this;
    }

    @Override
    public <T> SocketChannel setOption(SocketOption<T> name, T value) throws IOException 
    {
        channel.setOption(name, value);
        return this;
    }

    @Override
    public <T> T getOption(SocketOption<T> name) throws IOException 
    {
        return channel.getOption(name);
    }

    @Override
    public Set<SocketOption<?>> supportedOptions() 
    {
        return channel.supportedOptions();
    }

    /**
     * Shuts that half of the socket directly, without sending any TLS close message.
     */
    @Override
    public SocketChannel shutdownInput() throws IOException 
    {
        channel.shutdownInput();
        return this;
    }

    @Override
    public SocketChannel shutdownOutput() throws IOException 
    {
        channel.shutdownOutput();
        return this;
    }

    @Override
    public SocketAddress getRemoteAddress() throws IOException 
    {
        return channel.getRemoteAddress();
    }

    @Override
    public SocketAddress getLocalAddress() throws IOException 
    {
        return channel.getLocalAddress();
    }

    /**
     * Produces the engine's next outbound handshake message from no application data, sends it at
     * once, and returns the status that names the next step. Any status other than OK, such as
     * BUFFER_OVERFLOW when netOut can't take the message, becomes an IOException.
     */
    private SSLEngineResult.HandshakeStatus wrapHandshake() throws IOException 
    {
        if (log.isDebugEnabled())
        {
            log.debug(strings[45]);
        }

        SSLEngineResult result = engine.wrap(emptyBuffer, netOut);
        logResult(strings[44], result);

        // throw for a status other than ok
        if (result.getStatus() != SSLEngineResult.Status.OK) 
        {
        	String msg = strings[43] + result.getStatus();
        	log.error(msg, new Exception());
            throw new IOException(msg);
        }
        flushNetOut();

        return result.getHandshakeStatus();
    }

    /**
     * Reads from the socket only when netIn is empty, then unwraps one handshake message. After an
     * underflow it compacts, reads once more and retries once. End of stream at either read throws
     * an IOException, as does a final status other than OK.
     */
    private SSLEngineResult.HandshakeStatus unwrapHandshake()
            throws IOException 
            {
    	if (log.isDebugEnabled()) 
    	{
    		log.debug(strings[12]);
    	}
    	if (netIn.position() == 0) 
    	{
    		boolean read = readFromChannel();
    		if (!read) 
    		{
    			String msg = strings[11];
    			log.error(msg, new Exception());
    			throw new IOException(msg);
    		}
    	}
    	SSLEngineResult result = engine.unwrap(netIn, scratch);
    	logResult(strings[13], result);
    	if (result.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW) 
    	{
    		netIn.compact();
    		boolean read = readFromChannel();
    		if (!read) 
    		{
    			String msg = strings[11];
    			log.error(msg, new Exception());
    			throw new IOException(msg);
    		}
    		result = engine.unwrap(netIn, appIn);
    		logResult(strings[14], result);
    	}
    	if (result.getStatus() != SSLEngineResult.Status.OK) 
    	{
    		String msg = strings[15] + result.getStatus();
    		log.error(msg, new Exception());
    		throw new IOException(msg);
    	}
    	// clear if all the data has been unwrapped
    	if (!netIn.hasRemaining()) 
    	{
    		netIn.clear();
    	}
    	// Resetting scratch gives the next handshake unwrap its full capacity again.
    	scratch.clear();
    	return result.getHandshakeStatus();
            }

    /**
     * Runs each delegated task in the calling thread, one after another, until none remain, then
     * returns the status they leave.
     */
    private SSLEngineResult.HandshakeStatus runDelegatedTasks() 
    {
        Runnable task;
        while ((task = engine.getDelegatedTask()) != null) 
        {
            if (log.isDebugEnabled())
            {
                log.debug(strings[40] + task);
            }
            task.run();
        }
        return engine.getHandshakeStatus();
    }

    /**
     * Order matters: closeOutbound makes the engine want to wrap a close_notify, closeHandshake
     * sends it, and only then is the channel closed.
     */
    private void closeEngine() throws IOException 
    {
        if (log.isDebugEnabled())
            log.debug(strings[37]);
        engine.closeOutbound();
        closeHandshake();
        channel.close();
    }

    /**
     * Pumps wrap and unwrap until both directions of the engine are done or a step returns CLOSED.
     * On NEED_UNWRAP it reads, flips, unwraps and compacts again, so netIn stays in write mode.
     * NEED_TASK and NOT_HANDSHAKING only log a warning; no task is run here.
     */
    private void closeHandshake() throws IOException 
    {

        SSLEngineResult result = null;
        while ((!isEngineDone())
                && ((result == null) || (result.getStatus() != SSLEngineResult.Status.CLOSED))) 
        {
            switch (engine.getHandshakeStatus()) 
            {
                case NEED_UNWRAP:
                    channel.read(netIn);
                    netIn.flip();
                    result = engine.unwrap(netIn, scratch);
                    logResult(strings[35], result);
                    netIn.compact();
                    break;
                case NEED_WRAP:
                    result = engine.wrap(emptyBuffer, netOut);
                    logResult(strings[34], result);
                    flushNetOut();
                    break;
                case NEED_TASK:
                    log.warn(strings[33]);
                    break;
                case NOT_HANDSHAKING:
                    log.warn(strings[36]);
                    break;
            }
        }
    }

    /**
     * Tells the engine that no more inbound data will come; readFromChannel calls it on end of
     * stream before closeEngine.
     */
    private void closeInboundEngine() throws IOException 
    {
        if (log.isDebugEnabled())
            log.debug(strings[24]);
        engine.closeInbound();
    }

    /**
     * Flips netOut and writes until it is empty or the channel returns -1, then compacts it so it
     * is back in write mode with any unsent bytes at the front. Returns the bytes written; e.g.
     * writes of 300 and 200 return 500.
     */
    private int flushNetOut() throws IOException 
    {
        if (log.isDebugEnabled())
        {
            log.debug(strings[10] + netOut);
        }

        netOut.flip();
        int sum = 0;
        while (netOut.hasRemaining()) 
        {
            if (log.isDebugEnabled())
            {
                log.debug(strings[9] + netOut);
            }

            int n = channel.write(netOut);
            if (n == -1) 
            {
                log.warn(strings[8]);
                break;
            }
            sum += n;
        }

        if (log.isDebugEnabled())
        {
            log.debug(strings[6] + sum + strings[7] + netOut);
        }

        netOut.compact();
        return sum;
    }

    /**
     * The close loop ends only when both directions report done.
     */
    private boolean isEngineDone() 
    {
        return ((engine.isOutboundDone()) && (engine.isInboundDone()));
    }

    /**
     * Newlines in the result text are replaced by spaces so that each result logs on one line.
     */
    private void logResult(String tag, SSLEngineResult result) 
    {
        if (log.isDebugEnabled()) 
        {
            log.debug(strings[23] + tag + strings[22]
                    + result.toString().replace('\n', ' '));
        }
    }

    /**
     * Sums remaining() over buffers offset through offset+length-1; e.g. buffers with 10, 0 and 5
     * remaining give 15.
     */
    private long totalRemaining(ByteBuffer[] buffers, int offset, int length) 
    {
        long sum = 0;
        for (int i = offset; i < offset + length; i++) 
        {
            sum += buffers[i].remaining();
        }
        return sum;
    }
    
    /**
     * Built at class load by passing each stored literal through toXorChars and decodeString; the
     * indices here are the ones used in the log and exception messages above.
     */
    private static String[] strings = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")), // 5
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")), // 11
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")), // 16
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
    };
    
    /**
     * A one-character input is flipped with 59, the key decodeString uses at position 4; inputs of
     * any other length pass through unchanged.
     */
    private static char[] toXorChars(String pass)
    {
        char[] retval = pass.toCharArray();
        if(retval.length == 1) {
            retval[0] ^= 59;
        }
        return retval;
    }
	
    
    // Reverses the position-dependent XOR applied to the stored strings
    private static String decodeString(char[] vals)    {
        int i = 0;
        while(i < vals.length) {
            // The key cycles with period five: position 8 gives 8 % 5 = 3 and is XORed with 73,
            // the same key as position 2.
            switch(i % 5) {
                case 0: 
                	vals[i] ^= 95; 
                	break;
                case 1: 
                	vals[i] ^= 2; 
                	break;
                case 2: 
                	vals[i] ^= 73; 
                	break;
                case 3: 
                	vals[i] ^= 73; 
                	break;
                default: 
                	vals[i] ^= 59; 
                	break;
            }
            ++i;
        }
        // Interning lets equal decoded strings share one pooled instance.
        return new String(vals).intern();
    }	
    
}
