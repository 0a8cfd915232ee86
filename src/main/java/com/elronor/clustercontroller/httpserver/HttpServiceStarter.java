/*
 * Starts and stops the control node's HTTP listener from the persisted settings record. start
 * loads that record, or creates it inside a transaction using a port read from an XML
 * configuration file. It then initializes and starts an HttpServerStarter with that port and, if
 * forwarding is on, asks the DMZ agent to forward. stop undoes forwarding and stops the server,
 * but only if the last start found the settings enabled. The enabled field carries that state from
 * start to stop.
 */
package com.elronor.clustercontroller.httpserver;

import com.dalrolia.dmznode.DmzAgentFactory;
import com.elronor.clustercontroller.controlnode.startup.ServiceStarter;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.util.file.FileRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class HttpServiceStarter implements ServiceStarter
{
    /**
     * Decoded names, paths and log text, filled at class initialization before the instance fields
     * below are initialized.
     */
    private static String[]strings = new String[20]; 
    
    static
    {
        strings[0] = decodeString(toXorChars(""));
        strings[1] = decodeString(toXorChars(""));
        strings[2] = decodeString(toXorChars(""));
        strings[3] = decodeString(toXorChars(""));
        strings[4] = decodeString(toXorChars(""));
        strings[5] = decodeString(toXorChars(""));
        strings[6] = decodeString(toXorChars(""));
        strings[7] = decodeString(toXorChars(""));
        strings[8] = decodeString(toXorChars(""));
        strings[9] = decodeString(toXorChars(""));
        strings[10] = decodeString(toXorChars(""));
        strings[11] = decodeString(toXorChars(""));
        strings[12] = decodeString(toXorChars(""));
        strings[13] = decodeString(toXorChars(""));
        strings[14] = decodeString(toXorChars(""));
        strings[15] = decodeString(toXorChars(""));
        strings[16] = decodeString(toXorChars(""));
        strings[17] = decodeString(toXorChars(""));
        strings[18] = decodeString(toXorChars(""));
        strings[19] = decodeString(toXorChars(""));
    }
    
  private static final Logger log = Logger.getLogger(decodeString(
	  toXorChars("")));
  /**
   * Created on first use by getServerStarter, so init and start in start() and the later stop()
   * act on the same engine.
   */
  private HttpServerStarter serverStarter;

  /**
   * Set only by start. It stays false if start never ran or found the settings disabled, and then
   * stop does nothing.
   */
  private boolean enabled = false;
  
  private String configFileName = strings[3];
  /**
   * Reads a system property (slot 1), falling back to slot 0, and appends the file name directly
   * with no separator inserted between them.
   */
  private String configFilePath = System.getProperties().getProperty( strings[1], strings[0] ) + configFileName;
  private String commentText = strings[2];
  
  public HttpServiceStarter()
  {
    
  }
  
  private HttpServerStarter getServerStarter()
  {
    if (serverStarter == null) serverStarter = new HttpServerStarter();
    return serverStarter;
  }
  
  public void start() throws Exception
  {
    log.debug(strings[18] + CnHttpServerSettings.HTTP_SETTINGS_NAME);
    // The lookup runs before the transaction begins; only the create or update step sits inside
    // it.
    CnHttpServerSettings cnHttpServerSettings = CnHttpServerSettingsManager.get(CnHttpServerSettings.HTTP_SETTINGS_NAME);

    getDataStoreManager().beginTransaction();
    
    // No stored record yet, so one is created enabled and active. Its port comes from
    // extractLocalPort, which may rewrite the configuration file.
    if (cnHttpServerSettings == null)
    {
      cnHttpServerSettings = new CnHttpServerSettings();
      cnHttpServerSettings.setName(CnHttpServerSettings.HTTP_SETTINGS_NAME);
      cnHttpServerSettings.setLocalPort(extractLocalPort());
      cnHttpServerSettings.setEnabled(true);
      cnHttpServerSettings.setActive(true);
      cnHttpServerSettings.store();
    }
    else
    {
      // active flag should always follow the enabled flag
      cnHttpServerSettings.setActive(cnHttpServerSettings.isEnabled());
    }
    
    // Commits before the server starts, so the created or updated record is saved even if starting
    // the listener later throws.
    getDataStoreManager().commit();
    
    enabled = cnHttpServerSettings.isEnabled();
    if(!enabled) return;  // no need to start the server since it's disabled
    
    // The port is appended to slot 17 to form the parameter string that HttpServerStarter.init
    // parses. init must come first because start uses the engine that init creates.
    String initParams = strings[17] + 
      cnHttpServerSettings.getLocalPort();
    getServerStarter().init(initParams);
    getServerStarter().start();

    // request forwarding once the HTTP listener is started
    
    try
    {
      // Stale forwarded ports are removed before a new forwarding request is made. Any failure is
      // logged and swallowed, so the HTTP server stays running.
      if(cnHttpServerSettings.isForwardingEnabled())
      {
        DmzAgentFactory.getInstance().getAgent().removeOldCNPorts(cnHttpServerSettings);
    
        DmzAgentFactory.getInstance().getAgent().requestForwarding(cnHttpServerSettings, 
            strings[15] + 
            cnHttpServerSettings);
      }
    }
    catch(Exception e)
    {
      log.error(strings[16] + cnHttpServerSettings, e);
    }
  }
  
  public void stop() throws Exception
  {
    if(!enabled) return;  // don't shutdown or cancel forwarding, since we didn't start it
    
    // Reads the record again, so whether forwarding is cancelled depends on its current flag, not
    // the value seen at start.
    CnHttpServerSettings cnHttpServerSettings = CnHttpServerSettingsManager.get(CnHttpServerSettings.HTTP_SETTINGS_NAME);
    if(cnHttpServerSettings != null)
    {
      try
      {
        if(cnHttpServerSettings.isForwardingEnabled())
        {
          DmzAgentFactory.getInstance().getAgent().cancelForwarding(cnHttpServerSettings);
        }
      }
      catch(Exception remotingException)
      {
        log.warn(strings[19] + cnHttpServerSettings, remotingException);
      }
    }

    // Stops the server even when cancelling forwarding failed or the record is gone.
    getServerStarter().stop();
  }
  
  /**
   * Answers three setting names from the stored record. An unknown name or a missing record yields
   * an empty string.
   */
  public String getValueAsString( String name )
  {
    CnHttpServerSettings cnHttpServerSettings = CnHttpServerSettingsManager.get(CnHttpServerSettings.HTTP_SETTINGS_NAME);	  
    if (cnHttpServerSettings != null)
    {
      if (strings[4].equals(name))
      {
        return Boolean.toString( cnHttpServerSettings.isEnabled() );
      }
      if (strings[5].equals(name))
      {
        return ""+cnHttpServerSettings.getLocalPort();
      }
      if (strings[6].equals(name))
      {
        return Boolean.toString(cnHttpServerSettings.isActive());
      }
    }
    return "";
  }
  
  protected DataStoreManager getDataStoreManager()
  {
    return DataStoreManagerManager.getInstance().currentDataStoreManager(); 
  }
  
  /**
   * Reads the listener port from the XML configuration and removes matching listeners from that
   * file. Any failure returns the default port.
   */
  private int extractLocalPort()
  {
    int port = CnHttpServerSettings.HTTP_DEFAULT_PORT;
    
    InputStream is = null;
    
    boolean isModified = false;

    try
    {
      FileRegistry fileRegistry = FileRegistry.getInstance();
      // Points the registry at a directory built from the same property fallback, with slot 11
      // appended.
      fileRegistry.initialize(new File(System.getProperties().getProperty(
             strings[1], strings[0])
               + strings[11]), false);  
      
      File configurationFile = fileRegistry.getFile( configFileName, configFilePath );
      if (configurationFile == null)
      {
        // A missing file is thrown so the catch below returns the default port.
        throw new FileNotFoundException(strings[13]);
      }
      
      is = new FileInputStream(configurationFile);
      SAXBuilder builder = new SAXBuilder();
      Document doc = builder.build(is); 
      Element rootNode = doc.getRootElement();
      // Copies the children into a new list so removeContent inside the loop does not change the
      // list being iterated.
      List listeners = new ArrayList(rootNode.getChild( strings[9] ).getChildren( strings[12] ));
      Element clusterCtrlConverter = null;
      for (Iterator iterator = listeners.iterator(); iterator.hasNext();)
      {
        Element nextListener = (Element) iterator.next();
        String listenerName = nextListener.getAttributeValue(
             strings[10]);
        // Matches listeners whose name attribute contains slot 7. A listener without that
        // attribute gives null here and ends in the catch.
        if (listenerName.indexOf(
             strings[7]) != (-1))
        {
          String urlAttValue = nextListener.getAttributeValue(
             strings[14]);
          String portStr = urlAttValue.substring(urlAttValue.indexOf(
             "") + 1);
          // The trailing part of the url attribute is parsed as the port. If several listeners
          // match, the last one wins; each match is removed and replaced by a comment.
          port = Integer.parseInt(portStr);
          rootNode.getChild( strings[9] ).removeContent(nextListener);
          rootNode.getChild( strings[9] ).addContent(new Comment(commentText));
          isModified = true;
        }
      }

      // The file is rewritten only when at least one listener was removed, so a file with no match
      // is left untouched.
      if (isModified)
      {
        XMLOutputter out = new XMLOutputter();
        out.output( doc, new FileOutputStream(configurationFile));
      }      
    }
    catch (Exception ex)
    {
      // Covers a missing file, XML errors, a bad port number and missing elements or attributes;
      // all of them fall back to the default port.
      String logLine = strings[8];
      log.warn( logLine, ex ); 
      return CnHttpServerSettings.HTTP_DEFAULT_PORT;
    }
    return port;
  }

    /**
     * Only a one-character input gets the extra XOR with the default key.
     */
    private static char[] toXorChars(String in)
    {
            char []chars = in.toCharArray();
            if(chars.length == 1)
                    chars[0] ^= (char)0x55;
            return chars;
    }
    /**
     * XORs each char in place with a key picked by index modulo 5; for example, index 6 gives 1
     * and uses case 1.
     */
    private static String decodeString(char []enc)
    {
            char []dec = enc;
            for(int x = 0; x < enc.length; x++)
            {
                    int b;
                    switch(x%5)
                    {
                    default:
                            b = 0x55; break;
                            
                    case 0:
                            b = 0x5e; break;
                            
                    case 1:
                            b = 0x2e; break;
                            
                    case 2:
                            b = 0x46; break;
                            
                    case 3:
                            b = 0x50; break;
                    }
                    dec[x] ^= b;
            }
            
            return new String(dec).intern();
    }
  
  
 
}
