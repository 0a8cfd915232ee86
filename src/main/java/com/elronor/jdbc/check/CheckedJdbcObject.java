package com.elronor.jdbc.check;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Provides a base class for JDBC wrappers that keeps track of the child
 * objects they create so that they can all be closed together when
 * requested.
 *
 */
public abstract class CheckedJdbcObject {
    
    /** 
     * Log4j logger 
     */
    protected static final Logger logger;
    static {
        logger = Logger.getLogger(decodeString(encodeChars("")));
    }

	/**
	 * This class's list of subordinate/related open objects
	 */
	private ArrayList children = new ArrayList();
	
    private static String[] objectStrings = {
        decodeString(encodeChars("")),
        decodeString(encodeChars(""))
    };
    

    /**
     * Adds a reference to a child object returned by an operation on
     * this object.
     * 
     * @param child The child object created during an operation
     * @return The same object for chaining calls
     */
    protected CheckedJdbcObject addChild(CheckedJdbcObject child) {
    	logger.debug(objectStrings[0]);
        children.add(child);
    	logger.debug(objectStrings[1]);
        return child;
    }
    
    /**
     * Signals that a child should be removed from the list of officially open
     * child objects.
     * 
     * @param child The object to remove
     * @return The same object for chaining calls
     */
    protected CheckedJdbcObject removeChild(CheckedJdbcObject child) {
    	logger.debug(objectStrings[0]);
        children.remove(child);
    	logger.debug(objectStrings[1]);
        return child;
    }
    
    /**
     * Closes any open child objects.
     * 
     * @throws SQLException If closing a child fails
     */
    public void closeChildren() throws SQLException {
    	logger.debug(objectStrings[0]);
        for (Iterator iter = new ArrayList(children).iterator(); iter.hasNext();) {
            CheckedJdbcObject child = (CheckedJdbcObject)iter.next();
            child.close();
        }
    	logger.debug(objectStrings[1]);
    }

    /**
     * This causes the object to close itself and its internal structures.
     * 
     * @throws SQLException If some issue comes up
     */
    protected abstract void close() throws SQLException;

    /**
     * Receives an exception so it can be handled by a subclass.
     * 
     * @param e The exception that this object encountered
     * @return The exception to throw to the caller
     */
    protected SQLException handleException(SQLException e) throws SQLException {
        logger.debug("", e);
        return e;
    }
    
    protected SQLException handleFatalException(SQLException e) throws SQLException {
        return e;
    }

	private static char[] encodeChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char)(chars[0] ^ 0x27); // '\''
		}
		return chars;
	}

	// Reverses the XOR masking of the string constants with a five-value key
	private static String decodeString(char[] chars) {
		for (int index = 0; chars.length > index; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 27;
					break;
				case 1:
					key = 94;
					break;
				case 2:
					key = 17;
					break;
				case 3:
					key = 2;
					break;
				default:
					key = 39;
					break;
			}
			chars[index] = (char)(chars[index] ^ key);
		}
		return new String(chars).intern();
	}
}
