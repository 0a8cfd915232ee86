package com.elronor.jdbc.datasource;

import java.sql.SQLException;

/**
 * A <code>SQLException</code> that is thrown when a driver class is not found.
 */
public class DriverNotFoundException extends SQLException {
    private static String prefix;
	private ClassNotFoundException cause;

	static {
		char[] chars = toKeyChars("");
		prefix = decodeString(chars);
	}
    static final long serialVersionUID = -5119680509376635379L;

    /**
     * Creates a new <code>DriverNotFoundException</code> with the given <code>ClassNotFoundException</code> and
     * the given object name.
     * @param cnfe The <code>ClassNotFoundException</code>.
     * @param className The name of the class that was not found.
     */
    public DriverNotFoundException(ClassNotFoundException cnfe, String className) {
        super(prefix+className+"");
		this.cause = cnfe;
    }

	public Throwable getCause() {
		return (this.cause);
	}

    private static char[] toKeyChars(String codes) {
    	char[] keyIds = codes.toCharArray();
            if ( keyIds.length == 1 ) {
                keyIds[0] ^= 89;
            }
    	return keyIds;
    }

    /**
     * Reverses the position-dependent XOR applied to the stored text.
     */
    private static String decodeString(char[] buffer) {
    	int length = buffer.length;
    	char[] decoded = buffer;
        for (int i = 0; length>i; i++) {
        	int key;
        	switch (i % 5) {
        		case 0: key = 59; break;
        		case 1: key = 116; break;
        		case 2: key = 25; break;
        		case 3: key = 71; break;
        		default: key = 89; break;
        	}
        	decoded[i] ^= key;
        }
		return (new String(decoded)).intern();
    }

}
