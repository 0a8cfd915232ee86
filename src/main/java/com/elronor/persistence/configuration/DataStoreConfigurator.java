/*
 * Writes a data store configuration either from command-line arguments or through a window. main
 * creates one shared static DataStoreConfiguration and prints usage if any argument is a help
 * flag. Otherwise it hands flag/value pairs to parseArguments, or opens DataStoreConfiguratorUi
 * when there are no arguments. parseArguments collects up to six values by flag, and
 * applyConfiguration validates and stores the non-blank ones, encrypting the password when
 * Encryptor allows, and then saves. Text constants are built at class load by passing each literal
 * through toCharArrayXor and then decodeString.
 */
package com.elronor.persistence.configuration;

import com.dalrolia.util.StringUtil;
import com.dalrolia.util.persistence.DataStoreConfiguration;

import java.io.IOException;

public class DataStoreConfigurator
{
    /**
     * Read once at class load from a system property, with a decoded default when the property is
     * absent, followed by a decoded suffix.
     */
    static final String dataDirectory = System.getProperties().getProperty(decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")))+decodeString(toCharArrayXor(""));
    /**
     * Shared by main, applyConfiguration and getConfiguration; it stays null until main runs, so
     * getConfiguration returns null before then.
     */
    private static DataStoreConfiguration configuration;
    private static final String usage = decodeString(toCharArrayXor(""));

	/**
	 * Values that getConnectionInfoRef returns and applyConfiguration stores as the connection
	 * reference; each is chosen by one case-insensitive match on a user-given name.
	 */
	static final String connectionRefPrimary = decodeString(toCharArrayXor(""));
	static final String connectionRefSecondary = decodeString(toCharArrayXor(""));
	static final String connectionRefTertiary = decodeString(toCharArrayXor(""));
	static final String connectionRefQuaternary = decodeString(toCharArrayXor(""));
	static final String connectionRefQuinary = decodeString(toCharArrayXor(""));
	static final String connectionRefSenary = decodeString(toCharArrayXor(""));

	/**
	 * Looked up by index below: 0 and 1 are help flags, 2, 3, 5, 7, 8 and 9 are option flags, 13,
	 * 14 and 16 to 19 are connection names, and the rest are error messages, so reordering entries
	 * changes which flag or name maps where.
	 */
	private static String[] strings={ decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")),
										decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")),
										decodeString(toCharArrayXor("")),decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")),
										decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")) };

	public static void main(String [] args)
	{              
		// The instance exists only to call the non-static helpers and to be passed to the window;
		// all state lives in the static configuration.
		DataStoreConfigurator  dataStoreConfigurator = new DataStoreConfigurator();          
		// Assigned on every run, so even a help request leaves a fresh, unsaved configuration
		// behind.
		configuration = new DataStoreConfiguration();
		
		// Help wins over everything: any help flag prints usage and ends the run, even alongside
		// valid options, and nothing is saved.
		if (dataStoreConfigurator.isHelpRequested(args))
	    {
			System.out.println(dataStoreConfigurator.getUsage());
			return;
	    }

    	// With any arguments the window is never shown, even when parsing fails.
    	if (dataStoreConfigurator.hasArguments(args))
        {
	    	dataStoreConfigurator.applyArguments(args);
        }
        else
        {
        	dataStoreConfigurator.showWindow();
        }
   	}

    private boolean isHelpRequested(String[] args)
    {
        boolean isHelpRequested = false;
        for (int i = 0, l = args.length; i < l; i++)
        {
            // strings[1] is compared ignoring case but strings[0] must match exactly; the loop
            // stops at the first hit.
            if (args[i].equalsIgnoreCase(strings[1]) || args[i].equals(strings[0]))
            {
                isHelpRequested = true;
                break;
            }
        }

        return isHelpRequested;
    }

	private boolean hasArguments(String[] args)
	{
		return args.length != 0;
	}

    /**
     * Parse and save failures are reported on standard output followed by usage and are not
     * rethrown, so main returns normally either way.
     */
    private void applyArguments(String[] args)
    {
        try
        {
            parseArguments(args);
        }
        catch (CommandLineException e)
        {
            System.out.println(e.getMessage());
            System.out.println(getUsage());
        }
    }

	private String getUsage()
	{
		return usage;
	}

    private void showWindow()
    {
        DataStoreConfiguratorUi window =  new DataStoreConfiguratorUi(this);
        window.setResizable(false);
        window.setVisible(true);
    }

    private void parseArguments(String[] args) throws CommandLineException
    {
        // Empty defaults mark options not given; applyConfiguration skips blank values, so absent
        // options leave those settings untouched.
        String connectionRef="",
            port="",
            host="",
            userName="",
            password="",
            dataBaseName="";
        int l = args.length;

        //_______ don't continue if its invalid
        if (args.length < 2 || args.length > 12)
	        {
          throw new CommandLineException(strings[4]);
        }

        // Integer division rounds down, so for l = 5, 2*(5/2) = 4 < 5 and the input is rejected;
        // an even count guarantees args[i+1] exists inside the loop.
        if (2*(l/2) < l) // l is odd
        {
            throw new CommandLineException(strings[4]);
        }

        // Flags match ignoring case, and a flag given twice keeps its last value. Any unknown flag
        // aborts the whole parse before anything is applied.
        for (int i = 0; i < l; i+= 2)
        {
            if (args[i].equalsIgnoreCase(strings[8]))
            {
                connectionRef = args[i+1];
            }
            else if (args[i].equalsIgnoreCase(strings[3]))
            {
                port = args[i+1];
            }
            else if (args[i].equalsIgnoreCase(strings[9]))
            {
                host = args[i+1];
            }
            else if (args[i].equalsIgnoreCase(strings[7]))
            {
                dataBaseName = args[i+1];
            }
            else if (args[i].equalsIgnoreCase(strings[5]))
            {
                userName = args[i+1];
            }
            else if (args[i].equalsIgnoreCase(strings[2]))
            {
                password = args[i+1];
            }
            else
            {
                throw new CommandLineException(strings[6]);
            }
        }
        applyConfiguration(connectionRef, port, host, dataBaseName, userName, password);
        return;
    }



    /**
     * Copies each non-blank value into the shared configuration in turn, then saves. A failure
     * partway leaves earlier setters applied to the in-memory object but skips the save.
     */
    private void applyConfiguration(String connectionRef, String port, String host, String dataBaseName, String userName, String password) throws CommandLineException
    {
        //check params and put them in the config object

        if (! StringUtil.isNullEmptyOrBlank(connectionRef))
        {
            configuration.setConnectionInfoRef(getConnectionInfoRef(connectionRef));
        }
        if (! StringUtil.isNullEmptyOrBlank(port))
        {
            // Only checks that the port parses as an int ("5432" passes, "54a" fails), so any int
            // value, including a negative one, is accepted. The original string is what gets
            // stored.
            try
            {
                new Integer(port);
            }
            catch (NumberFormatException e)
            {
                throw new CommandLineException(strings[12]+port);
            }
            configuration.setPort(port);
        }
        if (! StringUtil.isNullEmptyOrBlank(host))
        {
            configuration.setHost(host);
        }
        if (! StringUtil.isNullEmptyOrBlank(dataBaseName))
        {
            configuration.setDataBaseName(dataBaseName);
        }
        if (! StringUtil.isNullEmptyOrBlank(userName))
        {
            configuration.setUserName(userName);
        }
        if (! StringUtil.isNullEmptyOrBlank(password))
        {
            // Any exception from encryption becomes a message-only CommandLineException, so its
            // cause is not shown to the user.
            try
            {
                /**
                 * if we can do the encryption, then do it, otherwise, just base64
                 */
                if(Encryptor.canEncrypt())
                {
                    configuration.setPassword(Encryptor.encryptString(password));
                }
                else
                {
                    configuration.setPassword(Encryptor.base64EncodeString(password));
                }
            }
            catch (Exception e)
            {
                throw new CommandLineException (strings[11]);
            }
        }

        // Saving runs whatever subset of options was given; only IOException is translated, and
        // runtime exceptions propagate out of main.
        try
        {
            configuration.saveConfiguration();
        }
        catch (IOException e)
        {
            throw new CommandLineException(strings[10]);
        }
        return;
    }

    /**
     * Maps a user-given name, ignoring case, to one of six stored references; an unrecognized name
     * produces an error message that ends with that name.
     */
    private  String getConnectionInfoRef (String connectionInfoString ) throws CommandLineException
    {
        if (connectionInfoString.equalsIgnoreCase(strings[19]))
        {
            return connectionRefPrimary;
        }
        else if (connectionInfoString.equalsIgnoreCase(strings[18]))
        {
            return connectionRefSecondary;
        }
        else if (connectionInfoString.equalsIgnoreCase(strings[13]))
        {
            return connectionRefTertiary;
        }
        else if (connectionInfoString.equalsIgnoreCase(strings[16]))
        {
            return connectionRefQuaternary;
        }
        else if (connectionInfoString.equalsIgnoreCase(strings[14]))
        {
            return connectionRefQuinary;
        }
        else if (connectionInfoString.equalsIgnoreCase(strings[17]))
        {
            return connectionRefSenary;
        }
        else
        {
            throw new CommandLineException (strings[15]+connectionInfoString);
        }
    }

    public DataStoreConfiguration getConfiguration()
    {
        return configuration;
    }

    /**
     * Makes the same choice as the password branch of applyConfiguration, but exceptions reach the
     * caller unwrapped.
     */
    public String encrypt(String passwd) throws Exception
    {
        if(Encryptor.canEncrypt())
        {
            return Encryptor.encryptString(passwd);
        }
        else
        {
            return Encryptor.base64EncodeString(passwd);
        }

    }
    
 	/**
 	 * Flips the bits of a single-character input with 0x29, and returns longer or empty input
 	 * unchanged. Either way it returns the fresh array from toCharArray, which decodeString then
 	 * modifies in place.
 	 */
 	private static char[] toCharArrayXor(String s)
	{
		char[] chars = s.toCharArray();
		if(chars.length == 1)
		{
			chars[0]^=0x29;
			return chars;
		}
		return chars;
	}
	    	
	/**
	 * XORs each character with a mask chosen by position modulo 5, cycling 67, 2, 90, 42 and 41,
	 * so a five-character input uses each mask once. The result is interned, so equal constants
	 * share one String.
	 */
	private static String decodeString(char[] chars)
	{
			int len = chars.length;
			for(int i=0;i<len;i++)
			{
				int mask=41;
				switch(i%5)
				{
					case 0: mask = 67; break;
					case 1: mask = 2; break;
					case 2: mask = 90; break;
					case 3: mask = 42; break;
				}
				chars[i] = (char)(chars[i]^mask);
			}
			return new String(chars).intern();
	}
}
