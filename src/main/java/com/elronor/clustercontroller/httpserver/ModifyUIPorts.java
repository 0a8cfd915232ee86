/*
 * Command-line tool that authenticates a user and then updates a port setting in both the database
 * and an XML configuration file. main stores the arguments in static fields, clears the parsed
 * state, validates the arguments, checks the credentials, then runs a fixed schema statement and
 * rewrites matching elements of the registered configuration file. Every fixed text, including
 * messages, SQL, property keys and XML names, comes from the strings table, built at class load by
 * xorDecode. Argument or credential errors end the process through System.exit.
 */
package com.elronor.clustercontroller.httpserver;

import com.elronor.cachet.administration.Password;
import com.elronor.cachet.administration.User;
import com.elronor.cachet.util.Finder;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.util.GIDBUtil;
import com.elronor.util.file.FileRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Command-line tool that modifies the UI port settings in the database and in the configuration file.
 */
public class ModifyUIPorts
{
    private final static String marker = xorDecode(stringToChars(""));

    // Encoded strings used throughout the tool, looked up by index
    private static String[] strings = new String[]{
        xorDecode(stringToChars(""))
        ,xorDecode(stringToChars(""))
        ,xorDecode(stringToChars(""))
        ,xorDecode(stringToChars(""))
        ,xorDecode(stringToChars(""))
        ,xorDecode(stringToChars(""))
        ,xorDecode(stringToChars(""))
        ,xorDecode(stringToChars(""))
        ,xorDecode(stringToChars(""))
        ,xorDecode(stringToChars(""))
        ,xorDecode(stringToChars(""))
        ,xorDecode(stringToChars(""))
        ,xorDecode(stringToChars(""))
        ,xorDecode(stringToChars(""))
        ,xorDecode(stringToChars(""))
        ,xorDecode(stringToChars(""))
        ,xorDecode(stringToChars(""))
        ,xorDecode(stringToChars(""))
        ,xorDecode(stringToChars(""))
        ,xorDecode(stringToChars(""))
        ,xorDecode(stringToChars(""))
        ,xorDecode(stringToChars(""))
        ,xorDecode(stringToChars(""))
        ,xorDecode(stringToChars(""))
        ,xorDecode(stringToChars(""))
        ,xorDecode(stringToChars(""))
    };

    private static String configFileName = xorDecode(stringToChars(""));

    /**
     * Base directory from the system property named by strings[14], falling back to strings[16],
     * followed by the file name.
     */
    private static String configFilePath = System.getProperties().getProperty(strings[14], strings[16]) + configFileName;

    private static String[] arguments = null;

    private static String userName = null;

    private static String password = null;

    private static String port = "";

    private static String action = "";

    private final static Logger log = Logger.getLogger(ModifyUIPorts.class);

    public static void main(String args[]) throws Exception
    {
        arguments = args;
        resetState();
        parseArguments();
        logInfo(strings[1]);
        
        // An unknown user or a wrong password ends the process with status 1, before any update is
        // tried.
        if (!authenticate()) {
            System.exit(1);
        }

        applyUpdates();
        logInfo(strings[2]);
        logInfo(strings[0]);
        System.exit(0); 
    }

    private static void resetState()
    {
        userName = null;
        password = null;
        port = "";
        action = "";
    }

    /**
     * Reads user name, password, action and optional port from the command line; exits with usage on invalid input.
     */ 
    private static void parseArguments()
    {
        // Exactly three or four arguments are accepted. exitWithMessage never returns, so the
        // lines after a failed check do not run.
        if(arguments == null) {
            exitWithMessage(strings[22]);
        }
        if(arguments.length < 3) {
            exitWithMessage(strings[22]);
        }
        if(arguments.length > 4) {
            exitWithMessage(strings[22]);
        }

        userName = arguments[0];
        password = arguments[1];
        action = arguments[2];

        if(!action.equals(strings[21])) {
            exitWithMessage(strings[20]);
        }

        // The port is optional. It is only checked by parsing, so "8080" passes and "80a" prints
        // strings[19] plus usage and exits.
        if(arguments.length == 4) {
            port = arguments[3];

            try {
                new Integer(port);
            } catch(NumberFormatException e) {
                exitWithMessage(strings[19]);
            }

        }
    }

    private static boolean authenticate()
    {
        boolean authenticated = false;
        // If no user is found, authenticated stays false, which gives the same result as a wrong
        // password.
        User user = Finder.findUser(userName);

        if (user != null) {
            Password userPassword = user.getPassword();
            // Builds a Password from the typed text and compares it by equals with the one stored
            // for the user.
            authenticated = Password.create(password).equals(userPassword);
        }

        if (!authenticated) {
            logError(strings[25]);
            return false;
        } else {
            return true;
        }
    }

    private static void applyUpdates()
    {
        // A failed schema update is only logged inside executeSchemaUpdate, so the file update
        // still runs after it.
        executeSchemaUpdate();
        updateUIPort();
    }

    private static void executeSchemaUpdate()
    {
        String updateSchemaSQL = strings[5];

        Connection conn = null;
        PreparedStatement updateStatement = null;

        try {
            // Retrieve connection
            conn = DataStoreManagerManager.getInstance().currentDataStoreManager().getConnection();
            updateStatement = conn.prepareStatement(updateSchemaSQL);
            updateStatement.execute();
            // The commit is explicit. The finally block then closes the statement before the
            // connection, whether or not the statement failed.
            conn.commit();
            logInfo(strings[3]);
        } catch (SQLException e) {
            logError(strings[4] + e);
        } finally {
            GIDBUtil.close(updateStatement);
           GIDBUtil.close(conn);
        }
    }
    
    /**
     * Rewrites the matching elements of the registered configuration file with the new port.
     */
    private static void updateUIPort()
    {
        boolean updated = false;

        // With no port argument, the value in strings[10] is used as the default.
        if(port.equals("")) {
            port = strings[10]; 
        }
        try {

            FileRegistry fileRegistry = FileRegistry.getInstance();
            // The registry is initialized from a file under the same base directory as
            // configFilePath before the lookup.
            fileRegistry.initialize(new File(System.getProperties().getProperty(strings[14],strings[16])+strings[13]), false);
            File file = fileRegistry.getFile(configFileName, configFilePath);
            if (file != null) {
                SAXBuilder builder = new SAXBuilder();
                Document doc = builder.build(new FileInputStream(file));
                List servletElements = doc.getRootElement().getChild(strings[17]).getChildren(strings[8]);
            
                for (Iterator j = servletElements.iterator(); j.hasNext();) {
                    Element servletElement = (Element) j.next();
                    // An element matches when its strings[12] attribute contains strings[18]
                    // anywhere. Its strings[7] attribute becomes strings[15] followed by the port.
                    if (servletElement.getAttributeValue(strings[12]).indexOf(strings[18]) != -1) {
                        servletElement.setAttribute(strings[7], strings[15] + port);
                        updated = true;
                    }
                }
             
		// The file is written back only when at least one element changed. Otherwise the tool logs
		// strings[6] and exits with status 0.
		if(updated) {
                    final XMLOutputter xmlOut = new XMLOutputter();
                    xmlOut.output(doc, new FileOutputStream(file));
                    logInfo(strings[9]);
                } else {
                    logError(strings[6]);
                    System.exit(0);
                }
	    } else {
                // The exception is caught by the handler below and only logged.
                throw new FileNotFoundException(strings[11]);
            }
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Prints the given message followed by usage information and exits.
     */
    private static void exitWithMessage(String message)
    {
        if (message != null) {
            logInfo(message);
        } 

        logInfo(strings[24]);
        logInfo(strings[23]);
        System.exit(0);
    }

    private static void logError(String message)
    {
        System.out.println(message);
        log.error(message);
    }

    private static void logInfo(String message)
    {
        System.out.println(message);
        log.info(message);
    }

    /**
     * Returns a new array from toCharArray, which xorDecode then changes in place. A
     * single-character string is first XORed with 0x5e, so together with key 0x79 at index 0 its
     * net mask is 0x27.
     */
    private static char[] stringToChars(final String str)
    {
        final char strca[] = str.toCharArray();
 
        if (strca.length == 1) {
            strca[0] ^= 0x5e;
        }
 
        return strca;
    }

    private static String xorDecode(final char[] s)
    {
	final int s_len = s.length;
	final char ret[] = s;
 
	final int xorVal[] = new int[] {
		0x79,
		0x77,
		0x26,
		0x4c,
		0x5e
	};
 
	// Characters are XORed with the five key values in turn. Index 5 wraps to the first key, since
	// cnt = (4 + 1) % 5 = 0. The result is interned.
	for (int i = 0, cnt = 0; s_len > i; i++) {
		ret[i] ^= xorVal[cnt];
		cnt = (cnt + 1) % xorVal.length;
	}
 
	return new String(ret).intern();
    }
}
