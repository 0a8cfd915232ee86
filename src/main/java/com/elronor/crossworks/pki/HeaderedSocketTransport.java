package com.elronor.crossworks.pki;

import com.dalrolia.util.StringUtil;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.pkix.PKIMessage;
import com.elronor.crossworks.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * HeaderedSocketTransport Description: Frames each message with a four byte
 * length and a three byte header (version, flags, message type).
 */

class HeaderedSocketTransport
	extends SocketTransport
{
	/**
	 * Written as the first header byte (the version) of every outgoing
	 * message. It might be worth noting that this is 0xA in ASCII, which is a
	 * newline.
	 */
	public static final int MESSAGE_TYPE = 10;

	public static final int FIRST_FLAG = 1;

	public static final int NO_FLAG = 0;

	public static final int ZERO_FLAG = 0;

	public static final int ONE_FLAG = 1;

	public static final int TWO_FLAG = 2;

	/**
	 * The message is a PKIMessage response (type 3).
	 */
	public static final int TYPE_OK_A = 3;

	/**
	 * The message is a PKIMessage response (type 5).
	 */
	public static final int TYPE_OK_B = 5;

	/**
	 * The message is a error indicator message.
	 */
	public static final int TYPE_ERROR = 6;

	private static String[] messages = new String[]{
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars(""))
	};

	protected HeaderedSocketTransport()
	{
	}

	public byte[] receive()
		throws IOException
	{
		// Read the incoming header.
		int messageLength = readLength(this.input);
		// Verify message length
		if( messageLength < 0 )
			throw new IOException(messages[1] + messageLength);

		byte version = (byte) this.input.read();
		// Adjust message length to account for the version byte.
		messageLength--;

		byte usedflags = (byte) this.input.read();
		// Adjust message length to account for the flags byte.
		messageLength--;

		byte messageType = (byte) this.input.read();
		// Adjust message length to account for the message type byte.
		messageLength--;

		// Read the incoming message itself. The length now adjusted for the bits
		// read above.
		if( messageLength < 0 )
			throw new IOException(messages[1] + messageLength);
		byte incomingmessage[] = readBody(this.input, messageLength);

		// EXAMINE THE MESSAGE TYPE!!
		// TYPE_OK_A or TYPE_OK_B means the message should be sent upward.
		if( messageType != TYPE_OK_A && messageType != TYPE_OK_B ) {

			String message = messages[4] + messageType;

			if( messageType == TYPE_ERROR ) {
				message = describeError(incomingmessage);
			} else if( incomingmessage.length > 0 ) {
				message += messages[2] + Util.toString(incomingmessage);
			}

			throw new IOException(messages[3] + message);
		}

		return incomingmessage;
	}

	/**
	 * describeError Description: Builds a text description of an error
	 * message body.
	 * 
	 * @param message
	 *            byte[]
	 * @return String
	 */
	protected String describeError(byte[] message)
		throws IOException
	{
		int pos = 0;
		byte errorReserved = message[pos++];
		byte errorReserved2 = message[pos++];
		int faultCodeLength = 0;

		// Calculate the length of the fault code
		faultCodeLength += message[pos++] << 8;
		faultCodeLength += message[pos++] << 0;

		// Get the fault code
		byte[] faultCode = new byte[faultCodeLength];
		// Only attempt to copy the bytes if we have some to copy. (length >
		// 0)
		if( faultCodeLength > 0 ) {
			System.arraycopy(message, pos, faultCode, 0, faultCodeLength);
			pos += faultCodeLength;
		}

		// Whatever is left over is the text explanation.
		String explanation = null;
		int explanationLength = message.length - pos;
		if( explanationLength > 0 ) {
			try{
				explanation =
					new String(message, pos, explanationLength,
						messages[6]);
			}
			catch (UnsupportedEncodingException ex)
			{ // fall back to the default encoding
				explanation =
					new String(message, pos, explanationLength,
						StringUtil.getEncodingName());
			}
		}

		StringBuffer result = new StringBuffer();

		result.append(messages[5]).append(Util.toString(errorReserved)).append(Util.toString(errorReserved2)).append(messages[7]).append(
			Util.toString(faultCode)).append(messages[7]).append(explanation);

		return result.toString();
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
	 *            The message to send (a byte array)
	 */
	public void send(byte[] msg)
		throws IOException
	{
		this.sendFramed(msg, ZERO_FLAG, ZERO_FLAG);
	}

	/**
	 * sendFramed Description: Sends the message prefixed with the version and
	 * two header bytes.
	 * 
	 * @param msg
	 *            The message to send
	 * @param flagTwo
	 *            The last header byte, written after flagThree.
	 * @param flagThree
	 *            The header byte written directly after the version.
	 */
	public void sendFramed(byte[] msg, int flagTwo, int flagThree)
		throws IOException
	{
		ByteArrayOutputStream bufferedOutput = new ByteArrayOutputStream();
		// Use a data output stream for writing the frame safely.
		DataOutputStream outputStream =
			new DataOutputStream(bufferedOutput);

		// First comes the message length (allow room for the version and flag
		// bytes)
		outputStream.writeInt(msg.length + 3);
		// Write the version
		outputStream.write(MESSAGE_TYPE);
		// Write the flags
		outputStream.write(flagThree);
		outputStream.write(flagTwo);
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
		this.sendFramed(message.getBytes(), ZERO_FLAG, ZERO_FLAG);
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
			chars[0] ^= 'j';
		return chars;
	}

	private static String xorDecode(char[] chars)
	{
		for(int i=0, l=chars.length; i<l; i++){
			switch(i%5){
				case 0:
					chars[i] ^= '\b';
					break;
				case 1:
					chars[i] ^= '_';
					break;
				case 2:
					chars[i] ^= '\u0017';
					break;
				case 3:
					chars[i] ^= '\u001F';
					break;
				default:
					chars[i] ^= 'j';
			}
		}
		return new String(chars).intern();
	}

}
