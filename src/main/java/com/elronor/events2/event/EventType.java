/*
 * Defines the fixed set of event types as a tree keyed by underscore-separated names, each
 * carrying a severity level. Every constant is registered in the static map as concrete when its
 * initializer runs. The static block that follows then adds each missing name prefix as a
 * non-concrete LOW node, so filters can target any prefix. Lookup by name, the isOneOf prefix test
 * and readResolve all work from that map and from names rather than identity, so equality and
 * hashing use the name alone.
 */
package com.elronor.events2.event;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A node of the event type hierarchy. A type's name is its constant's name; the parent of a type is the type whose
 * name is its name up to the last '_'. The constants are the concrete types events are published with; their
 * ancestors not declared as constants exist only to be filtered on.
 */
public final class EventType implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Insertion-ordered map from name to type, holding the constants in declaration order followed
	 * by the generated ancestors. It and the level shorthands must be declared above the
	 * constants, because static initializers run in text order and t() writes into this map.
	 */
	private static final Map<String, EventType> types = new LinkedHashMap<String, EventType>();
	/**
	 * One-letter shorthands for the levels, used to keep the constant lines short.
	 */
	private static final EventLevel L = EventLevel.LOW, H = EventLevel.HIGH, W = EventLevel.WARNING, E = EventLevel.ERROR;

	/**
	 * Levels are set per constant and not inherited:
	 * Administration_Alert_CertificateValidationFault is ERROR although its parent
	 * Administration_Alert is HIGH.
	 */
	public static final EventType Administration_Alert = t("Administration_Alert", H);
	public static final EventType Administration_Alert_CertificateValidationCheck = t("Administration_Alert_CertificateValidationCheck", H);
	public static final EventType Administration_Alert_CertificateValidationFault = t("Administration_Alert_CertificateValidationFault", E);
	public static final EventType Administration_Configuration_CertificateManagement_CertificateMetadataModified = t("Administration_Configuration_CertificateManagement_CertificateMetadataModified", L);
	public static final EventType Administration_Configuration_CertificateManagement_PersonalCertificateAboutToExpire = t("Administration_Configuration_CertificateManagement_PersonalCertificateAboutToExpire", W);
	public static final EventType Administration_Configuration_CertificateManagement_PersonalCertificateAdded = t("Administration_Configuration_CertificateManagement_PersonalCertificateAdded", L);
	public static final EventType Administration_Configuration_CertificateManagement_PersonalCertificateExpired = t("Administration_Configuration_CertificateManagement_PersonalCertificateExpired", E);
	public static final EventType Administration_Configuration_CertificateManagement_PersonalCertificateNotOperational = t("Administration_Configuration_CertificateManagement_PersonalCertificateNotOperational", W);
	public static final EventType Administration_Configuration_CertificateManagement_PersonalCertificateNotYetValid = t("Administration_Configuration_CertificateManagement_PersonalCertificateNotYetValid", W);
	public static final EventType Administration_Configuration_CertificateManagement_PersonalCertificateRemoved = t("Administration_Configuration_CertificateManagement_PersonalCertificateRemoved", L);
	public static final EventType Administration_Configuration_CertificateManagement_PersonalCertificateRevoked = t("Administration_Configuration_CertificateManagement_PersonalCertificateRevoked", E);
	public static final EventType Administration_Configuration_CertificateManagement_PsePolicyUpdated = t("Administration_Configuration_CertificateManagement_PsePolicyUpdated", L);
	public static final EventType Administration_Configuration_CertificateManagement_TrustedCertificateAdded = t("Administration_Configuration_CertificateManagement_TrustedCertificateAdded", L);
	public static final EventType Administration_Configuration_CertificateManagement_TrustedCertificateRemoved = t("Administration_Configuration_CertificateManagement_TrustedCertificateRemoved", L);
	public static final EventType Administration_Configuration_CrlManagement_UpdateCompleted = t("Administration_Configuration_CrlManagement_UpdateCompleted", L);
	public static final EventType Administration_Configuration_CrlManagement_UpdateFailed = t("Administration_Configuration_CrlManagement_UpdateFailed", E);
	public static final EventType Administration_Configuration_CrlManagement_UpdateInitiated = t("Administration_Configuration_CrlManagement_UpdateInitiated", L);
	public static final EventType Administration_Configuration_DMZNode_Add = t("Administration_Configuration_DMZNode_Add", L);
	public static final EventType Administration_Configuration_DMZNode_Delete = t("Administration_Configuration_DMZNode_Delete", L);
	public static final EventType Administration_Configuration_Node_Added = t("Administration_Configuration_Node_Added", L);
	public static final EventType Administration_Configuration_Node_Removed = t("Administration_Configuration_Node_Removed", L);
	public static final EventType Administration_System_ClusterBus_ErrorEvent = t("Administration_System_ClusterBus_ErrorEvent", E);
	public static final EventType Administration_System_ClusterBus_FatalEvent = t("Administration_System_ClusterBus_FatalEvent", E);
	public static final EventType Administration_System_ClusterBus_WarningEvent = t("Administration_System_ClusterBus_WarningEvent", W);
	public static final EventType Administration_System_Node_ShutdownCompleted = t("Administration_System_Node_ShutdownCompleted", H);
	public static final EventType Administration_System_Node_StartupCompleted = t("Administration_System_Node_StartupCompleted", H);
	public static final EventType Administration_System_Node_StartupFailure = t("Administration_System_Node_StartupFailure", E);
	public static final EventType Administration_System_StartupCompleted = t("Administration_System_StartupCompleted", H);
	public static final EventType Administration_System_StartupInitiated = t("Administration_System_StartupInitiated", H);
	public static final EventType DMZNode_Connection = t("DMZNode_Connection", L);
	public static final EventType DMZNode_Disconnection = t("DMZNode_Disconnection", W);
	public static final EventType Messaging_Message = t("Messaging_Message", L);
	public static final EventType Messaging_Message_MessagePackaged = t("Messaging_Message_MessagePackaged", L);
	public static final EventType Messaging_Message_MessagePackaged_Request = t("Messaging_Message_MessagePackaged_Request", L);
	public static final EventType Messaging_Message_MessagePackaged_Response = t("Messaging_Message_MessagePackaged_Response", L);
	public static final EventType Messaging_Message_MessageRejected = t("Messaging_Message_MessageRejected", E);
	public static final EventType Messaging_Message_MessageSent = t("Messaging_Message_MessageSent", L);
	public static final EventType Messaging_Message_MessageUnpackaged = t("Messaging_Message_MessageUnpackaged", L);
	public static final EventType Messaging_Message_MessageUnpackaged_Request = t("Messaging_Message_MessageUnpackaged_Request", L);
	public static final EventType Messaging_Message_MessageUnpackaged_Response = t("Messaging_Message_MessageUnpackaged_Response", L);
	public static final EventType Messaging_Message_ParentState = t("Messaging_Message_ParentState", L);
	public static final EventType Messaging_Message_PayloadDelivered = t("Messaging_Message_PayloadDelivered", L);
	public static final EventType Messaging_Message_PayloadSplit = t("Messaging_Message_PayloadSplit", L);
	public static final EventType Messaging_Message_Rerouted = t("Messaging_Message_Rerouted", L);
	public static final EventType Messaging_Message_ResponseDelivered = t("Messaging_Message_ResponseDelivered", L);
	public static final EventType Messaging_Transport = t("Messaging_Transport", L);
	public static final EventType Messaging_Transport_ReceiveFailure = t("Messaging_Transport_ReceiveFailure", E);
	public static final EventType Messaging_Transport_SendFailure = t("Messaging_Transport_SendFailure", E);
	public static final EventType Messaging_Transport_SendFailure_OutputConnectionFailure = t("Messaging_Transport_SendFailure_OutputConnectionFailure", E);
	public static final EventType Security_Authentication_AuthenticationFailure = t("Security_Authentication_AuthenticationFailure", W);
	public static final EventType Security_Authentication_AuthenticationSuccess = t("Security_Authentication_AuthenticationSuccess", L);
	public static final EventType Security_Authentication_UserLoggedOut = t("Security_Authentication_UserLoggedOut", L);
	public static final EventType Security_Authorization_AuthorizationDenied = t("Security_Authorization_AuthorizationDenied", W);
	public static final EventType Security_Authorization_AuthorizationGranted = t("Security_Authorization_AuthorizationGranted", L);
	public static final EventType Security_Configuration_ItemChanged = t("Security_Configuration_ItemChanged", L);
	public static final EventType Security_Configuration_PasswordCreationFailure = t("Security_Configuration_PasswordCreationFailure", E);
	public static final EventType Security_Group_GroupAdded = t("Security_Group_GroupAdded", L);
	public static final EventType Security_Group_GroupRemoved = t("Security_Group_GroupRemoved", L);
	public static final EventType Security_Group_GroupUpdated = t("Security_Group_GroupUpdated", L);
	public static final EventType Security_Group_UserAddedToGroup = t("Security_Group_UserAddedToGroup", L);
	public static final EventType Security_Group_UserRemovedFromGroup = t("Security_Group_UserRemovedFromGroup", L);
	public static final EventType Security_User_LockOutRemoved = t("Security_User_LockOutRemoved", L);
	public static final EventType Security_User_LockedOut = t("Security_User_LockedOut", W);
	public static final EventType Security_User_PasswordUpdated = t("Security_User_PasswordUpdated", L);
	public static final EventType Security_User_UserAdded = t("Security_User_UserAdded", L);
	public static final EventType Security_User_UserRemoved = t("Security_User_UserRemoved", L);
	public static final EventType Security_User_UserUpdated = t("Security_User_UserUpdated", L);
	public static final EventType Security_User_UserUpdatedInternal = t("Security_User_UserUpdatedInternal", L);
	public static final EventType TX_Alerts_Document_Store = t("TX_Alerts_Document_Store", L);
	public static final EventType WebTrader_Document_Delivered = t("WebTrader_Document_Delivered", L);
	public static final EventType WebTrader_Document_Downloaded = t("WebTrader_Document_Downloaded", L);
	public static final EventType WebTrader_Document_Downloaded_Viewed = t("WebTrader_Document_Downloaded_Viewed", L);
	public static final EventType WebTrader_Document_Purged = t("WebTrader_Document_Purged", L);
	public static final EventType WebTrader_Document_Removed = t("WebTrader_Document_Removed", L);
	public static final EventType WebTrader_Document_Supplied = t("WebTrader_Document_Supplied", L);

	/**
	 * Iterates over a copy because the loop adds to the map, which would otherwise make the
	 * LinkedHashMap iterator fail.
	 */
	static
	{
		// the ancestors of the concrete types
		for (EventType type : new ArrayList<EventType>(types.values()))
		{
			// Walks the underscores from right to left, yielding each shorter prefix. For example,
			// Messaging_Transport_SendFailure_OutputConnectionFailure gives
			// Messaging_Transport_SendFailure, then Messaging_Transport, then Messaging. The loop
			// stops when no earlier underscore remains (index -1) or when one sits at index 0.
			for (int i = type.name.lastIndexOf('_'); i > 0; i = type.name.lastIndexOf('_', i - 1))
			{
				String name = type.name.substring(0, i);
				// Prefixes that are already constants, or that were added for an earlier type, are
				// skipped, so each name appears once; in the example above only Messaging is new.
				if (!types.containsKey(name))
				{
					// Generated ancestors get level LOW and are not concrete; they exist for
					// filters such as every Security event.
					types.put(name, new EventType(name, L, false));
				}
			}
		}
	}

	private final String name;
	private final EventLevel level;
	/**
	 * True only for the declared constants; this is what isConcreteType checks.
	 */
	private final boolean concrete;

	private EventType(String name, EventLevel level, boolean concrete)
	{
		this.name = name;
		this.level = level;
		this.concrete = concrete;
	}

	private static EventType t(String name, EventLevel level)
	{
		// Registers the constant under its name; a repeated name would overwrite the earlier map
		// entry, while both constants stay reachable through their fields.
		EventType type = new EventType(name, level, true);
		types.put(name, type);
		return type;
	}

	/** @return the type of the given name, or <code>null</code> if there is none */
	public static EventType getType(String name)
	{
		// Finds generated ancestors as well as constants, so Security returns the generated node.
		return name == null ? null : types.get(name);
	}

	/** @return <code>true</code> if events may be published with the given type */
	public static boolean isConcreteType(EventType type)
	{
		// Null and generated ancestors give false.
		return type != null && type.concrete;
	}

	public String getName()
	{
		return name;
	}

	public EventLevel getLevel()
	{
		return level;
	}

	/** @return <code>true</code> if this type is the given type or lies below it in the hierarchy */
	public boolean isOneOf(EventType type)
	{
		// The appended underscore limits the test to whole name segments.
		// Security_User_UserUpdatedInternal is not one of Security_User_UserUpdated, even though
		// its name starts with that text, but it is one of Security_User. A type is also one of
		// itself.
		return type != null && (name.equals(type.name) || name.startsWith(type.name + '_'));
	}

	public boolean equals(Object o)
	{
		// Name equality makes a deserialized copy equal to its constant even before readResolve
		// replaces it.
		return o instanceof EventType && name.equals(((EventType) o).name);
	}

	public int hashCode()
	{
		return name.hashCode();
	}

	public String toString()
	{
		return name;
	}

	protected Object readResolve() throws ObjectStreamException
	{
		// Swaps a deserialized instance for the registered one of the same name, so known names
		// resolve to the map's instance and == against the constants holds. An unknown name keeps
		// the deserialized object, with the level and concreteness it was written with.
		EventType type = getType(name);
		return type != null ? type : this;
	}
}
