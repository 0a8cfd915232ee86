package com.elronor.clustercontroller.httpserver;

import com.dalrolia.transport.http.server.HttpServerException;
import com.dalrolia.transport.http.server.HttpServerSettings;
import com.dalrolia.transport.http.server.HttpServletEngine;
import com.elronor.clustercontroller.StartupService;
import com.elronor.clustercontroller.StartupServiceParamParser;
import com.elronor.common.system.SystemProperties;
import com.elronor.util.file.FileRegistry;

import java.io.File;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Provides the ability to start and stop a transport server.
 */
public class HttpServerStarter implements StartupService
{
    private static final Logger log = Logger.getLogger(decodeString(
    		toXorChars("")));
    
    /** The parsed startup params. */
    protected Map<String, String> params = null;
    /** The servlet engine. */
    protected HttpServletEngine server = null;

    /**
     * Whether this transport server was started.
     */
    private boolean started = false;

    private static String[] strings = new String[12];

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
    }

    /**
     * Initialize the transport server.
     * @param params the startup params string, including the port number.
     * @throws StartupServiceParamParser.ParseException if the params
     * param is invalid.
     * @throws com.dalrolia.transport.http.server.HttpServerException
     *
     */
    public void init(String params) throws StartupServiceParamParser.ParseException,
        HttpServerException
    {
        log.debug(strings[10] + params + '"');

        this.params = new StartupServiceParamParser(params).parse();
        createServletEngine(Integer.parseInt(this.params.get(
        		strings[11])));
    }

    /**
     * Start the servlet engine.
     * @throws com.dalrolia.transport.http.server.HttpServerException
     */
    public void start() throws HttpServerException
    {
        log.debug(strings[1]);

        // Start registered server.
        server.start();

        setStarted(true);

        log.debug(strings[0]);
    }

    /**
     * Stop a previously started servlet engine.
     * @throws com.dalrolia.transport.http.server.HttpServerException
     */
    public void stop() throws HttpServerException
    {
        log.debug(strings[8]);

        if (server != null)
        {
            setStarted(false);

            server.stop();
        }

        log.debug(strings[9]);
    }

    /**
     * Whether this transport server was started.
     * @return boolean
     */
    public boolean isStarted()
    {
        return started;
    }

    /**
     * Whether this transport server was started.
     * @param value boolean
     */
    public void setStarted(boolean value)
    {
        started = value;
    }

    /**
     * Do the work of creating the transport server.
     *
     * @param port the port number to use.
     * @throws com.dalrolia.transport.http.server.HttpServerException
     */
    public void createServletEngine(int port) throws HttpServerException
    {
        HttpServerSettings serverSettings = createServerSettings();
        populateServerSettings(serverSettings);
        serverSettings.setPort(port);

        server = HttpServletEngine.createServer(serverSettings);
    }

    /**
     * Create the server settings.
     * Subclasses may override this method.
     * @return the server settings.
     */
    protected HttpServerSettings createServerSettings()
    {
        return new HttpServerSettings();
    }

    /**
     * Populate the server settings.
     * Subclasses should override this method to set the
     * transport type and other stuff, and call super first.
     * @param serverSettings the server settings.
     * @throws com.dalrolia.transport.http.server.HttpServerException
     */
    protected void populateServerSettings(HttpServerSettings serverSettings)
        throws HttpServerException
    {
        serverSettings.setTransportType(strings[3]);

        FileRegistry fileRegistry = FileRegistry.getInstance();
        File file = fileRegistry.getFile(
                                 strings[7]);
        serverSettings.setConfigFile(file);
        String[] dirs =
            new String[]{
                strings[6], strings[2]
            };
        serverSettings.setWebAppDirs(dirs);
        serverSettings.setUseNio(SystemProperties.getValueAsBoolean(
            strings[4],
            Boolean.parseBoolean(strings[5])));
    }
    
    private static char[] toXorChars(String in)
    {
            char []chars = in.toCharArray();
            if(chars.length == 1)
                    chars[0] ^= (char)0x29;
            return chars;
    }
    private static String decodeString(char []enc)
    {
            char []dec = enc;
            for(int x = 0; x < enc.length; x++)
            {
                    int b;
                    switch(x%5)
                    {
                    default:
                            b = 0x29; break;
                            
                    case 0:
                            b = 0x4e; break;
                            
                    case 1:
                            b = 0x25; break;
                            
                    case 2:
                            b = 0x27; break;
                            
                    case 3:
                            b = 0x36; break;
                    }
                    dec[x] ^= b;
            }
            
            return new String(dec).intern();
    }


}
