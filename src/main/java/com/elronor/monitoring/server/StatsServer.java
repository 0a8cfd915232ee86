package com.elronor.monitoring.server;

import com.dalrolia.util.EventedThread;
import com.elronor.util.GINetUtil;
import com.elronor.util.TuningParameters;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Server which allows a remote statsgui client to query real-time monitoring data.
 * 
 *
 */
public class StatsServer implements Runnable {
  
  /** The default port that the StatsServer listens on. */
  private static final int DEFAULT_PORT = 3579;
  
  /** The default height in pixels of the applet window for viewing realtime stats.*/
  private static final int DEFAULT_APPLET_HEIGHT = 620;
  
  /** The singleton instance of this class. */
  private static StatsServer instance;
  
  /** Listens for requests on the specified port. */
  private ServerSocket serverSocket;

  /** A flag for turning this service on/off. */
  private boolean running = false;
  
  /** The port where this server is listening for requests. */
  private int port;
  
  /** A list of client handlers that are currently in communication with the server. */
  private final List<StatsConnectionHandler> clients = Collections.synchronizedList(new LinkedList<StatsConnectionHandler>());
  
  /** The height in pixels of the statsGUI applet. */ 
  private int appletHeight;
  
  
  private static String[] strings = new String[7];
  static {
    strings[0] = (unscrambleToString(scrambleToChars("")));
    strings[1] = (unscrambleToString(scrambleToChars("")));
    strings[2] = (unscrambleToString(scrambleToChars("")));
    strings[3] = (unscrambleToString(scrambleToChars("")));
    strings[4] = (unscrambleToString(scrambleToChars("")));
    strings[5] = (unscrambleToString(scrambleToChars("")));
    strings[6] = (unscrambleToString(scrambleToChars("")));
} // Static Strings[] END

  private static final Logger logger = Logger.getLogger(unscrambleToString(scrambleToChars("")));
   
  /**
   * Retrieves the singleton instance of StatsServer.
   * @return The singleton instance.
   */
  public static StatsServer getInstance() {
      return instance;
  }
  
  // Create the singleton instance of this class.
  static {
    instance = new StatsServer();
  }
  
  /**
   * Creates a new instance of StatsServer.
   */
  private StatsServer() {
  }
  
  /**
   * Initializes the ServerSocket and starts the listening thread.
   */
  public synchronized void start() {
    if (running) {
        return;
    }
        
    this.port   = TuningParameters.getInstance().getInteger(strings[3], DEFAULT_PORT);
    this.appletHeight = TuningParameters.getInstance().getInteger(strings[6], DEFAULT_APPLET_HEIGHT);
    
    try {
      this.serverSocket = new ServerSocket(port, 0, GINetUtil.getInstance().getBindAddress());
    }
    catch (IOException e) {
      logger.error(strings[4], e);
      return;
    }
    
    Thread thread = new EventedThread(this);
    thread.setName(strings[5]);
    running = true;
    thread.start();
  }

  /**
   * Waits for requests and creates a new handler to process each request.
   */
  public void run() {
    logger.info(strings[2] + this.serverSocket); 
    while (running) {
      // Keep listening for requests until we are stopped or an exception occurs
      try {
        Socket client = serverSocket.accept();
        logger.debug(strings[1]); 
        StatsConnectionHandler handler = new StatsConnectionHandler(this, client);
        clients.add(handler);
        handler.start();
      }
      catch (IOException e) {
        logger.error(strings[0], e);
        stop();
      }
    }
  }
  
  /**
   * Callback for when a client handler completes its work.
   */
  public void done(StatsConnectionHandler handler) {
    clients.remove(handler);
  }

  /**
   * Disconnects all clients and closes down the service.
   */
  public synchronized void stop() {
    running = false;
    
    synchronized (clients) {
      for (StatsConnectionHandler client : clients) {
          client.stop();
      }
      clients.clear();
    }
    
    try {
      this.serverSocket.close();
    } 
    catch (Throwable e) { }
  }
  
  /**
   * Gets the host on this node where the StatsServer is running.
   *
   * @return The IP address where this server is listening.
   */
  public String getHost() {
    return GINetUtil.getInstance().getIpForNetworkName();
  }
  
  /**
   * Gets the port on this node where the StatsServer is listening.
   *
   * @return The port where this server is listening.
   */
  public int getPort() {
    return port;
  }
  
  /**
   * Gets the height in pixels of the applet window to display stats in the statsGUI client.
   * 
   * @return The height of the statsGUI applet.
   */
  public int getAppletHeight() {
    return appletHeight;
  }
  
  //------------------------------------------------------------
  // String decoding
  //------------------------------------------------------------
  private static char[] scrambleToChars(String input) {
    char[] bytes = input.toCharArray();
    if (bytes.length == 1) {
      char b = (char) bytes[0]; b = (char) (b ^ 53); bytes[0] = b;
      }

    return bytes;
    
  }
  
  private static String unscrambleToString(char[] cbytes) {
    int length = 0; int counter = 0;
    for (char b : cbytes) {
      length++;
      for(;counter < length;counter++){
          switch (counter % 5) {
              case 0 : char temp0 = cbytes[counter]; temp0 = (char) (temp0 ^ 94); cbytes[counter] = temp0; break;
              case 1 : char temp1 = cbytes[counter]; temp1 = (char) (temp1 ^ 17); cbytes[counter] = temp1; break;
              case 2 : char temp2 = cbytes[counter]; temp2 = (char) (temp2 ^ 74); cbytes[counter] = temp2; break;
              case 3 : char temp3 = cbytes[counter]; temp3 = (char) (temp3 ^ 46); cbytes[counter] = temp3; break;
              default : char temp4 = cbytes[counter]; temp4 = (char) (temp4 ^ 53); cbytes[counter] = temp4; break;
              }
          }
    }
        
    return new String(cbytes).intern();
    
  }
  
  //------------------------------------------------------------
  // End of string decoding
  //------------------------------------------------------------
}
