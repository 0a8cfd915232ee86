package com.elronor.crossworks.pki;

import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.pkix.PKIMessage;
import com.elronor.util.codec.Base64;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 *  This class is used to setup socket connections and transmit PKIMessages
 *  via HTTP.
 */
class HttpTransport extends SocketTransport {

    URL url;
    String address;
    String cookie;
    boolean connected;
    boolean binaryMode;
    CATransport transport;
    static final int OK_CODE = 200;
    static final int ERROR_THRESHOLD = 300;

    private static PkiLogger logger;
    static {
        logger = PkiLogger.getLogger(HttpTransport.class);
    }

    private static String[] strings = {
    	decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars(""))
    };
    
    
    
    /**
     *  This constructor is used to create an HttpTransport instance.
     *
     * @param  host The URL of the server.
     * @param  port The port.  This is ignored if the URL contains a port.
     * @param  address The address returned by getAddress().  This must not be null.
     * @param  transport The transport instance used to set and retrieve PKIMessage from the data stream.
     */
    public HttpTransport(String host, int port, String address, CATransport transport) {
        super(host, port);
        if (address == null)
            throw new IllegalArgumentException(strings[20]);
        if (host == null)
            throw new IllegalArgumentException(strings[21]);
        this.address = address;
        this.transport = transport;
        this.connected = false;
        if (transport instanceof EntrustWrapperTransport)
            binaryMode = true;
        else
            binaryMode = false;
    }
    /**
     * Parses the server URL, opens the connection, disconnects again and marks the
     * transport as freshly connected.
     *
     * @exception IOException  IOException is thrown if there is a problem opening the input and
     *                          output streams or if there is a network connection problem.
     */
    public void open() throws IOException {
        parseUrl(this.host, this.port);
        super.open();
        disconnect();
        connected = true;
    }

    /**
     * Sends the logout request and closes the connection, if one was opened.
     */
    public void close() {
        if (socket == null)
            return;
        logout();
        super.close();
    }
    /**
     *  Sends the logout request to the server.  Errors are logged.
     */
    public void logout() {
        String tag = strings[6];
        try {
            String request = buildLogoutRequest();
            connect();
            logger.debug(strings[5]);
            writeRequest(request);
            logger.debug(strings[7]);
        } catch (UnknownHostException e) {
            logger.error(tag, e);
        } catch (IOException e) {
            logger.error(tag, e);
        }
    }

    /**
     * This method sets the data stream via the CATransport and writes a PKIIMessage to the stream.
     *
     * @param  message A PKIMessage instance.
     * @exception IOException  IOException is thrown if there is a problem communicating with
     *                          the server.
     * @exception CodingException CoddingException is thrown if there is a problem coding the
     *                          object with the buffer.
     *  @see CATransport
     */
    public void sendPKIMessage(PKIMessage message) throws IOException, CodingException {
        ByteArrayOutputStream buff = new ByteArrayOutputStream();
        transport.setOutputStream(buff);
        transport.sendPKIMessage(message);
        // OK, we have our bytes payload.  Now let's shove them down the wire.
        send(buff.toByteArray());
    }

    /**
     * This method takes in the buffer from the PKIMessage and base64 encodes it and sends it to the server.
     * @param data The data to be sent.
     * @exception IOException  IOException is thrown if there is a problem communicating with
     *                          the server.
     */
    public void send(byte[] data) throws IOException {
        try {
            String body = encodeBody(data);
            String request = buildSendRequest(body);
            connect();
            logger.debug(strings[14]);
            writeRequest(request);
            logger.debug(strings[16]);
            logger.debug(strings[19]);
            BufferedReader webReader = new BufferedReader(new InputStreamReader(input));
            String statusLine = webReader.readLine();
            StatusLine status = new StatusLine(statusLine);
            while (statusLine != null && statusLine.length() != 0) {
                statusLine = webReader.readLine();
                logger.debug(strings[15] + statusLine + '"');
                if (statusLine != null && statusLine.startsWith(strings[13]))
                    parseCookie(statusLine);
            }
            if (statusLine == null)
                throw new EOFException();
            logger.debug(strings[17]);
            if (status.getStatusCode() > ERROR_THRESHOLD)
                throw new IOException(strings[18] + status);
        } finally {
            disconnect();
        }
    }

    /**
     * Read a PKIMessage from the networked socket buffer.
     *
     * @return PKIMessage message.
     * @exception IOException  IOException is thrown if there is a problem communicating with
     *                          the server.
     * @exception CodingException  CoddingException is thrown if there is a problem coding the
     *                          object with the buffer.
     */
    public PKIMessage receivePKIMessage() throws IOException, CodingException {
        ByteArrayInputStream in = new ByteArrayInputStream(receiveBody());
        transport.setInputStream(in);
        return transport.receivePKIMessage();
    }

    /**
     *  Used to read from the network through http again.  Returns the binary data that was sent through
     * the network.
     *
     * @return byte[]   The decoded raw data coming from the buffer.
     * @exception IOException   If there was a problem communicating with the server.
     */
    public byte[] receive() throws IOException {
        return receiveBody();
    }
    /**
     * Used to read from the network through http again.  Returns the binary data that was sent through
     * the network.
     *
     * @return byte[]   The decoded raw data coming from the buffer.
     * @exception IOException   If there was a problem communicating with the server.
     */
    public byte[] receiveBody() throws IOException {
        String tag = strings[29];
        try {
            String request = buildReceiveRequest();
            connect();
            logger.debug(strings[30]);
            writeRequest(request);
            logger.debug(strings[31]);
            logger.debug(strings[32]);
            BufferedReader webReader = new BufferedReader(new InputStreamReader(input));
            String encodedResponse = null;
            String statusLine = webReader.readLine();
            StatusLine status = new StatusLine(statusLine);
            while (statusLine != null && statusLine.length() != 0) {
                statusLine = webReader.readLine();
                logger.debug(statusLine);
            }
            if (statusLine == null)
                throw new EOFException();
            encodedResponse = webReader.readLine();
            logger.debug(encodedResponse);
            logger.debug(strings[27]);
            disconnect();
            if (status.getStatusCode() > ERROR_THRESHOLD)
                throw new IOException(strings[28] + status);
            return Base64.decode(encodedResponse);
        } catch (UnknownHostException e) {
            logger.debug(tag, e);
        	IOException ex = new IOException(tag);
        	ex.initCause(e);
            throw ex;
        }
    }
    /**
     *  This method returns the address that was used to instantiate this
     *  instance of the class.
     * @return String address
     */
    public String getAddress() {
        return address;
    }
    /**
     * Builds the logout request header.  If there is a value for cookie then it is appended.
     *
     * @return header
     */
    protected String buildLogoutRequest() {
        String command = strings[22];
        StringBuffer httpHeader = new StringBuffer();
        httpHeader.append(strings[8] + url.getFile() + command + strings[9]);
        httpHeader.append(strings[11]);
        if (cookie != null)
            httpHeader.append(cookie + strings[12]);
        httpHeader.append(strings[12]);
        return httpHeader.toString();
    }

    /**
     * Builds the send request: the header with the body length and host, the cookie
     * if there is one, and then the body.
     *
     * @return request
     */
    protected String buildSendRequest(String body) {
        String header = buildHeaderPrefix();
        StringBuffer httpHeader = new StringBuffer();
        httpHeader.append(strings[35] + url.getFile() + header + strings[9]);
        httpHeader.append(strings[34]);
        httpHeader.append(strings[33] + body.length() + strings[12]);
        httpHeader.append(strings[36] + url.getHost() + strings[12]);
        httpHeader.append(strings[11]);
        if (cookie != null)
            httpHeader.append(cookie + strings[12]);
        httpHeader.append(strings[12]);
        httpHeader.append(body);
        return httpHeader.toString();
    }

    protected String buildReceiveRequest () {
        String command = strings[10];
        StringBuffer httpHeader = new StringBuffer();
        httpHeader.append(strings[8] + url.getFile() + command + strings[9]);
        httpHeader.append(strings[11]);
        if (cookie != null)
            httpHeader.append(cookie + strings[12]);
        httpHeader.append(strings[12]);
        return httpHeader.toString();
    }
    
    /**
     * This method is used to parse the cookie from the header.
     * @param line The line for the Cookie.
     */
    protected void parseCookie(String line) {
        int end = line.indexOf("");
        if (end == -1)
            end = line.length();
        this.cookie = line.substring(4, end);
        logger.debug(strings[23] + cookie);
    }
    /**
     * This method builds the header prefix.
     */
    protected String buildHeaderPrefix() {
        StringBuffer header = new StringBuffer();
        if (connected) {
            header.append(strings[4]);
            connected = false;
        } else {
            header.append(strings[1]);
        }
        header.append(strings[2]);
        if (binaryMode)
            header.append(strings[3]);
        else
            header.append(strings[0]);
        return header.toString();
    }

    public int parseStatusLine(String line, StringBuffer message) {
        int statusCode = -1;
        try {
            // Format should be like "HTTP/1.1 status_code message"
            int index = line.indexOf(' ');
            while (line.charAt(index) == ' ')
                index++;
            String statusCodeStr = line.substring(index, index + 3);
            statusCode = Integer.parseInt(statusCodeStr);
            message.append(line.substring(index + 4).trim());
        } catch (Exception e) {
        }
        return statusCode;
    }

    /**
     * This method is used to take the message buffer and base64 encode it.
     * @param data
     * @return String base64 encoded data
     */
    protected String encodeBody(byte[] data) {
        return Base64.encodeWithoutLineSuffix(data);
    }
    /**
     * This method is used to write a request to the output stream.
     * @param request The request header to send to the buffer.
     */
    protected void writeRequest(String request) throws IOException {
        logger.debug(strings[25]);
        DataOutputStream writer = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        writer.writeBytes(request);
        writer.flush();
        logger.debug(strings[24] + request + '"');
        logger.debug(strings[26]);
    }
    /**
     * This method is used to parse the URL and retrieve the port.
     * @param urlString
     * @param defaultPort
     * @throws MalformedURLException
     */
    protected void parseUrl(String urlString, int defaultPort) throws MalformedURLException {
        this.url = new URL(urlString);
        if (this.url.getPort() != -1)
            this.port = this.url.getPort();
        else
            this.port = defaultPort;
        this.host = this.url.getHost();
    }

    private static char[] toChars(String value) {
    	char[] chars = value.toCharArray();
    	if (chars.length == 1) {
    		chars[0] ^= '$';
    	}
    	return chars;
    }

    private static String decode(char[] chars) {
    	for (int ii = 0, len=chars.length; ii < len; ii++) {
    		switch (ii % 5) {
    		case 0 : chars[ii] = (char)(chars[ii]^'m'); break;
    		case 1 : chars[ii] = (char)(chars[ii]^'!'); break; 
    		case 2 : chars[ii] = (char)(chars[ii]^'O'); break;
    		case 3 : chars[ii] = (char)(chars[ii]^'u'); break;			
    		default : chars[ii] = (char)(chars[ii]^'$'); break;
    		}
    	}
    	return new String(chars).intern();
    }
    
    static class StatusLine {

        String rawLine;
        int statusCode;
        String message;

        StatusLine(String statusLine) {
            this.rawLine = statusLine;
            parse(statusLine);
        }
        public void parse(String line) {
            statusCode = -1;
            try {
                // Format should be like "HTTP/1.1 status_code message"
                int index = line.indexOf(' ');
                while (line.charAt(index) == ' ')
                    index++;
                String statusCodeStr = line.substring(index, index + 3);
                statusCode = Integer.parseInt(statusCodeStr);
                message = line.substring(index + 4).trim();
            } catch (Exception e) {
            }
        }

        public String getMessage() {
            return message;
        }
        public int getStatusCode() {
            return statusCode;
        }
        public String toString() {
            return rawLine;
        }
    }
}
