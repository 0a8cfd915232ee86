package com.elronor.persistence.util;

import com.elronor.jdbc.dbmaint.DatabaseInstaller;
import com.elronor.util.file.FileRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.MessageFormat;

import org.xml.sax.SAXException;

/**
 * Import utility that reads catalog data from a file
 * and adds the contents to a database.
 * @see CatalogExporter
 */
public class CatalogImporter
{

	private static String[] encodedStrings = new String[] {
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars(""))
	};

	/**
	 * Creates an importer object used to load catalog data to a database.
	 */
	public CatalogImporter() throws SQLException
	{

	}

	/**
	 * Reads catalog data from a text file into the database.
	 * @param catalog Name of the destination catalog
	 * @param in Source data used for the import
	 */
	public void execute(String catalog, InputStream in)
			throws SQLException, IOException, SAXException, ClassNotFoundException
	{
		Connection connection = null;
		try
		{
			connection = openConnection(catalog);
			execute(connection, in);
		}
		catch (SQLException sqle)
		{
			throw sqle;
		}
		finally
		{
			if (connection != null)
			{
				try { connection.close(); }
				catch (SQLException sqle2) { sqle2.printStackTrace(); }
			}
		}
	}

	/**
	 * Reads catalog data from a text file into the database.
	 * @param conn Connection to the target database being loaded
	 * @param in Source data used for the import
	 */
	public void execute(Connection conn, InputStream in) throws SQLException, IOException, SAXException
	{
		DatabaseInstaller loader = new DatabaseInstaller(in, conn);
		loader.execute(true);
	}

	/**
	 * Opens a JDBC connection using the specified catalog and the
	 * system-wide property settings.
	 * @param catalog Name of the catalog identifying the destination database
	 * @return Newly opened JDBC connection
	 */
	static Connection openConnection(String catalog)
			throws SQLException, ClassNotFoundException
	{
		String strHost = System.getProperties().getProperty(encodedStrings[15], encodedStrings[5]);
		String strPort = System.getProperties().getProperty(encodedStrings[12], encodedStrings[13]);
		String strUser = System.getProperties().getProperty(encodedStrings[16], encodedStrings[7]);
		String strPassword = System.getProperties().getProperty(encodedStrings[9], encodedStrings[7]);
		String strDriver = System.getProperties().getProperty(encodedStrings[6], encodedStrings[8]);
		String strURL = System.getProperties().getProperty(encodedStrings[11], encodedStrings[14]);

		Class.forName(strDriver);
		if (catalog == null)
			catalog = encodedStrings[10];
		Object aobjParams[] = { strHost, strPort, catalog };
		String strMySqlURL = MessageFormat.format(strURL, aobjParams);
		return DriverManager.getConnection(strMySqlURL, strUser, strPassword);
	}

	/**
	 * Uses command-line arguments to import a catalog from a text file.
	 */
	public static void main(String args[])
 	{
 		FileRegistry fileRegistry = FileRegistry.getInstance();
  		File fileLog = new File(System.getProperties().getProperty(encodedStrings[2], encodedStrings[0]) + encodedStrings[1]);
 		try { fileRegistry.initialize(fileLog, true); }
        catch (FileRegistry.InitializationException ie) { }

		if ((args.length < 2) || (args.length > 2))
		{
			System.out.println(encodedStrings[3]);
			System.out.println(encodedStrings[4]);
			return;
		}

		InputStream in = null;
		boolean performedClose = true;
		try
		{
			File dataSource = new File(args[1]);
			in = new FileInputStream(dataSource);
			CatalogImporter importer = new CatalogImporter();
			importer.execute(args[0], in);
		}
		catch (Exception ex)
		{
			try
			{ if (performedClose && (in != null)) in.close(); }
			catch (IOException ioe) { }

			ex.printStackTrace();
		}
	}

	private static char[] decodeToChars(String encoded)
	{
		char[] chars = encoded.toCharArray();
		if (chars.length == 1)
			chars[0] = (char)((int)chars[0] ^ 99);
		return chars;
	}

	private static String decodeToString(char[] chars)
	{
		int key = 99;
		for (int i = 0, max = chars.length; i < max; i++)
		{
			switch (i % 5)
			{ 
				case 0 :
					key = 9;
					break;
				case 1 :
					key = 29;
					break;
				case 2 :
					key = 88;
					break;
				case 3 :
					key = 94;
					break;
				default :
					key = 99;
					break;
			}

			chars[i] = (char)((int)chars[i] ^ key);
		}

		return new String(chars).intern();
	}
}
