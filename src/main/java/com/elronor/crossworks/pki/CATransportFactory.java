package com.elronor.crossworks.pki;

import com.elronor.crossworks.Crossworks;
import com.elronor.crossworks.CrossworksProperties;

/**
 * This class is responsible of creating CATransport implementations. 
 */
public class CATransportFactory
{
    // *************************************************************************
    // *************************************************************************
    // Constants to define transport Strings
    /**
     * This is to identify the type of transport used to communicate with the 
     * CA wrapped in SEP over HTTP.
     */
    public static final String SEP_HTTP_TUNNEL;

    /**
     * This is to identify the type of transport used to communicate with the 
     * CA with CMP messages sent over a socket.
     */
    public static final String CMP_DIRECT_TCP;
    
    /**
     * This is to identify the type of transport used to communicate with the 
     * CA with CMP messages wrapped in HTTP.
     */
    public static final String CMP_HTTP_TUNNEL;
    
    /**
     * This is to identify the type of transport used to communicate with the 
     * CA with CMP version 2 messages sent over a socket.
     */
    public static final String CMP2_DIRECT_TCP;
    
    /**
     * This is to identify the type of transport used to communicate with the 
     * CA with SEP messages sent over a socket.
     */
    public static final String SEP_DIRECT_TCP;
    
    
    /**
     * String to append to a message describing the type of transport is
     * unknown.
     */
    private static String unknownTransportPrefix;

    // *************************************************************************
    // *************************************************************************

    /**
     * Create a CATransport, based on the specified parameters.
     *
     * @param transportName The value of one of the CATransportFactory constants
     * defining the type of transport that will be used to communicate with the
     * CA. <li>
     * If <b>CATransportFactory.CMP2_DIRECT_TCP</b> is specified, then a new 
     * HeaderedSocketTransport object will be created.</li><li>
     * If <b>CATransportFactory.CMP_DIRECT_TCP</b> is specified, than a new 
     * FramedSocketTransport object will be created.</li><li>
     * If <b>CATransportFactory.SEP_DIRECT_TCP</b> is specified, then a new 
     * EntrustWrapperTransport object will be created</li></p>
     * @param params The communication parameters used to initialize the CA 
     * transport.
     * @return A CATransport object.
     * @throws IllegalArgumentException if the requested transport type is
     * unknown.
     */
    public static CATransport getInstance(String transportName, 
        CATransportParameters params)
    {
        CATransport transport = null;
        
        if (transportName.equalsIgnoreCase(CMP2_DIRECT_TCP)) {
            transport = new HeaderedSocketTransport();
        }
        else if (transportName.equalsIgnoreCase(CMP_DIRECT_TCP)) {
            transport = new FramedSocketTransport();
        }
        else if (transportName.equalsIgnoreCase(SEP_DIRECT_TCP)) {
            transport = new EntrustWrapperTransport();
        }
        else {
            throw new IllegalArgumentException(unknownTransportPrefix + transportName);
        }
        
        transport.initialize(params);
        
        return transport;
    }

    /**
     * Create a CATransport based on the global Crossworks properties.
     * 
     * @param certAuthority A string representing the host of the
     * certificate authority.
     * @param certAuthorityPort An int representing the port number of 
     * the certificate authority.
     */
    public static CATransport getInstance(String certAuthority, int certAuthorityPort) 
    {
        EntrustWrapperTransport connector = new EntrustWrapperTransport(certAuthority, certAuthorityPort);
        CrossworksProperties props = Crossworks.getInstance().getProperties();
        if (props.isPkiTransportHttp()) {
            return new HttpTransport(props.getPkiHttpUrl(), 709, 
                props.getPkiHttpMgrIp(), connector);
        }
        else {
            return connector;
        }
    }
    
    /**
     * Create a CATransport based on the given parameters.
     * 
     * @param transportName The value of one of the CATransportFactory constants
     * defining the type of transport that will be used to communicate with the
     * CA.  The value must be CMP_DIRECT_TCP, or SEP_DIRECT_TCP.
     * @param host The CA host to connect to.
     * @param port The port on which the CA is listening.
     * @return A CATransport object.
     * @throws IllegalArgumentException if the requested transport type is
     * unknown.
     */
    public static CATransport getInstance(String transportName, String host, int port) 
    {
        CATransport transport = null;
        
        if (transportName.equalsIgnoreCase(CMP_DIRECT_TCP)) {
            FramedSocketTransport sockTransport = new FramedSocketTransport(host, port);
            transport = sockTransport;
        }
        else if (transportName.equalsIgnoreCase(SEP_DIRECT_TCP)) {
            EntrustWrapperTransport sockTransport = new EntrustWrapperTransport(host, port);
            transport = sockTransport;
        }
        else {
            throw new IllegalArgumentException(unknownTransportPrefix + transportName);
        }
        
        return transport;
    }

    // *************************************************************************
    // *************************************************************************
    // Initialize static data

    static {
        SEP_HTTP_TUNNEL = decode(toChars(""));
        CMP_DIRECT_TCP = decode(toChars(""));
        CMP_HTTP_TUNNEL = decode(toChars(""));
        CMP2_DIRECT_TCP = decode(toChars(""));
        SEP_DIRECT_TCP = decode(toChars(""));
        
        unknownTransportPrefix = decode(toChars(""));
    }

   private static char[] toChars(String str) {
      char[] cbuf = str.toCharArray();
      if (cbuf.length == 1) {
         cbuf[0] ^= 103;
      }
      return cbuf;
   }

   private static String decode(char[] cbuf) {
      char[] cptr = cbuf;
      for (int i = 0, cval, len = cbuf.length; i < len; i++) {
         cval = 103;

         switch(i % 5) {
            case 0:
               cval = 125;
               break;
            case 1:
               cval = 24;
               break;
            case 2:
               cval = 109;
               break;
            case 3:
               cval = 48;
               break;
            case 4:
               cval = 103;
               break;
         }

         cptr[i] ^= cval;
      }
      return new String(cptr).intern();
   }
}
