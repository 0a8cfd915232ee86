package com.elronor.jdbc.dbmaint;

import com.dalrolia.util.StringUtil;
import com.elronor.persistence.DataStoreManagerManager;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

public class StoredProcedureInstaller
{
	private Document	document;
	private Connection	connection;

	/**
	 * Logger.
	 */
	private final static Logger logger = Logger.getLogger(decode(toXorChars("")));

	public static void main(String[] args)
	{
		try
		{
			Connection						connection	= DataStoreManagerManager.getInstance().currentDataStoreManager().getConnection();
			StoredProcedureInstaller	installer	= new StoredProcedureInstaller(new File(args[0]), connection);
			installer.execute();
			connection.commit();
			connection.close();
		}catch(SQLException se) { se.printStackTrace(); }
	}

	/**
	 * Constructor
	 * @param	xmlFile		The XML Document to load procedure information from.
	 * @param	connection	The Connection for command execution.
	 */
	public StoredProcedureInstaller(File xmlFile, Connection connection)
	{
		this(DocumentUtils.loadDocument(xmlFile), connection);
	}
	
	/**
	 * Constructor
	 * @param	document	The Document to load procedure information from.
	 * @param	connection	The Connection for command execution.
	 */
	public StoredProcedureInstaller(Document document, Connection connection)
	{
		this.document		= document;
		this.connection		= connection;
	}
	
	/**
	 * Executes the procedure install.
	 * @throws	SQLException	If any of the statements fails to complete.
	 */
	public void execute()
	throws SQLException
	{
		for (Element procedureElement : (List<Element>)document.getRootElement().elements(strings[6]))
		{
			executeEntry(procedureElement);
		}
	}
	
	/**
	 * Executes one routine install entry.
	 * @param	procedureElement	The element containing data for one routine.
	 * @throws	SQLException		If the statements fail to complete.
	 */
	private void executeEntry(Element procedureElement)
	throws SQLException
	{
		// Get the forms of the setup and update statements.
		String	setupStatement	= procedureElement.elementText(strings[5]);
		String	updateStatement	= procedureElement.elementText(strings[4]);
		
		if (StringUtil.isNullEmptyOrBlank(setupStatement))
		{
			throw new IllegalArgumentException(strings[2]);
		}
		
		if (StringUtil.isNullEmptyOrBlank(updateStatement))
		{
			throw new IllegalArgumentException(strings[1]);
		}
		
		// Run the setup statement for the object
		if(setupStatement.toUpperCase().equals(strings[3])){
			logger.debug(strings[0]);
		}else{
			connection.createStatement().execute(setupStatement);
			connection.commit();
		}
		
		// Run the update statement.
		connection.createStatement().executeUpdate(updateStatement);
		connection.commit();
	}

  private static char[] toXorChars (final String pString)
  {
    final char[] chars = pString.toCharArray();
    if (chars.length == 1)
    {
      chars[0] ^= '!';
    }
    return chars;
  }

  private static String decode(final char[] pEncoded)
  {
    final int length = pEncoded.length;
    char[] pXored = pEncoded;
    for (int off = 0; off < length; off++)
    {
      final char[] buffer = pXored;
      final int cipher = off;
      final char ch = buffer[cipher];
      int key;
      switch (off % 5)
      {
      case 1:
        key = 4;
        break;
      case 2:
        key = 126;
        break;
      case 3:
        key = 78;
        break;
      case 4:
        key = 33;
        break;
      default:
        key = 85;
        break;
      }
      buffer[cipher] = (char) (ch ^ key);
    }
    return new String(pXored).intern();
  }

  private static String[] strings = new String[]
    {
      decode(toXorChars("")),
      decode(toXorChars("")),
      decode(toXorChars("")),
      decode(toXorChars("")),
      decode(toXorChars("")),
      decode(toXorChars("")),
      decode(toXorChars("")),
    };

}
