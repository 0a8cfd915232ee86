package com.dalrolia.transport.ioclients;

/**
 * Commons settings to IoClient
 */
public abstract class IoClientSettings
{
    // -------------------------------------------------------------------------
    // Class attributes
    // -------------------------------------------------------------------------
    private static final String className =
        decodeString(
                decodeChars("")
        );

    private static String[] messages = {
        decodeString(
            decodeChars("")
        ),
        decodeString(
            decodeChars("")
        ),
        decodeString(
            decodeChars("")
        ),
        decodeString(
            decodeChars("")
        ),
        decodeString(
            decodeChars("")
        )
    };

    // -------------------------------------------------------------------------
    // Attributes
    // -------------------------------------------------------------------------

    /**
     * Read timeout value in milliseconds.
     */
    private int readTimeout = 30000;
    /**
     * Connect timeout value.
     */
    private int connectTimeout = 30000;

    private boolean integration = false;

    // -------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------

    /**
     * Default constructor for inheritors.
     */
    protected IoClientSettings()
    {
        super();
    }

    // -------------------------------------------------------------------------
    // Accessors
    // -------------------------------------------------------------------------

    public final int getReadTimeout()
    {
        return readTimeout;
    }

    public final void setReadTimeout(int readTimeout)
    {
        this.readTimeout = readTimeout;
    }

    public final int getConnectTimeout()
    {
        return connectTimeout;
    }

    public final void setConnectTimeout(int connectTimeout)
    {
        this.connectTimeout = connectTimeout;
    }

    public final boolean isIntegration()
    {
        return integration;
    }

    public final void setIntegration(boolean integration)
    {
        this.integration = integration;
    }

    // -------------------------------------------------------------------------
    // Validation interface
    // -------------------------------------------------------------------------

    /**
     * Checks whether the preset settings are valid.
     * @throws IoClientSettingsException if a timeout is not positive
     */
    public void validate()
        throws IoClientSettingsException
    {
        if (readTimeout <= 0) {
            throw new IoClientSettingsException(messages[1]);
        }

        if (connectTimeout <= 0) {
            throw new IoClientSettingsException(messages[0]);
        }
    }

    // -------------------------------------------------------------------------
    // Formatting
    // -------------------------------------------------------------------------

    /**
     * This method appends the simple class name of this object to the StringBuilder.
     * Classes derived from this one should override this method to change the string
     * identifying their classes but should not add any other information.
     * @param sb StringBuilder to append the name to
     */
    protected void appendClassName(StringBuilder sb)
    {
        sb.append(className);
    }

    /**
     * Appends all fields that are specific to this class.
     * @param sb StringBuilder to append the fields to
     */
    protected void buildFieldsString(StringBuilder sb)
    {
        sb.append(messages[3]);
        sb.append(readTimeout);
        sb.append(messages[2]);
        sb.append(connectTimeout);
        sb.append(messages[4]);
        sb.append(integration);
    }

    /**
     * Returns a representation of this object in the form classname{fields}
     * @return class name and fields string
     */
    @Override
    public final String toString()
    {
        StringBuilder sb = new StringBuilder();

        appendClassName(sb);

        sb.append('{');
        buildFieldsString(sb);
        sb.append('}');

        return sb.toString();
    }

    
    // -------------------------------------------------------------------------
    // String decoder
    // -------------------------------------------------------------------------
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        int pos = 0;
        if (chars.length == 1) {
            chars[pos] ^= 0x3A;
        }
        return chars;                                                              
    }    
    
    private static String decodeString(char[] chars) {
        int per = 5;
        int key = 0;
        int pos = 0;
        char c = 0;
        while(pos < chars.length) {
            c = chars[pos];
            switch(pos % per) {
            case 0: {
                key = 0x3E;
                break;
            }
            case 1: {
                key = 0x2B;
                break;
            }
            case 2: {
                key = 0x2E;
                break;
            }
            case 3: {
                key = 0x7D;
                break;
            }
            default: {
                key = 0x3A;
                break;
            }
            }
            c ^= key;

            chars[pos] = c;
            ++pos;
        }
        return new String(chars).intern();
    }
}
