package com.elronor.licensing;

import java.text.SimpleDateFormat;

public class LicenseConstants
{
    /**
     * Defines the license feature names common to all node types.
     */
	public interface LicenseFeatures
	{
		public static final String LICENSE_ID = "";

//      ========================================================================
//      FEATURES COMMON TO ALL PRODUCTS
//      ========================================================================

		public static final String MAXIMUM_SESSIONS = "maxUserSessions";

		public static final String MAXIMUM_USERS    = "maxUserAccounts";

		public static final String COMPANY_NAME     = "companyName";

		public static final String PRODUCT_NAME     = "productName";

		public static final String CREATION_DATE    = "creationDate";

		public static final String EXPIRATION_DATE  = "expirationDate";

//      ========================================================================
//      LICENSED NODE TYPE FEATURES
//      ========================================================================
        /**
         * The feature used by the license to determine the type of node.
         */
		public static final String NODE_TYPE        = "type";
        /**
         * The feature giving the number of licensed nodes of a type.
         */
		public static final String NODE_COUNT       = "count";

		public static final String UNLIMITED        = "unlimited";

		public static final String NEVER            = "never";

//      ========================================================================
//      CLUSTER FEATURES
//      ========================================================================
		public static final String CLUSTERED        = "clustered";

		public static final String MAX_TX_NODES    	= "maxTXnodes";
	}

	/**
	 * Defines the license constants follow by attributes specific to
	 * the TX node.
	 */
	public interface TXFeatures extends LicenseFeatures
	{
		public static final String NODE_TYPE = "";

		public static final String SERVER_API = "serverAPI";

		public static final String AGENT_API = "agentAPI";

		public static final String LDAP_SUPPORT = "ldapSupport";

        public static final String CREATE_REPORTS = "createReports";

		public static final String VIEW_PAYLOAD = "viewTransactionPayload";

		public static final String CREATE_ALERTS = "createCustomAlerts";

		public static final String MAXIMUM_AGENTS = "maximumAgents";
	}

	/**
	 * Defines the license constants follow by attributes specific to
	 * the TE node.
	 */
	public interface TEFeatures extends LicenseFeatures
	{
		public static final String NODE_TYPE = "";

		public static final String MAX_TE_NODES = "maxTEnodes";

		public static final String MAXIMUM_REMOTE_PARTIES = "maxRemoteParties";

		public static final String MAXIMUM_LOCAL_PARTIES = "maxLocalParties";

		public static final String ADVANCED_TUNING = "advancedTETuning";

		public static final String MESSAGE_PROTOCOL_AS1 = "messageProtocolAs1";

		public static final String MESSAGE_PROTOCOL_AS2 = "messageProtocolAs2";

		public static final String MESSAGE_PROTOCOL_AS3 = "messageProtocolAs3";

		public static final String MESSAGE_PROTOCOL_SMIME = "messageProtocolSmime";

		public static final String MESSAGE_PROTOCOL_EMAIL = "messageProtocolEmail";

		public static final String MESSAGE_PROTOCOL_EBXML = "messageProtocolEbXml";
		
		public static final String MESSAGE_PROTOCOL_EBXML_INTERMEDIARY =
			"messageProtocolEbXmlIntermediary";

		public static final String MESSAGE_PROTOCOL_ROSETTANET = "messageProtocolRosettaNet";

		public static final String MESSAGE_PROTOCOL_OFTP = "messageProtocolOdetteFTP";

		public static final String MESSAGE_PROTOCOL_X420 = "messageProtocolX420";

		public static final String MESSAGE_PROTOCOL_X435 = "messageProtocolX435";
		
		public static final String MESSAGE_PROTOCOL_PESIT = "synchronyTransfer";

		public static final String MESSAGE_PROTOCOL_WEB_SERVICES = "messageProtocolWebServices";

		public static final String TRANSPORT_MQSERIES = "transportMQSeries";

		public static final String TRANSPORT_JMS = "transportJms";

		public static final String TRANSPORT_WEBDAV = "transportWebDAV";

		public static final String MESSAGE_PROTOCOL_NOT_LICENSED = "notLicensed";
	}

	/**
	 * Shared date format built from an encoded pattern.
	 */
	public static final SimpleDateFormat SDF;

	static
	{
	    SDF = new SimpleDateFormat(
	            decryptToString(
	                    stringToKeyChars("")));
	}

	/**
	 * Node count value that stands for an unlimited number of nodes.
	 */
	public static final int nodeIsUnlimited = 99999;

    /**
     * @param str A string.
     * @return The string's characters, with the first one masked when
     * the string is shorter than two characters.
     */
    private static char[] stringToKeyChars(String str)
    {
        char[] chars = str.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x3E;
        }

        return chars;
    }

    /**
     * @param chars A cipher text char array.
     * @return The specified char array as a plain text String
     */
    private static String decryptToString(char[] chars)
    {
        char prime;
        for (int i = 0, n = chars.length; i < n; i++)
        {
            switch(i % 5)
            {
                case 0:
                    prime = 0x6B;
                    break;
                case 1:
                    prime = 0x0D;
                    break;
                case 2:
                    prime = 0x0E;
                    break;
                case 3:
                    prime = 0x25;
                    break;
                default:
                    prime = 0x3E;
                    break;
            }

            chars[i] ^= prime;
        }

        return (new String(chars)).intern();
    }

}
