package com.elronor.util;

import com.dalrolia.util.StringUtil;
import org.apache.log4j.Logger;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * This class contains utilities and helpers for constructing and parsing URL schemes.
 */
public class UrlUtil
{
    private static String[] strings = {
/*   0 */ decode(toChars("")),
/*   1 */ decode(toChars("")),
/*   2 */ decode(toChars("")),
/*   3 */ decode(toChars("")),
/*   4 */ decode(toChars("")),
/*   5 */ decode(toChars("")),
/*   6 */ decode(toChars("")),
/*   7 */ decode(toChars("")),
/*   8 */ decode(toChars("")),
/*   9 */ decode(toChars("")),
/*  10 */ decode(toChars("")),
/*  11 */ decode(toChars("")),
/*  12 */ decode(toChars("")),
/*  13 */ decode(toChars("")),
/*  14 */ decode(toChars(""))
    };

    private static final Logger logger = Logger.getLogger(decode(toChars("")));

    private static final String HTTP = strings[0];
    private static final String PROTOCOL_SEPARATOR = strings[2];
    private static final String HTTPS = strings[6];
    private static final String FTP = strings[8];
    private static final String SFTP = strings[9];
    private static final String LOG_MESSAGE_PREFIX = strings[10];
    private static final String PROTOCOL_ISDN = strings[11];
    private static final String X25 = strings[12];
    private static final String OFTP = strings[13];
    private static final String PROTOCOL_TCP = strings[14];

    /**
     * Use this method to construct a http URL
     * @param host host URL or IP
     * @param port port number
     * @param path path to item (URI)
     * @return HTTP url as a String
     */
    public static String buildHttpUrl(String host, String port, String path)
    {
        return buildUrl(HTTP, host, port, path);
    }

    /**
     * Use this method to construct a https URL
     * @param host host URL or IP
     * @param port port number
     * @param path path to item (URI)
     * @return HTTPS url as a String
     */
    public static String buildHttpsUrl(String host, String port, String path)
    {
        return buildUrl(HTTPS, host, port, path);
    }

    /**
     * @param port port number
     * @param path path to item (URI)
     * @return HTTP url as a String
     */
    public static String buildLocalHttpUrl(String port, String path)
    {
        return buildLocalUrl(HTTP, port, path);
    }

    /**
     * @param port port number
     * @param path path to item (URI)
     * @return HTTPS url as a String
     */
    public static String buildLocalHttpsUrl(String port, String path)
    {
        return buildLocalUrl(HTTPS, port, path);
    }

    public static String buildFtpUrl(String user, String host, String port, String path)
    {
        if (!StringUtil.isNullEmptyOrBlank(user)) {
            host = user + '@' + host;
        }
        return buildUrl(FTP, host, port, path);
    }

    public static String buildSftpUrl(String user, String host, String port, String path)
    {
        if (!StringUtil.isNullEmptyOrBlank(user)) {
            host = user + '@' + host;
        }
        return buildUrl(SFTP, host, port, path);
    }

    public static String buildOftpUrl(String host, String port)
    {
        return buildUrl(OFTP, host, port, null);
    }

    /**
     *
     * @param nua NUA
     * @param protocolId Protocol ID
     * @param callUserData Call User Data
     * @return X25 URL as String
     */
    public static String buildOftpX25Url(String nua, String protocolId, String callUserData)
    {
        return buildX25Url(X25, nua, protocolId, callUserData, null);
    }

    public static String buildOftpIsdnUrl(String host)
    {
        return buildUrl(PROTOCOL_ISDN, host, "", null);
    }

    /**
     * Use this method to construct a PeSIT URL
     * @param host host URL or IP
     * @param port port number
     * @return PeSIT url as a String
     */
    public static String buildPeSITUrl(String host, String port)
    {
        return buildUrl(PROTOCOL_TCP, host, port, null);
    }

    /**
     * Use this method to construct a X400 URL
     * @param protocol protocol
     * @param mta mta
     * @param dn distinguished name
     * @return X400 url as a String
     */
    public static String buildX400Url(String protocol, String mta, String dn)
    {
        return buildUrl(protocol, mta, dn, null);
    }

    /**
     * Builds a URL for the local host, using its long network name.
     * @param protocol protocol
     * @param port port number
     * @param path path to item (URI)
     * @return Local url as a String
     */
    public static String buildLocalUrl(String protocol, String port, String path)
    {
        return buildUrl(protocol, GINetUtil.getInstance().getLongNetworkName(), port, path);
    }

    /**
     * This method constructs a URL.
     *
     * Blank host, port and path arguments are left out.
     * @param protocol protocol
     * @param host host IP or URL
     * @param port port number
     * @param path path to item (URI)
     * @return URL as a String
     */
    public static String buildUrl(String protocol, String host, String port, String path)
    {
        StringBuilder b = new StringBuilder(protocol);
        b.append(PROTOCOL_SEPARATOR);

        boolean hasHost = !StringUtil.isNullEmptyOrBlank(host);
        boolean hasPort = !StringUtil.isNullEmptyOrBlank(port);

        if (hasHost || hasPort) {
            if (hasHost) {
                b.append(host);
            }
            b.append("");
            if (hasPort) {
                b.append(port);
            }
        }

        if (!StringUtil.isNullEmptyOrBlank(path)) {
            if (!path.startsWith("")) {
                b.append("");
            }
            b.append(path);
        }

        String url = b.toString();
        logger.debug(LOG_MESSAGE_PREFIX + url);
        return url;
    }

    /**
     * This method constructs an X.25 URL.
     *
     * Blank nua, protocol ID, call user data and path arguments are left out.
     * @param protocol protocol
     * @param nua nua
     * @param protid protocol ID
     * @param calluserdata call user data
     * @param path path to item (URI)
     * @return URL as a String
     */
    public static String buildX25Url(String protocol, String nua, String protid, String calluserdata, String path)
    {
        StringBuilder b = new StringBuilder(protocol);
        b.append(PROTOCOL_SEPARATOR);

        boolean hasNua = !StringUtil.isNullEmptyOrBlank(nua);
        boolean hasProtid = !StringUtil.isNullEmptyOrBlank(protid);
        boolean hasUserData = !StringUtil.isNullEmptyOrBlank(calluserdata);

        if (hasNua || hasProtid || hasUserData) {
            if (hasNua) {
                b.append(nua);
            }

            if (hasProtid) {
                b.append("");
                b.append(protid);
            } else if (hasUserData) {
                b.append("");
            }

            if (hasUserData) {
                b.append("");
                b.append(calluserdata);
            }
        }

        if (!StringUtil.isNullEmptyOrBlank(path)) {
            if (!path.startsWith("")) {
                b.append("");
            }
            b.append(path);
        }

        String url = b.toString();
        logger.debug(LOG_MESSAGE_PREFIX + url);
        return url;
    }

    /**
     * This method takes an x25 url and returns the tokenized elements.
     *
     * The returned object will have elements you can query as follows:
     * <code>
     *   X25UrlTokens tokens = UrlUtil.parseX25Url(url);
     *   tokens.getProtocol();
     *   tokens.getNua();
     *   tokens.getProtocolId();
     *   tokens.getCallUserData();
     *   tokens.getPath();
     * </code>
     *
     * The protocol is the string preceding the protocol separator.  Empty tokens are
     * returned as null.
     *
     * If there are more than three X.25 tokens, or
     * <ul>
     * <li>callUserData.length &gt; 16
     * <li>protocolId.length &gt; 4
     * </ul>
     * the String is considered invalid and a MalformedURLException is thrown.
     * @param urlStr X.25 url string
     * @return the tokens of the url
     * @throws MalformedURLException
     */
    public static X25UrlTokens parseX25Url(String urlStr) throws MalformedURLException
    {
        int protsep = urlStr.indexOf(PROTOCOL_SEPARATOR);
        if (protsep <= 0) {
            throw new MalformedURLException(strings[5]);
        }

        String protocol = urlStr.substring(0, protsep);
        urlStr = urlStr.substring(protsep + 3);
        String path = null;

        // Extract the path from the URL
        int pathsep = urlStr.indexOf("");
        if (pathsep != -1) {

            // Extract the optional path from the URL
            path = urlStr.substring(pathsep + 1);

            // Get the NUA string; everything prior to the path
            urlStr = urlStr.substring(0, pathsep);
        }

        // Split-up based on the X.25 NUA separator
        String[] tokens = urlStr.split("");

        if (tokens.length > 3) {
            throw new MalformedURLException(strings[3]);
        }

        String nua = null;
        String protocolId = null;
        String callUserData = null;

        if (tokens.length >= 1) {
            nua = (tokens[0].length() > 0) ? tokens[0] : null;
        }

        if (tokens.length >= 2) {
            protocolId = (tokens[1].length() > 0) ? tokens[1] : null;
        }

        if (tokens.length >= 3) {
            callUserData = (tokens[2].length() > 0) ? tokens[2] : null;
        }

        // Check the protocol Id and user data lengths
        if (protocolId != null && protocolId.length() > 4) {
            throw new MalformedURLException(strings[4]);
        }
        if (callUserData != null && callUserData.length() > 16) {
            throw new MalformedURLException(strings[1]);
        }

        return new X25UrlTokens(protocol, nua, protocolId, callUserData, path);
    }

    /**
     * Encapsulation of the tokens that make up an X25 URL.
     */
    public static final class X25UrlTokens
    {
        private final String protocol;
        private final String nua;
        private final String protocolId;
        private final String callUserData;
        private final String path;

        private X25UrlTokens(String protocol, String nua, String protocolId, String callUserData, String path)
        {
            this.protocol = protocol;
            this.nua = nua;
            this.protocolId = protocolId;
            this.callUserData = callUserData;
            this.path = path;
        }

        /**
         * Retrieves the protocol initialized by an instance of this object.
         * @return the protocol
         */
        public final String getProtocol()
        {
            return protocol;
        }

        /**
         * Retrieves the nua initialized by an instance of this object.
         * @return the nua; may be {@code null}
         */
        public final String getNua()
        {
            return nua;
        }

        /**
         * Retrieves the protocolId initialized by an instance of this object.
         * @return the protocolId; may be {@code null}
         */
        public final String getProtocolId()
        {
            return protocolId;
        }

        /**
         * Retrieves the callUserData initialized by an instance of this object.
         * @return the callUserData; may be {@code null}
         */
        public final String getCallUserData()
        {
            return callUserData;
        }

        /**
         * Retrieves the path initialized by an instance of this object.
         * @return the path; may be {@code null}
         */
        public final String getPath()
        {
            return path;
        }
    }

    /**
     * This method will return the path part of the given URL without the leading '/'
     * @param utilURL to return path for
     * @return url path component
     */
    public static String getPath(URL utilURL)
    {
        String path = utilURL.getPath();

        if (path.length() == 0 || path.equals(""))
            return "";

        if (path.length() > 0 && path.charAt(0) == '/') {
            return utilURL.getPath().substring(1);
        } else {
            logger.warn(strings[7] + path);
            return path;
        }
    }

    /** Returns the path part of the given Url without the leading '/' */
    public static String getPath(Url cUrl) {

        String path = cUrl.getPath();

        if (path.length() == 0 || path.equals(""))
            return "";

        if (path.length() > 0 && path.charAt(0) == '/') {
            return cUrl.getPath().substring(1);
        } else {
            return path;
        }
    }

    private static char[] toChars(String str)
    {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x1c;
        return chars;
    }

    private static String decode(char[] chars)
    {
        int[] keys = {107, 53, 37, 57, 28};
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            chars[i] ^= keys[i % 5];
        }
        return new String(chars).intern();
    }
}
