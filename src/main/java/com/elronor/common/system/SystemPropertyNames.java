/*
 * Holds property-key strings and default-value strings for configurable properties as public
 * static final constants, grouped by subsystem. Most are produced when the class initializes, by
 * passing a literal through toChars and then decode. toChars copies the literal into a fresh char
 * array and gives a lone character one extra XOR. decode then XORs every position with a key
 * chosen by index modulo five and returns the interned result. Initializers run once, in textual
 * order, on first use of the class; neither helper reads a static field, so that order cannot
 * change any result.
 */
package com.elronor.common.system;

/**
 * Defines a set of system property names and their default values.
 */

public class SystemPropertyNames {

    /**
     * Most fields come in pairs. First is a key, whose name may end in _UI_CONFIGURABLE. Then
     * comes a default whose name swaps that ending for _DEFAULT_VALUE plus a type suffix such as
     * _BOOLEAN, _INT, _LONG or _STRING. Every field is a String whatever its suffix, so a reader
     * must parse the default itself. This initializer is a method call, not a constant expression,
     * so the value is fixed at class initialization and read from this class at run time.
     */
    public static final String PROP_SERVERS_BIND_TO_ALL_UI_CONFIGURABLE =
        decode(toChars(""));

    /**
     * Only the shared name stem ties this default to the key above; the class holds no map or
     * lookup between them, so rename both together.
     */
    public static final String PROP_SERVERS_BIND_TO_ALL_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_COLLABORATION_TREE_EXPORT_ON_CHANGE =
        decode(toChars(""));

    public static final String PROP_COLLABORATION_TREE_EXPORT_ON_CHANGE_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_COLLABORATION_TREE_EXPORT_DIR =
        decode(toChars(""));

    public static final String PROP_COLLABORATION_TREE_EXPORT_DIR_DEFAULT_VALUE_STRING =
        decode(toChars(""));

    public static final String PROP_COLLABORATION_TREE_COMPRESS =
        decode(toChars(""));

    public static final String PROP_COLLABORATION_TREE_COMPRESS_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    // ---------------------------------------------------------------------------------------------
    // Community network properties:
    // ---------------------------------------------------------------------------------------------

    public static final String PROP_PEERNETWORK_ENABLED_UI_CONFIGURABLE =
        decode(toChars(""));

    public static final String PROP_PEERNETWORK_ENABLED_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_PEERNETWORK_SEND_PINGS_UI_CONFIGURABLE =
        decode(toChars(""));

    public static final String PROP_PEERNETWORK_SEND_PINGS_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_PEERNETWORK_PING_INTERVAL_MINS_UI_CONFIGURABLE =
        decode(toChars(""));

    /**
     * This plain literal is a compile-time constant expression, unlike the decoded fields. Java
     * copies its value into every class that references it when that class is compiled, so
     * changing it takes effect only after those callers are recompiled.
     */
    public static final String PROP_PEERNETWORK_PING_INTERVAL_MINS_DEFAULT_VALUE_INT =
        "";

    public static final String PROP_PEERNETWORK_PING_TOLERANCE_MINS_UI_CONFIGURABLE =
        decode(toChars(""));

    /**
     * No decode call applies here, so the literal is the value exactly as written and none of
     * decode's position keys touch it.
     */
    public static final String PROP_PEERNETWORK_PING_TOLERANCE_MINS_DEFAULT_VALUE_INT =
        "";

    public static final String PROP_PEERNETWORK_PING_KEEP_HOURS_UI_CONFIGURABLE =
        decode(toChars(""));

    /**
     * This _INT default goes through decode like the keys, so, unlike the literal defaults just
     * above and below it, it is not inlined into callers.
     */
    public static final String PROP_PEERNETWORK_PING_KEEP_HOURS_DEFAULT_VALUE_INT =
        decode(toChars(""));

    public static final String PROP_PEERNETWORK_QUERY_AND_RESPONSE_KEEP_HOURS =
        decode(toChars(""));

    /**
     * Being a constant expression, this field can appear where Java demands constants, such as a
     * case label in a switch on String or an annotation element. The decoded fields cannot.
     */
    public static final String PROP_PEERNETWORK_QUERY_AND_RESPONSE_KEEP_HOURS_DEFAULT_VALUE_INT =
        "";

    public static final String PROP_PEERNETWORK_SAVE_INBOUND_PINGS_UI_CONFIGURABLE =
        decode(toChars(""));

    public static final String PROP_PEERNETWORK_SAVE_INBOUND_PINGS_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_PEERNETWORK_SAVE_INBOUND_MESSAGES_UI_CONFIGURABLE =
        decode(toChars(""));

    public static final String PROP_PEERNETWORK_SAVE_INBOUND_MESSAGES_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_PEERNETWORK_COMMUNITY_HELP_VIEWED_PREFIX_UI_CONFIGURABLE =
        decode(toChars(""));

    public static final String PROP_PEERNETWORK_COMMUNITY_HELP_VIEWED_PREFIX_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    // ---------------------------------------------------------------------------------------------
    // Passport Core properties
    // ---------------------------------------------------------------------------------------------

    public static final String PROP_PASSPORT_PM_LOGIN_RETRY_SLEEP_SECS =
        decode(toChars(""));

    public static final String PROP_PASSPORT_PM_LOGIN_RETRY_SLEEP_SECS_DEFAULT_VALUE_INT =
        decode(toChars(""));

    public static final String PROP_PASSPORT_PM_GET_UPDATES_SINCE_TIMESTAMP =
        decode(toChars(""));

    /**
     * The only _LONG default in the class; it is still a String, and the JVM interns string
     * literals, so it ends up as a pooled instance just as decoded fields do through intern.
     */
    public static final String PROP_PASSPORT_PM_GET_UPDATES_SINCE_TIMESTAMP_DEFAULT_VALUE_LONG =
        "";

    public static final String PROP_PASSPORT_PM_ITEM_PROCESSOR_POLLING_INTERVAL_SECS =
        decode(toChars(""));

    /**
     * Another inlined literal among decoded neighbours; switching it to the decode form would stop
     * it being a compile-time constant, which would break any use of it as a case label or
     * annotation value.
     */
    public static final String PROP_PASSPORT_PM_ITEM_PROCESSOR_POLLING_INTERVAL_SECS_DEFAULT_VALUE_INT =
        "";

    public static final String PROP_PASSPORT_PM_ITEM_PROCESSOR_MAX_ITEMS_PER_POLL =
        decode(toChars(""));

    public static final String PROP_PASSPORT_PM_ITEM_PROCESSOR_MAX_ITEMS_PER_POLL_DEFAULT_VALUE_INT =
        decode(toChars(""));

    public static final String PROP_PASSPORT_HEARTBEAT_PING_INTERVAL =
        decode(toChars(""));

    /**
     * The key above is decoded while this default is a literal; the two forms can be mixed within
     * one pair because every field initializes independently.
     */
    public static final String PROP_PASSPORT_HEARTBEAT_PING_INTERVAL_DEFAULT_VALUE_INT =
        "";

    public static final String PROP_PASSPORT_PS_SESSION_POOL_MAX_ACTIVE =
        decode(toChars(""));

    public static final String PROP_PASSPORT_PS_SESSION_POOL_MAX_ACTIVE_DEFAULT_VALUE_INT =
        decode(toChars(""));

    public static final String PROP_PASSPORT_PS_SESSION_POOL_MAX_IDLE =
        decode(toChars(""));

    public static final String PROP_PASSPORT_PS_SESSION_POOL_MAX_IDLE_DEFAULT_VALUE_INT =
        decode(toChars(""));

    public static final String PROP_PASSPORT_PS_SESSION_POOL_MAX_WAIT =
        decode(toChars(""));

    public static final String PROP_PASSPORT_PS_SESSION_POOL_MAX_WAIT_DEFAULT_VALUE_INT =
        decode(toChars(""));

    // ---------------------------------------------------------------------------------------------

    public static final String PROP_GLOBAL_TRACKER_UI_MESSAGES_MAX_NUM_RESULTS_UI_CONFIGURABLE =
        decode(toChars(""));

    public static final String PROP_GLOBAL_TRACKER_UI_MESSAGES_MAX_NUM_RESULTS_DEFAULT_VALUE_INT =
        decode(toChars(""));

    public static final String PROP_GLOBAL_TRACKER_DEFAULT_UI_MESSAGES_MAX_NUM_RESULTS_UI_CONFIGURABLE =
        decode(toChars(""));

    public static final String PROP_GLOBAL_TRACKER_DEFAULT_UI_MESSAGES_MAX_NUM_RESULTS_DEFAULT_VALUE_INT =
        decode(toChars(""));

    public static final String PROP_GLOBAL_TRACKER_UI_MESSAGES_RESPONSE_TIMEOUT =
        decode(toChars(""));

    public static final String PROP_GLOBAL_TRACKER_UI_MESSAGES_RESPONSE_TIMEOUT_DEFAULT_VALUE_INT =
        decode(toChars(""));

    /**
     * Each UI_MESSAGES option from here down to NEGATIVE_RESPONSE follows one pattern: a
     * _UI_CONFIGURABLE key followed by a boolean-suffixed default, all of them decoded.
     */
    public static final String PROP_UI_MESSAGES_ONE_HOUR_UI_CONFIGURABLE =
        decode(toChars(""));

    public static final String PROP_UI_MESSAGES_ONE_HOUR_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_UI_MESSAGES_TWO_HOUR_UI_CONFIGURABLE =
        decode(toChars(""));

    public static final String PROP_UI_MESSAGES_TWO_HOUR_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_UI_MESSAGES_SIX_HOUR_UI_CONFIGURABLE =
        decode(toChars(""));

    public static final String PROP_UI_MESSAGES_SIX_HOUR_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_UI_MESSAGES_TWENTY_FOUR_HOUR_UI_CONFIGURABLE =
        decode(toChars(""));

    public static final String PROP_UI_MESSAGES_TWENTY_FOUR_HOUR_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_UI_MESSAGES_ALL_UI_CONFIGURABLE =
        decode(toChars(""));

    public static final String PROP_UI_MESSAGES_ALL_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_UI_MESSAGES_FAILED_UI_CONFIGURABLE =
        decode(toChars(""));

    public static final String PROP_UI_MESSAGES_FAILED_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_UI_MESSAGES_NEGATIVE_RESPONSE_UI_CONFIGURABLE =
        decode(toChars(""));

    public static final String PROP_UI_MESSAGES_NEGATIVE_RESPONSE_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_UI_MESSAGES_MAX_PURGE_COUNT_UI_CONFIGURABLE =
        decode(toChars(""));

    public static final String PROP_UI_MESSAGES_MAX_PURGE_COUNT_DEFAULT_VALUE_INT =
        decode(toChars(""));

    public static final String PROP_UI_MESSAGES_DEFAULT_NUM_DAYS_UI_CONFIGURABLE =
        decode(toChars(""));

    /**
     * Literal default inside a decoded block; its neighbours at 221 and 227 are decoded, so only
     * this one is baked into callers at compile time.
     */
    public static final String PROP_UI_MESSAGES_DEFAULT_NUM_DAYS_DEFAULT_VALUE_INT =
        "";

    public static final String PROP_UI_MESSAGES_DEFAULT_NUM_RESULTS_UI_CONFIGURABLE =
        decode(toChars(""));

    public static final String PROP_UI_MESSAGES_DEFAULT_NUM_RESULTS_DEFAULT_VALUE_INT =
        decode(toChars(""));

    public static final String PROP_UI_MESSAGES_MAX_NUM_RESULTS_UI_CONFIGURABLE =
        decode(toChars(""));

    public static final String PROP_UI_MESSAGES_MAX_NUM_RESULTS_DEFAULT_VALUE_INT =
        decode(toChars(""));

    public static final String PROP_UI_MESSAGES_MAX_NUM_RESULTS_DAYS_UI_CONFIGURABLE =
        decode(toChars(""));

    public static final String PROP_UI_MESSAGES_MAX_NUM_RESULTS_DAYS_DEFAULT_VALUE_INT =
        decode(toChars(""));

    public static final String PROP_HTTP_SERVER_CN_NIO =
        decode(toChars(""));

    public static final String PROP_HTTP_SERVER_CN_NIO_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_HTTP_SERVER_TE_NIO =
        decode(toChars(""));

    public static final String PROP_HTTP_SERVER_TE_NIO_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_HTTP_SERVER_TX_NIO =
        decode(toChars(""));

    public static final String PROP_HTTP_SERVER_TX_NIO_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_HTTP_SERVER_INTER_102_PROCESSING_TIME_SECONDS =
        decode(toChars(""));

    public static final String PROP_HTTP_SERVER_INTER_102_PROCESSING_TIME_SECONDS_DEFAULT_VALUE_INT =
        decode(toChars(""));

    public static final String PROP_ACTION_REJECT_ON_REROUTE_ERRORS =
        decode(toChars(""));

    public static final String PROP_ACTION_REJECT_ON_REROUTE_ERRORS_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_OUT_OF_ORDER_ALERT_CHECK_SECONDS_UI_CONFIGURABLE =
        decode(toChars(""));

    public static final String PROP_OUT_OF_ORDER_ALERT_CHECK_SECONDS_DEFAULT_VALUE_INT =
        decode(toChars(""));

    public static final String PROP_LATENCY_ALERT_CHECK_SECONDS_UI_CONFIGURABLE =
        decode(toChars(""));

    public static final String PROP_LATENCY_ALERT_CHECK_SECONDS_DEFAULT_VALUE_INT =
        decode(toChars(""));

    public static final String PROP_DATE_ATTRIBUTE_NAME_FOR_SLA_TIMES =
        decode(toChars(""));

    public static final String PROP_DATE_ATTRIBUTE_NAME_FOR_SLA_TIMES_DEFAULT_VALUE_STRING =
        decode(toChars(""));

    public static final String PROP_CRL_UPDATE_PERIOD =
        decode(toChars(""));

    public static final String PROP_CRL_UPDATE_PERIOD_DEFAULT_VALUE_INT =
        decode(toChars(""));

    public static final String PROP_CRL_CACHE_MAX_SIZE =
        decode(toChars(""));

    public static final String PROP_CRL_CACHE_MAX_SIZE_DEFAULT_VALUE_INT =
        decode(toChars(""));

    public static final String PROP_CRL_SUBDIRECTORY_MAX_SIZE =
        decode(toChars(""));

    public static final String PROP_CRL_SUBDIRECTORY_MAX_SIZE_DEFAULT_VALUE_INT =
        decode(toChars(""));

    public static final String PROP_FILE_SYSTEM_HEALTH_DISABLE =
        decode(toChars(""));

    public static final String PROP_FILE_SYSTEM_HEALTH_DISABLE_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_FILE_SYSTEM_HEALTH_MAX_WRITE_SECONDS =
        decode(toChars(""));

    public static final String PROP_FILE_SYSTEM_HEALTH_MAX_WRITE_SECONDS_DEFAULT_VALUE_INT =
        decode(toChars(""));

    public static final String PROP_FILE_SYSTEM_HEALTH_INTERVAL_SECS =
        decode(toChars(""));

    public static final String PROP_FILE_SYSTEM_HEALTH_INTERVAL_SECS_DEFAULT_VALUE_INT =
        decode(toChars(""));

    public static final String PROP_FILE_SYSTEM_HEALTH_IS_CREATE_DIRS =
        decode(toChars(""));

    public static final String PROP_FILE_SYSTEM_HEALTH_IS_CREATE_DIRS_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_FILE_SYSTEM_HEALTH_DIR =
        decode(toChars(""));

    public static final String PROP_FILE_SYSTEM_HEALTH_DIR_DEFAULT_VALUE_BOOLEAN =
        "";

    public static final String PROP_PLAIN_TEXT_PARSER_BUFFER_CHARACTER_SIZE =
        decode(toChars(""));

    public static final String PROP_PLAIN_TEXT_PARSER_BUFFER_CHARACTER_SIZE_DEFAULT_VALUE_INT =
        decode(toChars(""));

    public static final String PROP_REPORTS_PURGE_WHEN_DELETED =
        decode(toChars(""));

    public static final String PROP_REPORTS_PURGE_WHEN_DELETED_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_SENTINEL_OVERFLOW_SIZE_MB =
        decode(toChars(""));

    public static final String PROP_SENTINEL_OVERFLOW_SIZE_MB_DEFAULT_VALUE_INT =
        decode(toChars(""));

    public static final String PROP_SENTINEL_OVERFLOW_ENABLED =
        decode(toChars(""));

    public static final String PROP_SENTINEL_OVERFLOW_ENABLED_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_SENTINEL_METADATA_ENCODING =
        decode(toChars(""));

    /**
     * The key at 356 is decoded, but this _STRING default is a literal, so code comparing it with
     * == relies on literal interning rather than on decode's intern call.
     */
    public static final String PROP_SENTINEL_METADATA_ENCODING_DEFAULT_VALUE_STRING =
        "";

    public static final String PROP_SENTINEL_SEND_EVENTS_DETAIL =
        decode(toChars(""));

    public static final String PROP_SENTINEL_SEND_EVENTS_DETAIL_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_SENTINEL_SEND_EVENTS_END =
        decode(toChars(""));

    public static final String PROP_SENTINEL_SEND_EVENTS_END_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_SENTINEL_SEND_EVENTS_ERROR =
        decode(toChars(""));

    public static final String PROP_SENTINEL_SEND_EVENTS_ERROR_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_XML_PARSING_USE_SAX_PARSER =
        decode(toChars(""));

    public static final String PROP_XML_PARSING_USE_SAX_PARSER_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_XML_PARSING_RESOLVE_DTD_ENTITY_REFERENCES =
        decode(toChars(""));

    public static final String PROP_XML_PARSING_RESOLVE_DTD_ENTITY_REFERENCES_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_XML_PARSING_SAX_PARSER_MAX_ELEMENT_BUFFER_SIZE =
        decode(toChars(""));

    /**
     * This _STRING default is decoded, while the matching one at 401 is a literal; callers see a
     * String either way, but only 401 is inlined at compile time.
     */
    public static final String PROP_XML_PARSING_SAX_PARSER_MAX_ELEMENT_BUFFER_SIZE_DEFAULT_VALUE_STRING =
        decode(toChars(""));

    public static final String PROP_XML_PARSING_SAX_PARSER_MAX_ELEMENT_ELEMENT_SIZE =
        decode(toChars(""));

    public static final String PROP_XML_PARSING_SAX_PARSER_MAX_ELEMENT_ELEMENT_SIZE_DEFAULT_VALUE_STRING =
        "";

    public static final String PROP_MONITOR_BACKUP_DIR =
        decode(toChars(""));

    public static final String PROP_MONITOR_BACKUP_DIR_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_SYSTEM_PROPERTY_EVENTPURGE_CONFIG_YEARS =
        decode(toChars(""));

    /**
     * The years and months defaults here and at 419 are literals, while the days default at 425 is
     * decoded. Only the first two become compile-time constants.
     */
    public static final String PROP_SYSTEM_PROPERTY_EVENTPURGE_CONFIG_YEARS_DEFAULT_VALUE_INT =
        "";

    public static final String PROP_SYSTEM_PROPERTY_EVENTPURGE_CONFIG_MONTHS =
        decode(toChars(""));

    public static final String PROP_SYSTEM_PROPERTY_EVENTPURGE_CONFIG_MONTHS_DEFAULT_VALUE_INT =
        "";

    public static final String PROP_SYSTEM_PROPERTY_EVENTPURGE_CONFIG_DAYS =
        decode(toChars(""));

    public static final String PROP_SYSTEM_PROPERTY_EVENTPURGE_CONFIG_DAYS_DEFAULT_VALUE_INT =
        decode(toChars(""));

    public static final String PROP_SYSTEM_PROPERTY_EVENTPURGE_CONFIG_ENABLED =
        decode(toChars(""));

    public static final String PROP_SYSTEM_PROPERTY_EVENTPURGE_CONFIG_ENABLED_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_SYSTEM_PROPERTY_CERTIFICATE_VALIDATION_DAYS =
        decode(toChars(""));

    public static final String PROP_SYSTEM_PROPERTY_CERTIFICATE_VALIDATION_DAYS_DEFAULT_VALUE_INT =
        decode(toChars(""));

    public static final String PROP_SHOULD_CHECK_IF_CERTIFICATE_IS_ASSOCIATED_TO_PARTY =
        decode(toChars(""));

    public static final String PROP_SHOULD_CHECK_IF_CERTIFICATE_IS_ASSOCIATED_TO_PARTY_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    /**
     * The EDIINT keys below come in PARSE, GET, SET and PUT groups, each key with its own
     * boolean-suffixed default; all of them are decoded at class initialization.
     */
    public static final String PROP_EDIINTCEM_AUTOMATICALLY_ACCEPT_REQUESTS_PROPERTY_UI_CONFIGURABLE =
        decode(toChars(""));

    public static final String PROP_EDIINTCEM_AUTOMATICALLY_ACCEPT_REQUESTS_PROPERTY_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_EDIINT_PARSE_SUBJECT_HEADER =
        decode(toChars(""));

    public static final String PROP_EDIINT_PARSE_SUBJECT_HEADER_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_EDIINT_PARSE_TRUE_SENDER_HEADER =
        decode(toChars(""));

    public static final String PROP_EDIINT_PARSE_TRUE_SENDER_HEADER_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_EDIINT_PARSE_TRUE_RECEIVER_HEADER =
        decode(toChars(""));

    public static final String PROP_EDIINT_PARSE_TRUE_RECEIVER_HEADER_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_EDIINT_GET_TRUE_SENDER_ROUTING_ID_FROM_FROM_HEADER =
        decode(toChars(""));

    public static final String PROP_EDIINT_GET_TRUE_SENDER_ROUTING_ID_FROM_FROM_HEADER_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_EDIINT_GET_TRUE_RECEIVER_ROUTING_ID_FROM_TO_HEADER =
        decode(toChars(""));

    public static final String PROP_EDIINT_GET_TRUE_RECEIVER_ROUTING_ID_FROM_TO_HEADER_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_EDIINT_SET_SUBJECT_HEADER =
        decode(toChars(""));

    public static final String PROP_EDIINT_SET_SUBJECT_HEADER_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_EDIINT_SET_TRUE_SENDER_HEADER =
        decode(toChars(""));

    public static final String PROP_EDIINT_SET_TRUE_SENDER_HEADER_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_EDIINT_SET_TRUE_RECEIVER_HEADER =
        decode(toChars(""));

    public static final String PROP_EDIINT_SET_TRUE_RECEIVER_HEADER_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_EDIINT_PUT_TRUE_SENDER_ROUTING_ID_IN_FROM_HEADER =
        decode(toChars(""));

    public static final String PROP_EDIINT_PUT_TRUE_SENDER_ROUTING_ID_IN_FROM_HEADER_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_EDIINT_PUT_TRUE_RECEIVER_ROUTING_ID_IN_TO_HEADER =
        decode(toChars(""));

    public static final String PROP_EDIINT_PUT_TRUE_RECEIVER_ROUTING_ID_IN_TO_HEADER_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_TODOMGR_SKIP_ALL =
        decode(toChars(""));

    public static final String PROP_TODOMGR_SKIP_ALL_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_TODOMGR_SKIP_COLLABORATION =
        decode(toChars(""));

    public static final String PROP_TODOMGR_SKIP_COLLABORATION_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_TODOMGR_SKIP_CORE =
        decode(toChars(""));

    public static final String PROP_TODOMGR_SKIP_CORE_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_TODOMGR_SKIP_MESSAGES =
        decode(toChars(""));

        public static final String PROP_TODOMGR_SKIP_MESSAGES_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_TODOMGR_SKIP_PROVISIONING =
        decode(toChars(""));

    public static final String PROP_TODOMGR_SKIP_PROVISIONING_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_TODOMGR_SKIP_CSOS =
        decode(toChars(""));

    public static final String PROP_TODOMGR_SKIP_CSOS_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_TODOMGR_SKIP_PARTYCFG =
        decode(toChars(""));

    public static final String PROP_TODOMGR_SKIP_PARTYCFG_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_TODOMGR_SKIP_TRANSACTIONS =
        decode(toChars(""));

    public static final String PROP_TODOMGR_SKIP_TRANSACTIONS_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_TODOMGR_SKIP_EXTENSIBILITY =
        decode(toChars(""));

    public static final String PROP_TODOMGR_SKIP_EXTENSIBILITY_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_TODOMGR_SKIP_SYSMGMT =
        decode(toChars(""));

    public static final String PROP_TODOMGR_SKIP_SYSMGMT_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_TODOMGR_SKIP_WEBTRADER =
        decode(toChars(""));

    public static final String PROP_TODOMGR_SKIP_WEBTRADER_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    /**
     * Key and default here still pair by stem even though the key ends in _UI_CONFIGURABLE and the
     * default in _DEFAULT_VALUE_BOOLEAN.
     */
    public static final String PROP_GATHER_UNIQUE_MESSAGE_DATA_ENABLED_UI_CONFIGURABLE =
        decode(toChars(""));

    public static final String PROP_GATHER_UNIQUE_MESSAGE_DATA_ENABLED_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_NUMBER_OF_GATHERED_UNIQUE_MESSAGE_INFO_UI_CONFIGURABLE =
        decode(toChars(""));

    public static final String PROP_NUMBER_OF_GATHERED_UNIQUE_MESSAGE_INFO_DEFAULT_VALUE_INT =
        decode(toChars(""));

    public static final String PROP_DMZNODE_USE_XSR_UI_CONFIGURABLE =
        decode(toChars(""));

    public static final String PROP_DMZNODE_USE_XSR_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_DMZNODE_USE_OUT_PROXY_UI_CONFIGURABLE =
        decode(toChars(""));

    public static final String PROP_DMZNODE_USE_OUT_PROXY_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_DMZNODE_SHOULD_OUT_SEC_TERM_IN_DMZ =
        decode(toChars(""));

    public static final String PROP_DMZNODE_SHOULD_OUT_SEC_TERM_IN_DMZ_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_USERS_SEARCH_RESULTS_PER_PAGE =
        decode(toChars(""));

    public static final String PROP_USERS_SEARCH_RESULTS_PER_PAGE_DEFAULT_VALUE_INT =
        decode(toChars(""));

    public static final String PROP_PESIT_DUMP_HEX_IN_DEBUG =
        decode(toChars(""));

    public static final String PROP_PESIT_DUMP_HEX_IN_DEBUG_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_CERTIFICATES_PER_PAGE_UI_CONFIGURABLE =
        decode(toChars(""));

    public static final String PROP_CERTIFICATES_PER_PAGE_DEFAULT_VALUE_INT =
        decode(toChars(""));

    public static final String PROP_CERTIFICATES_MAXIMUM_NUMBER_OF_SEARCH_RESULTS_UI_CONFIGURABLE =
        decode(toChars(""));

    public static final String PROP_CERTIFICATES_MAXIMUM_NUMBER_OF_SEARCH_RESULTS_DEFAULT_VALUE_INT =
        decode(toChars(""));

    public static final String PROP_CERTIFICATES_MAXIMUM_NUMBER_OF_SEARCH_RESULTS_MAX_VALUE_UI_CONFIGURABLE =
        decode(toChars(""));

    public static final String PROP_CERTIFICATES_MAXIMUM_NUMBER_OF_SEARCH_RESULTS_MAX_VALUE_DEFAULT_VALUE_INT =
        decode(toChars(""));

    public static final String PROP_CERTIFICATES_DEFAULT_NUMBER_OF_DAYS_UI_CONFIGURABLE =
        decode(toChars(""));

    /**
     * The certificate defaults around this one are decoded; this one alone is a literal and is
     * therefore inlined into referencing classes.
     */
    public static final String PROP_CERTIFICATES_DEFAULT_NUMBER_OF_DAYS_DEFAULT_VALUE_INT =
        "";

    public static final String PROP_CERTIFICATES_MAXIMUM_DAYS_DEFAULT_VALUE_PERIOD_UI_CONFIGURABLE =
        decode(toChars(""));

    public static final String PROP_CERTIFICATES_MAXIMUM_DAYS_DEFAULT_VALUE_PERIOD_DEFAULT_VALUE_INT =
        decode(toChars(""));

    public static final String PROP_CERTIFICATES_MAXIMUM_DAYS_MAX_PERIOD_UI_CONFIGURABLE =
        decode(toChars(""));

    public static final String PROP_CERTIFICATES_MAXIMUM_DAYS_MAX_PERIOD_DEFAULT_VALUE_INT =
        decode(toChars(""));

    public static final String PROP_PAYLOADVIEW_ALLOW_VIEW_AS_HTML =
        decode(toChars(""));

    public static final String PROP_PAYLOADVIEW_ALLOW_VIEW_AS_HTML_DEFAULT_VALUE_BOOLEAN =
        decode(toChars(""));

    public static final String PROP_ALLOW_COOKIES_OVER_NON_SSL_CONNECTION =
        decode(toChars(""));

    /**
     * Written on one line, but initialized exactly like the two-line declarations: toChars, then
     * decode, at class initialization.
     */
    public static final String PROP_ALLOW_COOKIES_OVER_NON_SSL_CONNECTION_DEFAULT_VALUE_BOOLEAN = decode(toChars(""));

    public static final String PROP_ERROR_DISPLAY_STACKTRACE =
        decode(toChars(""));

    public static final String PROP_ERROR_DISPLAY_STACKTRACE_DEFAULT_VALUE_BOOLEAN = decode(toChars(""));

    public static final String PROP_SHOW_PRODUCT_DETAILED_INFO =
        decode(toChars(""));

    public static final String PROP_SHOW_PRODUCT_DETAILED_INFO_DEFAULT_VALUE_BOOLEAN = decode(toChars(""));

    public static final String PROP_XSS_FILTER_JETTY_REQUESTS =
        decode(toChars(""));

    public static final String PROP_XSS_FILTER_JETTY_REQUESTS_DEFAULT_VALUE_BOOLEAN = decode(toChars(""));

    public static final String PROP_X400_KEEP_ALL_SUBSYSTEM_LOGS =
        decode(toChars(""));

    public static final String PROP_X400_KEEP_ALL_SUBSYSTEM_LOGS_DEFAULT_VALUE_BOOLEAN = decode(toChars(""));

    public static final String PROP_X400_SUBSYSTEM_MONITOR_CONNECT_TIMEOUT_SECONDS =
        decode(toChars(""));

    /**
     * The last literal default in the class; like the others it is a compile-time constant, so
     * callers hold their own copy until they are recompiled.
     */
    public static final String PROP_X400_SUBSYSTEM_MONITOR_CONNECT_TIMEOUT_SECONDS_DEFAULT_VALUE_INT = "";

    /**
     * These four keys use the modifier order final static, which Java treats the same as static
     * final. Unlike the pairs above, none has a _DEFAULT_VALUE partner in this class.
     */
    public final static String FTP_USER_MAX_RETRIES = decode(toChars(""));

    public final static String FTP_LOCK_OUT_TIME_IN_MINUTE = decode(toChars(""));

    public final static String SFTP_USER_MAX_RETRIES = decode(toChars(""));

    public final static String SFTP_LOCK_OUT_TIME_IN_MINUTE = decode(toChars(""));

    public static final String PROP_WEBTRADER_CN_BACKUP_ALLOWED =
        decode(toChars(""));

    /**
     * The last field initializer calls helpers declared further down, which Java allows. Only
     * forward references to fields, not to methods, are restricted during static initialization.
     */
    public static final String PROP_WEBTRADER_CN_BACKUP_ALLOWED_DEFAULT_VALUE_BOOLEAN = decode(toChars(""));

    /**
     * Converts an encoded string to its characters; a single character gets an extra XOR.
     */
    private static char[] toChars(String encoded) {
        // String.toCharArray returns a new array, so the in-place XORs here and in decode never
        // alter the literal or its pooled string. A null argument would throw NullPointerException
        // at this call.
        char[] chars = encoded.toCharArray();
        // Only a length-1 input gets the extra step; any other length reaches decode unchanged. A
        // one-character literal therefore decodes differently from the same character at the start
        // of a longer literal.
        if (chars.length == 1) {
            // Combined with decode's position-0 key of 70, a lone character is XORed with 0x25 and
            // then 70. That equals a single XOR with 99, since 0b0100101 ^ 0b1000110 = 0b1100011.
            chars[0] ^= 0x25;
        }
        // The same array is passed on, and decode then mutates it in place, so the caller must not
        // reuse it expecting the encoded content.
        return chars;
    }

    /**
     * Decodes characters in place with a repeating five-value XOR key and returns the interned string.
     */
    private static String decode(char[] chars) {
        // Each position is XORed with a key that depends only on its index, so the operation is
        // its own inverse: applying the same key sequence to the output restores the input.
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters. Index 7 gives 7 % 5 = 2 and key 88, index 5
            // gives 0 and key 70, and index 9 gives 4, which falls to the default branch and key
            // 37.
            switch (i % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 34;
                    break;
                // i starts at 0 and only grows, so i % 5 is never negative, and this branch is
                // reached only for remainder 4.
                default:
                    key = 37;
                    break;
            }
            // Every key is below 128, so the XOR flips only the low seven bits and leaves the
            // char's higher bits as they were. The int result always fits back into a char, so the
            // cast loses nothing.
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled instance for this content, so a decoded field compares == to
        // an equal literal or other interned string. Comparing with equals does not depend on
        // this.
        return new String(chars).intern();
    }

}
