package com.elronor.crossworks.pki;

import com.dalrolia.util.StringUtil;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.pkix.PKIBody;
import com.elronor.crossworks.pkix.PKIMessage;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * FramedSocketTransport Description: Frames each message with a four byte
 * length and a one byte message type.
 */

class FramedSocketTransport
	extends SocketTransport
{
	/**
	 * The message is a PKIMessage structure. This is the only valid type for a
	 * response.
	 */
	public static final int TYPE_PKI = 5;

	/**
	 * The message is a error indicator message.
	 */
	public static final int TYPE_ERROR = 6;

	/** No message type. */
	public static final int TYPE_NONE = 0;

	private static String[] messages = new String[]{
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars(""))
	};

	protected FramedSocketTransport()
	{
	}

	/**
	 * FramedSocketTransport constructor Description:
	 * 
	 * @param host
	 *            The hostname to connect to
	 * @param port
	 *            The port number to connect to
	 */
	protected FramedSocketTransport(String host, int port)
	{
		super(host, port);
	}

	public byte[] receive()
		throws IOException
	{
		// Read the incoming header.
		int messageLength = readLength(this.input);
		// Verify message length
		if( messageLength < 0 )
			throw new IOException(messages[1] + messageLength);

		byte messageType = (byte) this.input.read();

		// The next part is the message itself.
		// Adjust message length to account for the message type byte.
		messageLength--;
		if( messageLength < 0 )
			throw new IOException(messages[1] + messageLength);
		byte incomingmessage[] = readBody(this.input, messageLength);

		// EXAMINE THE MESSAGE TYPE!!
		if( messageType != TYPE_PKI ) {
			// toString is different if the message is text
			String message = messages[3] + messageType;
			if( messageType == TYPE_ERROR ) {
				message = new String(incomingmessage, StringUtil.getEncodingName());
			}
			throw new IOException(messages[2] + message);
		}

		return incomingmessage;
	}

	/**
	 * readLength Description: Reads a big-endian four byte length.
	 * 
	 * @return int
	 */
	public final int readLength(InputStream in)
		throws IOException
	{
		int ch1 = in.read();
		int ch2 = in.read();
		int ch3 = in.read();
		int ch4 = in.read();
		if( (ch1 | ch2 | ch3 | ch4) < 0 ) throw new EOFException(messages[0]);
		return (((ch1) << 24) + ((ch2) << 16) + ((ch3) << 8) + ((ch4) << 0));
	}

	/**
	 * send Description:
	 * 
	 * @param msg
	 *            The message to send (as an array of bytes)
	 */
	public void send(byte[] msg)
		throws IOException
	{
		this.sendFramed(msg, TYPE_NONE);
	}

	/**
	 * sendFramed Description: Sends the message prefixed with the message type
	 * discriminator.
	 * 
	 * @param msg
	 *            The message to send
	 * @param messageType
	 *            The type of message to send. This should be one of the TYPE_
	 *            constants listed above.
	 */
	public void sendFramed(byte[] msg, int messageType)
		throws IOException
	{
		ByteArrayOutputStream bufferedOutput = new ByteArrayOutputStream();
		// Use a data output stream for writing the frame safely.
		DataOutputStream outputStream =
			new DataOutputStream(bufferedOutput);

		// First comes the message length (allow room for the message type
		// byte)
		outputStream.writeInt(msg.length + 1);
		// write the message type
		outputStream.write(messageType);
		// Now write the message itself.
		outputStream.write(msg);
		outputStream.flush();

		byte message[] = bufferedOutput.toByteArray();

		// Send the message
		this.output.write(message);
		this.output.flush();
	}

	public void sendPKIMessage(PKIMessage message)
		throws IOException, CodingException
	{
		if( message.getBodyTag() == PKIBody.CONF ) {
			this.sendFramed(message.getBytes(), TYPE_PKI);
		} else {
			this.sendFramed(message.getBytes(), TYPE_NONE);
		}
	}

	private static byte[] readBody(InputStream in, int length)
		throws IOException
	{
		int chunkSize = Math.min(length, 8192);
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = length;
		while( remaining > 0 )
		{
			int count = in.read(chunk, 0, Math.min(remaining, chunk.length));
			if( count < 0 ) throw new EOFException();
			buffer.write(chunk, 0, count);
			remaining -= count;
		}
		return buffer.toByteArray();
	}

	private static char[] toXorChars(String str)
	{
		char[] chars = str.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 'F';
		return chars;
	}

	private static String xorDecode(char[] chars)
	{
		for(int i=0, l=chars.length; i<l; i++){
			switch(i%5){
				case 0:
					chars[i] ^= 'B';
					break;
				case 1:
					chars[i] ^= '\u0014';
					break;
				case 2:
					chars[i] ^= 'X';
					break;
				case 3:
					chars[i] ^= 'P';
					break;
				default:
					chars[i] ^= 'F';
			}
		}
		return new String(chars).intern();
	}

}
