package com.elronor.events2.event;

import com.elronor.alerts.SourceData;
import com.elronor.events2.EventConfiguration;
import com.elronor.events2.EventManager;
import com.elronor.events2.metadata.MetadataEventContent;
import com.elronor.events2.metadata.MetadataProcessor;
import com.elronor.events2.metadata.TextMetadataProcessor;
import com.elronor.events2.metadata.XMLMetadataProcessor;
import com.elronor.persistence.AbstractPersistableObject;
import com.elronor.util.GINetUtil;
import com.elronor.util.GUIDGenerator;
import com.elronor.xml.util.XMLDomDocumentFactory;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Event extends AbstractPersistableObject implements PersistenceCapable, Serializable
{
	private static final long serialVersionUID = -8903669182703382809L;
	
	public static final String DETAIL_MESSAGE = fromXorChars(toXorChars(""));
	public static final String METADATA_CONTENT_ID = fromXorChars(toXorChars(""));

	private static String [] decodedStrings = {
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
	};
	
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(fromXorChars(toXorChars("")));

	private String id;
	private EventType eventType;
	private long timestamp;
	private String node;
	private String address;
	private String applicationName;
	private ExtendedEventContent extendedContent;
	private MetadataEventContent metadataContent;

	private transient boolean local = true;
	private transient SourceData sourceData = null;

	public static String localAddress = fromXorChars(toXorChars(""));
	public static String localNode = fromXorChars(toXorChars(""));
	public static String hostName = fromXorChars(toXorChars(""));

	private static final Logger logger;
	static
	{
		logger = Logger.getLogger(fromXorChars(toXorChars("")));
		// gather the local host info
		try
		{
			hostName = GINetUtil.getInstance().getNetworkName();
			localNode = System.getProperties().getProperty(fromXorChars(toXorChars("")));
			if (localNode == null)
			{
				localNode = hostName;
			}

			localAddress = GINetUtil.getInstance().getInetAddressForNetworkName().getHostAddress();
		}
		catch (UnknownHostException uhe)
		{
			logger.warn(fromXorChars(toXorChars("")), uhe);
		}
	}

	/**
	 * Constructor hidden to force subscribers to use instance construction method.
	 */
	private Event()
	{
		super();
	}

	/**
	 * Sets the source data
	 * 
	 * @param sourceData
	 */
	public void setSourceData(SourceData sourceData)
	{
		this.sourceData = sourceData;
	}

	/**
	 * Retrieves the source data
	 * 
	 * @return Source Data
	 */
	public SourceData getSourceData()
	{
		return sourceData;
	}

	/**
	 * Allows easy check to see if an event for a specified event type is viable (i.e. has subscribers) and therefore
	 * worthy of being instantiated.
	 * 
	 * @param eventType The event type in question.
	 * @return <code>true</code> if the given event type has registered subscribers, <code>false</code> otherwise.
	 */
	public static boolean isViable(EventType eventType)
	{
		return EventManager.getInstance().hasSubscriber(eventType);
	}

	/**
	 * @return The IP address of the local host as detected at startup.
	 */
	public static String getLocalAddress()
	{
		return localAddress;
	}

	/**
	 * @return The application name from the event configuration.
	 */
	public static String getLocalApplicationName()
	{
		return EventConfiguration.getInstance().getApplicationName();
	}

	/**
	 * @return The node for the local host as detected at startup.
	 */
	public static String getLocalNode()
	{
		return localNode;
	}

	/**
	 * @return The host name detected on the local machine.
	 */
	public static String getHostName()
	{
		return hostName;
	}

	/**
	 * @param eventType
	 * @return A new instance of Event for use with publish method.
	 */
	public static Event getInstance(EventType eventType)
	{
		return getInstance(eventType, (MetadataEventContent)null, (ExtendedEventContent)null);
	}

	/**
	 * @param eventType
	 * @param extendedEventContent
	 * @return A new instance of Event for use with publish method.
	 */
	public static Event getInstance(EventType eventType, ExtendedEventContent extendedEventContent)
	{
		return getInstance(eventType, (MetadataEventContent)null, extendedEventContent);
	}

	/**
	 * @param eventType
	 * @param detailMessage
	 * @return A new instance of Event for use with publish method.
	 */
	public static Event getInstance(EventType eventType, String detailMessage)
	{
		return getInstance(eventType, (MetadataEventContent)null, detailMessage);
	}

	/**
	 * @param eventType
	 * @param metadataContent
	 * @return A new instance of Event for use with publish method.
	 */
	public static Event getInstance(EventType eventType, MetadataEventContent metadataContent)
	{
		return getInstance(eventType, metadataContent, (ExtendedEventContent)null);
	}

	/**
	 * @param eventType
	 * @param metadataContent
	 * @param extendedContent
	 * @return A new instance of Event for use with publish method.
	 */
	public static Event getInstance(EventType eventType, MetadataEventContent metadataContent, ExtendedEventContent extendedContent)
	{
		if (!EventType.isConcreteType(eventType))
		{
			String msg = 	decodedStrings[1] + eventType;
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}

		// pre-process the metadata for this event
		if (metadataContent != null)
		{
			metadataContent.preProcessEvent(eventType, extendedContent);
		}

		logger.debug(decodedStrings[0]+ eventType);

		// use snapshot of metadata to preserve permanent record of metadata values as copy of the metadata
		Event event = new Event();
		event.initialize(eventType);
		event.setMetadataContent((metadataContent != null) ? metadataContent.takeSnapshot() : null);
		event.setExtendedContent(extendedContent);

		return event;
	}

	/**
	 * @param eventType
	 * @param metadataContent
	 * @param detailMessage
	 * @return A new instance of Event for use with publish method.
	 */
	public static Event getInstance(EventType eventType, MetadataEventContent metadataContent, String detailMessage)
	{
		return getInstance(eventType, metadataContent, new ExtendedEventContent(DETAIL_MESSAGE, detailMessage));
	}

	/**
	 * Publishes an event of the given type if it has subscribers.
	 * 
	 * @param eventType The event type to publish.
	 */
	public static void publish(EventType eventType)
	{
		if (isViable(eventType))
		{
			getInstance(eventType).publish();
		}
	}

	/**
	 * Publishes an event of the given type with metadata content if it has subscribers.
	 * 
	 * @param eventType The event type to publish.
	 * @param metadataContent The metadata content for the event.
	 */
	public static void publish(EventType eventType, MetadataEventContent metadataContent)
	{
		if (isViable(eventType))
		{
			getInstance(eventType, metadataContent).publish();
		}
	}

	/**
	 * Publishes an event of the given type with extended content if it has subscribers.
	 * 
	 * @param eventType The event type to publish.
	 * @param extendedContent The extended content for the event.
	 */
	public static void publish(EventType eventType, ExtendedEventContent extendedContent)
	{
		if (isViable(eventType))
		{
			getInstance(eventType, extendedContent).publish();
		}
	}

	/**
	 * Publishes an event of the given type with a detail message if it has subscribers.
	 * 
	 * @param eventType The event type to publish.
	 * @param detailMessage The detail message content for the event.
	 */
	public static void publish(EventType eventType, String detailMessage)
	{
		if (isViable(eventType))
		{
			getInstance(eventType, detailMessage).publish();
		}
	}

	/**
	 * Publishes an event of the given type with metadata and extended content if it has subscribers.
	 * 
	 * @param eventType The event type to publish.
	 * @param metadataContent The metadata content for the event.
	 * @param extendedContent The extended content for the event.
	 */
	public static void publish(EventType eventType, MetadataEventContent metadataContent, ExtendedEventContent extendedContent)
	{
		if (isViable(eventType))
		{
			getInstance(eventType, metadataContent, extendedContent).publish();
		}
	}

	/**
	 * Publishes an event of the given type with metadata content and a detail message if it has subscribers.
	 * 
	 * @param eventType The event type to publish.
	 * @param metadataContent The metadata content for the event.
	 * @param detailMessage The detail message content for the event.
	 */
	public static void publish(EventType eventType, MetadataEventContent metadataContent, String detailMessage)
	{
		if (isViable(eventType))
		{
			getInstance(eventType, metadataContent, detailMessage).publish();
		}
	}

	/**
	 * Publishes this event to all registered subscribers for this event type.
	 */
	public void publish()
	{
		EventManager.getInstance().publishEvent(this);
	}

	/**
	 * @return The GUID id of this event.
	 */
	public String getId()
	{
		return getId(this);
	}

	/**
	 * @return The name of this event, which is the value returned by <code>getEventType().getName()</code>.
	 */
	public String getName()
	{
		return getEventType().getName();
	}

	/**
	 * @return The address of the host that created this event.
	 */
	public String getAddress()
	{
		return getAddress(this);
	}

	/**
	 * @return The application name of the host that created this event.
	 */
	public String getApplicationName()
	{
		return getApplicationName(this);
	}

	/**
	 * @return The event type for this event.
	 */
	public EventType getEventType()
	{
		return getEventType(this);
	}

	/**
	 * Convenience method for returning the same value as <code>getEventType().getLevel()</code>
	 * 
	 * @return The event level element of the event type for this event.
	 */
	public EventLevel getEventLevel()
	{
		return getEventType(this).getLevel();
	}

	/**
	 * @return The node of the host that created this event.
	 */
	public String getNode()
	{
		return getNode(this);
	}

	/**
	 * @return The date and time this event was created.
	 */
	public Date getTimestamp()
	{
		return new Date(getTimestampMillis(this));
	}

	/**
	 * @return The metadata content of this event, which may be <code>null</code> if no metadata content exists for this
	 *         event.
	 */
	public MetadataEventContent getMetadataContent()
	{
		return getMetadataContent(this);
	}

	/**
	 * @return The extended content of this event, which may be <code>null</code> if no extended content exists for this
	 *         event.
	 */
	public ExtendedEventContent getExtendedContent()
	{
		return getExtendedContent(this);
	}

	/**
	 * @return true if the event was created in this application on in this host process
	 */
	public boolean isLocal()
	{
		return local;
	}

	/**
	 * @param b true if the event was created in this context
	 */
	public void setLocal(boolean b)
	{
		local = b;
	}

	/**
	 * For debug purposes, returns a summary of the content of this event.
	 * 
	 * @return A string containing the event type name and level, timestamp, node, address, application name and any
	 *         metadata and extended content.
	 */
	@Override
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append(decodedStrings[9]);
		buf.append(decodedStrings[4]).append(getEventType().getName());
		buf.append(decodedStrings[8]).append(getEventType().getLevel().getName());
		buf.append(decodedStrings[11]).append(DateFormat.getDateTimeInstance().format(getTimestamp()));
		buf.append(decodedStrings[6]).append(getNode());
		buf.append(decodedStrings[10]).append(getAddress());
		buf.append(decodedStrings[12]).append(getApplicationName());
		if (getMetadataContent() != null)
		{
			buf.append(decodedStrings[7]).append(getMetadataContent());
		}
		if (getExtendedContent() != null)
		{
			buf.append(decodedStrings[5]).append(getExtendedContent());
		}
		buf.append("");
		return buf.toString();
	}

	/**
	 * For debug purposes, prints an abbreviated summary of the content of this event.
	 * 
	 * @return A string containing the formatted timestamp, the event level name and the event type name.
	 */

	public String toAbbreviatedString()
	{
		StringBuffer buf = new StringBuffer();

		SimpleDateFormat abbreviatedDateFormat = new SimpleDateFormat(decodedStrings[2]);
		buf.append(abbreviatedDateFormat.format(getTimestamp()));
		buf.append(' ');
		buf.append(getEventLevel().getName());
		buf.append(' ');
		buf.append(getEventType().getName());

		return buf.toString();
	}

	/**
	 * Creates an XML representation of this event using the supplied <var>mdp</var> instance to process the metadata
	 * content of this event and convert it into XML.
	 * 
	 * @param mdp The metadata processor that will convert metadata content into XML.
	 * @return An XML representation of this event, as an XML DOM document.
	 * @throws Exception Thrown if any error occurs while creating the XML.
	 */
	public Document toXml(MetadataProcessor mdp) throws Exception
	{
		// create the base XML document
		Document xmlDoc = XMLDomDocumentFactory.getInstance().createXmlDocument(false, false);

		// define root node and append to document
		Element root = xmlDoc.createElement(decodedStrings[20]);
		xmlDoc.appendChild(root);

		// append child element for standard attributes of an event
		addXMLElement(xmlDoc, root, decodedStrings[18], getId());
		addXMLElement(xmlDoc, root, decodedStrings[15], getName());
		addXMLElement(xmlDoc, root, decodedStrings[14], getEventLevel().getName());
		addXMLElement(xmlDoc, root, decodedStrings[13], dateFormat.format(getTimestamp()));
		addXMLElement(xmlDoc, root, decodedStrings[21], dateFormat.format(new Date()));
		addXMLElement(xmlDoc, root, decodedStrings[19], getNode());

		// add element holding the extended content
		Element extendedXMLElem = addXMLElement(xmlDoc, root, decodedStrings[17], null);
		ExtendedEventContent extendedEventContent = getExtendedContent();
		if (null != extendedEventContent)
		{
			extendedXMLElem.appendChild(extendedEventContent.toXmlElement(xmlDoc));
		}

		// add element to hold metadata
		if (mdp instanceof XMLMetadataProcessor)
		{
			addXMLElement(xmlDoc, root, decodedStrings[16], null).appendChild(((XMLMetadataProcessor)mdp).toXML(xmlDoc));
		}
		else if (mdp instanceof TextMetadataProcessor)
		{
			String textMetadata = ((TextMetadataProcessor)mdp).getText();
			addXMLElement(xmlDoc, root, decodedStrings[16], textMetadata);
		}

		return xmlDoc;
	}

	/**
	 * Appends a child element to the supplied XML <var>parent</var> element representing the supplied <var>itemTag</var>
	 * with <var>itemValue</var> as the child element's text node.
	 * 
	 * @param doc The document that the parent element belongs to.
	 * @param parent The parent element that the child will be appended to.
	 * @param itemTag The tag name of the child element to append.
	 * @param itemValue The value of the text node for the new child element, or <code>null</code> if no text node child is
	 *            desired.
	 * @return Returns the child element added to the parent element, or <code>null</code> if <var>itemTag</var> is
	 *         <code>null</code>.
	 */
	protected Element addXMLElement(Document doc, Element parent, String itemTag, String itemValue)
	{
		if (null == itemTag)
		{
			return null;
		}

		Element tmp = doc.createElement(itemTag);

		parent.appendChild(tmp);
		if (null != itemValue)
		{
			tmp.appendChild(doc.createTextNode(itemValue));
		}

		return tmp;
	}

	/**
	 * Initializes the standard fields of an internal event instance.
	 * 
	 * @param eventId the event type
	 */
	private void initialize(EventType eventId)
	{
		logger.debug(decodedStrings[3]+ eventId);

		// set GUID tag for this event instance
		setId(this, GUIDGenerator.getInstance().getGUID());
		setEventType(this, eventId);
		setTimestamp(this, new Date().getTime());
		setNode(this, getLocalNode());
		setAddress(this, getLocalAddress());
		setApplicationName(this, getLocalApplicationName());
	}

	private void setExtendedContent(ExtendedEventContent extendedContent)
	{
		setExtendedContent(this, extendedContent);
	}

	private void setMetadataContent(MetadataEventContent metadataContent)
	{
		setMetadataContent(this, metadataContent);
	}
	
	@Override
	protected void preStore()
	{
		super.preStore();
		if (getMetadataContent(this) != null && !getDataStoreManager().isPersisted(getMetadataContent(this)))
		{
			getDataStoreManager().store(getMetadataContent(this));
		}
	}
	
	public void makeTransient()
	{
		if (getExtendedContent(this) != null)
		{
			getExtendedContent(this).makeTransient();
		}

		getDataStoreManager().makeTransient(this);
	}

// begin JDO instrumentation overlay

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * persistence manager for this instance, must be transient
	 */
	protected transient StateManager jdoStateManager;

	public PersistenceCapable jdoNewInstance(StateManager sm, Object oid) {
		Event result = new Event();
		result.jdoStateManager = sm;
		result.jdoFlags = LOAD_REQUIRED;
		result.jdoCopyKeyFieldsFromObjectId(oid);
		return result;
	}

	public PersistenceCapable jdoNewInstance(StateManager sm) {
		Event result = new Event();
		result.jdoStateManager = sm;
		result.jdoFlags = LOAD_REQUIRED;
		return result;
	}


	/**
	 * persistence capable superclass passed at registration
	 */
	private static Class persistenceSuperclass;

	/**
	 * flags for this instance, must be transient
	 */
	protected transient byte jdoFlags;

	private static int inheritedFieldCount;

	/**
	 * names of the managed fields
	 */
	private static String [] fieldNames = {
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		decodedStrings[17],
		decodedStrings[18],
		METADATA_CONTENT_ID,
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars(""))
	};

	static Class stringClass, eventTypeClass, extendedContentClass, metadataContentClass, eventClass;

	/**
	 * types of the managed fields
	 */
	private static Class[] fieldTypes = new Class[] {
		(stringClass != null ? stringClass : (stringClass = loadClass(fromXorChars(toXorChars(""))))), 
		(stringClass != null ? stringClass : (stringClass = loadClass(fromXorChars(toXorChars(""))))), 
		(eventTypeClass != null ? eventTypeClass : (eventTypeClass = loadClass(fromXorChars(toXorChars(""))))), 
		(extendedContentClass != null ? extendedContentClass : (extendedContentClass = loadClass(fromXorChars(toXorChars(""))))), 
		(stringClass != null ? stringClass : (stringClass = loadClass(fromXorChars(toXorChars(""))))), 
		(metadataContentClass != null ? metadataContentClass : (metadataContentClass = loadClass(fromXorChars(toXorChars(""))))), 
		(stringClass != null ? stringClass : (stringClass = loadClass(fromXorChars(toXorChars(""))))), 
		long.class
	};

	/**
	 * flags of the managed fields
	 */
	private static byte[] fieldFlags = { 21, 21, 21, 26, 21, 21, 21, 21 };

	static {
		JDOImplHelper.registerClass((eventClass != null ? eventClass : (eventClass = loadClass(fromXorChars(toXorChars(""))))), fieldNames, fieldTypes, fieldFlags, persistenceSuperclass, new com.elronor.events2.event.Event());
	}

	protected static int jdoGetManagedFieldCount() {
		return 8;
	}

	public void jdoReplaceField(int index) {
		index = index - inheritedFieldCount;
		if (index < 0 || index > 7) {
			throw new IllegalArgumentException();
		}

		switch(index) {
			case 0 : {
				// 'address'
				address = jdoStateManager.replacingStringField(this, index + inheritedFieldCount);
				return;
			}
			case 1 : {
				// 'applicationName'
				applicationName = jdoStateManager.replacingStringField(this, index + inheritedFieldCount);
				return;
			}
			case 2 : {
				// 'eventType'
				eventType = (EventType) jdoStateManager.replacingObjectField(this, index + inheritedFieldCount);
				return;
			}
			case 3 : {
				// 'extendedContent'
				extendedContent = (ExtendedEventContent) jdoStateManager.replacingObjectField(this, index + inheritedFieldCount);
				return;
			}
			case 4 : {
				// 'id'
				id = jdoStateManager.replacingStringField(this, index + inheritedFieldCount);
				return;
			}
			case 5 : {
				// 'metadataContent'
				metadataContent = (MetadataEventContent) jdoStateManager.replacingObjectField(this, index + inheritedFieldCount);
				return;
			}
			case 6 : {
				// 'node'
				node = jdoStateManager.replacingStringField(this, index + inheritedFieldCount);
				return;
			}
			case 7 : {
				// 'timestamp'
				timestamp = jdoStateManager.replacingLongField(this, index + inheritedFieldCount);
				return;
			}
			default : {
				throw new IllegalArgumentException();
			}
		}
	}

	public void jdoReplaceFields(int[] index) {
		int i = 0;
		while (i < index.length)
			jdoReplaceField(index[i++]);
	}

	public void jdoProvideField(int index) {
		index = index - inheritedFieldCount;
		if (index < 0 || index > 7) {
			throw new IllegalArgumentException();
		}

		switch(index) {
			case 0 : {
				// 'address'
				jdoStateManager.providedStringField(this, index + inheritedFieldCount, address);
				return;
			}
			case 1 : {
				// 'applicationName'
				jdoStateManager.providedStringField(this, index + inheritedFieldCount, applicationName);
				return;
			}
			case 2 : {
				// 'eventType'
				jdoStateManager.providedObjectField(this, index + inheritedFieldCount, eventType);
				return;
			}
			case 3 : {
				// 'extendedContent'
				jdoStateManager.providedObjectField(this, index + inheritedFieldCount, extendedContent);
				return;
			}
			case 4 : {
				// 'id'
				jdoStateManager.providedStringField(this, index + inheritedFieldCount, id);
				return;
			}
			case 5 : {
				// 'metadataContent'
				jdoStateManager.providedObjectField(this, index + inheritedFieldCount, metadataContent);
				return;
			}
			case 6 : {
				// 'node'
				jdoStateManager.providedStringField(this, index + inheritedFieldCount, node);
				return;
			}
			case 7 : {
				// 'timestamp'
				jdoStateManager.providedLongField(this, index + inheritedFieldCount, timestamp);
				return;
			}
			default : {
				throw new IllegalArgumentException();
			}
		}
	}

	public void jdoProvideFields(int[] index) {
		int i = 0;
		while (i < index.length)
			jdoProvideField(index[i++]);
	}

	protected void jdoCopyField(Event original, int index) {
		index = index - inheritedFieldCount;
		if (index < 0 || index > 7) {
			throw new IllegalArgumentException();
		}

		switch(index) {
			case 0 : {
				// 'address'
				address = original.address;
				return;
			}
			case 1 : {
				// 'applicationName'
				applicationName = original.applicationName;
				return;
			}
			case 2 : {
				// 'eventType'
				eventType = original.eventType;
				return;
			}
			case 3 : {
				// 'extendedContent'
				extendedContent = original.extendedContent;
				return;
			}
			case 4 : {
				// 'id'
				id = original.id;
				return;
			}
			case 5 : {
				// 'metadataContent'
				metadataContent = original.metadataContent;
				return;
			}
			case 6 : {
				// 'node'
				node = original.node;
				return;
			}
			case 7 : {
				// 'timestamp'
				timestamp = original.timestamp;
				return;
			}
			default : {
				throw new IllegalArgumentException();
			}
		}
	}

	public void jdoCopyFields(Object original, int[] index) {
		Event o = (Event) original;
		if (o.jdoStateManager != jdoStateManager)
			throw new IllegalArgumentException();
		if (jdoStateManager == null)
			throw new IllegalStateException();
		int i = 0;
		while (i < index.length)
			jdoCopyField(o, index[i++]);
	}

	public PersistenceManager jdoGetPersistenceManager() {
		return jdoStateManager == null ? null : jdoStateManager.getPersistenceManager(this);
	}

	/**
	 * helper implementation for <code>jdoGetObjectId()</code>
	 * @return the ObjectId instance associated with this instance
	 */
	public Object jdoGetObjectId() {
		return jdoStateManager == null ? null : jdoStateManager.getObjectId(this);
	}

	/**
	 * helper implementation for <code>jdoGetTransactionalObjectId()</code>
	 * @return the transactional ObjectId instance associated with this instance
	 */
	public Object jdoGetTransactionalObjectId() {
		return jdoStateManager == null ? null : jdoStateManager.getTransactionalObjectId(this);
	}

	/**
	 * helper implementation for <code>jdoIsDeleted()</code>
	 * @return true if this instance has been deleted
	 */
	public boolean jdoIsDeleted() {
		return jdoStateManager == null ? false : jdoStateManager.isDeleted(this);
	}

	/**
	 * helper implementation for <code>jdoIsDirty()</code>
	 * @return true if this instance is dirty
	 */
	public boolean jdoIsDirty() {
		return jdoStateManager == null ? false : jdoStateManager.isDirty(this);
	}

	/**
	 * helper implementation for <code>jdoIsNew()</code>
	 * @return true if this instance is new
	 */
	public boolean jdoIsNew() {
		return jdoStateManager == null ? false : jdoStateManager.isNew(this);
	}

	/**
	 * helper implementation for <code>jdoIsPersistent()</code>
	 * @return true if this instance is persistent
	 */
	public boolean jdoIsPersistent() {
		return jdoStateManager == null ? false : jdoStateManager.isPersistent(this);
	}

	/**
	 * helper implementation for <code>jdoIsTransactional()</code>
	 * @return true if this instance is transactional
	 */
	public boolean jdoIsTransactional() {
		return jdoStateManager == null ? false : jdoStateManager.isTransactional(this);
	}

	/**
	 * helper method to prepare this instance for serialization
	 */
	public void jdoPreSerialize() {
		if (jdoStateManager != null) jdoStateManager.preSerialize(this);
	}

	/**
	 * helper implementation for <code>makeDirty()</code>
	 * @param fieldName name of the field to make dirty
	 */
	public void jdoMakeDirty(String fieldName) {
		if (jdoStateManager != null) jdoStateManager.makeDirty(this, fieldName);
	}


	/**
	 * refreshes the flags from the state manager
	 */
	public void jdoReplaceFlags() {
		if (jdoStateManager == null) return;
		jdoFlags = jdoStateManager.replacingFlags(this);
	}

	public synchronized void jdoReplaceStateManager(StateManager sm) throws SecurityException {
		// if already set, check access from the attached SM
		if (jdoStateManager != null) {
			jdoStateManager = jdoStateManager.replacingStateManager(this, sm);
			return;
		}

		// if a security manager is installed, check the permission before assigning
		SecurityManager smgr = System.getSecurityManager();
		if (smgr != null) smgr.checkPermission(JDOPermission.SET_STATE_MANAGER);
		jdoStateManager = sm;
	}


	/**
	 * helper implementation for <code>jdoCopyKeyFieldsToObjectId(oid)</code>; there are no key fields
	 *  @param supplier the field supplier
	 *  @param objectId instance to store key fields into
	 */
	public void jdoCopyKeyFieldsToObjectId(PersistenceCapable.ObjectIdFieldSupplier supplier, Object objectId) {
	}

	/**
	 * helper implementation for <code>jdoCopyKeyFieldsToObjectId(oid)</code>; there are no key fields
	 *  @param objectId instance to store key fields into
	 */
	public void jdoCopyKeyFieldsToObjectId(Object objectId) {
	}

	/**
	 * helper implementation for <code>jdoCopyKeyFieldsFromObjectId(oid)</code>; there are no key fields
	 *  @param consumer the field consumer
	 *  @param oid instance to fetch key fields from
	 */
	public void jdoCopyKeyFieldsFromObjectId(PersistenceCapable.ObjectIdFieldConsumer consumer, Object oid) 
	{
		
	}

	/**
	 * helper implementation for <code>jdoCopyKeyFieldsFromObjectId(oid)</code>; there are no key fields
	 *  @param oid instance to fetch key fields from
	 */
	public void jdoCopyKeyFieldsFromObjectId(Object oid) {
	}


	/**
	 * @return a new instance of the object id; always null here
	 */
	public Object jdoNewObjectIdInstance() {
		return null;
	}

	/**
	 * @param o the <code>String</code> argument to create the
	 * object id instance
	 * @return a new instance of the object id; always null here
	 */
	public Object jdoNewObjectIdInstance(String o) {
		return null;
	}

	private static final String getAddress(Event x) {
		if (x.jdoFlags <= READ_WRITE_OK) return x.address;
		if (x.jdoStateManager == null) return x.address;
		int i = inheritedFieldCount + 0;
		if (x.jdoStateManager.isLoaded(x, i)) return x.address;
		return x.jdoStateManager.getStringField(x, i, x.address);
	}

	private static final void setAddress(Event x, String y) {
		if (x.jdoFlags == READ_WRITE_OK) {
			x.address = y;
			return;
		}
		if (x.jdoStateManager == null) {
			x.address = y;
			return;
		}
		x.jdoStateManager.setStringField(x, inheritedFieldCount + 0, x.address, y);
	}

	private static final String getApplicationName(Event x) {
		if (x.jdoFlags <= READ_WRITE_OK) return x.applicationName;
		if (x.jdoStateManager == null) return x.applicationName;
		int i = inheritedFieldCount + 1;
		if (x.jdoStateManager.isLoaded(x, i)) return x.applicationName;
		return x.jdoStateManager.getStringField(x, i, x.applicationName);
	}

	private static final void setApplicationName(Event x, String y) {
		if (x.jdoFlags == READ_WRITE_OK) {
			x.applicationName = y;
			return;
		}
		if (x.jdoStateManager == null) {
			x.applicationName = y;
			return;
		}
		x.jdoStateManager.setStringField(x, inheritedFieldCount + 1, x.applicationName, y);
	}

	private static final EventType getEventType(Event x) {
		if (x.jdoFlags <= READ_WRITE_OK) return x.eventType;
		if (x.jdoStateManager == null) return x.eventType;
		int i = inheritedFieldCount + 2;
		if (x.jdoStateManager.isLoaded(x, i)) return x.eventType;
		return (EventType) x.jdoStateManager.getObjectField(x, i, x.eventType);
	}

	private static final void setEventType(Event x, EventType y) {
		if (x.jdoFlags == READ_WRITE_OK) {
			x.eventType = y;
			return;
		}
		if (x.jdoStateManager == null) {
			x.eventType = y;
			return;
		}
		x.jdoStateManager.setObjectField(x, inheritedFieldCount + 2, x.eventType, y);
	}

	private static final ExtendedEventContent getExtendedContent(Event x) {
		if (x.jdoStateManager == null) return x.extendedContent;
		int i = inheritedFieldCount + 3;
		if (x.jdoStateManager.isLoaded(x, i)) return x.extendedContent;
		return (ExtendedEventContent) x.jdoStateManager.getObjectField(x, i, x.extendedContent);
	}

	private static final void setExtendedContent(Event x, ExtendedEventContent y) {
		if (x.jdoStateManager == null) {
			x.extendedContent = y;
			return;
		}
		x.jdoStateManager.setObjectField(x, inheritedFieldCount + 3, x.extendedContent, y);
	}

	private static final String getId(Event x) {
		if (x.jdoFlags <= READ_WRITE_OK) return x.id;
		if (x.jdoStateManager == null) return x.id;
		int i = inheritedFieldCount + 4;
		if (x.jdoStateManager.isLoaded(x, i)) return x.id;
		return x.jdoStateManager.getStringField(x, i, x.id);
	}

	private static final void setId(Event x, String y) {
		if (x.jdoFlags == READ_WRITE_OK) {
			x.id = y;
			return;
		}
		if (x.jdoStateManager == null) {
			x.id = y;
			return;
		}
		x.jdoStateManager.setStringField(x, inheritedFieldCount + 4, x.id, y);
	}

	private static final MetadataEventContent getMetadataContent(Event x) {
		if (x.jdoFlags <= READ_WRITE_OK) return x.metadataContent;
		if (x.jdoStateManager == null) return x.metadataContent;
		int i = inheritedFieldCount + 5;
		if (x.jdoStateManager.isLoaded(x, i)) return x.metadataContent;
		return (MetadataEventContent) x.jdoStateManager.getObjectField(x, i, x.metadataContent);
	}

	private static final void setMetadataContent(Event x, MetadataEventContent y) {
		if (x.jdoFlags == READ_WRITE_OK) {
			x.metadataContent = y;
			return;
		}
		if (x.jdoStateManager == null) {
			x.metadataContent = y;
			return;
		}
		x.jdoStateManager.setObjectField(x, inheritedFieldCount + 5, x.metadataContent, y);
	}

	private static final String getNode(Event x) {
		if (x.jdoFlags <= READ_WRITE_OK) return x.node;
		if (x.jdoStateManager == null) return x.node;
		int i = inheritedFieldCount + 6;
		if (x.jdoStateManager.isLoaded(x, i)) return x.node;
		return x.jdoStateManager.getStringField(x, i, x.node);
	}

	private static final void setNode(Event x, String y) {
		if (x.jdoFlags == READ_WRITE_OK) {
			x.node = y;
			return;
		}
		if (x.jdoStateManager == null) {
			x.node = y;
			return;
		}
		x.jdoStateManager.setStringField(x, inheritedFieldCount + 6, x.node, y);
	}

	private static final long getTimestampMillis(Event x) {
		if (x.jdoFlags <= READ_WRITE_OK) return x.timestamp;
		if (x.jdoStateManager == null) return x.timestamp;
		int i = inheritedFieldCount + 7;
		if (x.jdoStateManager.isLoaded(x, i)) return x.timestamp;
		return x.jdoStateManager.getLongField(x, i, x.timestamp);
	}

	private static final void setTimestamp(Event x, long y) {
		if (x.jdoFlags == READ_WRITE_OK) {
			x.timestamp = y;
			return;
		}
		if (x.jdoStateManager == null) {
			x.timestamp = y;
			return;
		}
		x.jdoStateManager.setLongField(x, inheritedFieldCount + 7, x.timestamp, y);
	}
	
	private void writeObject(ObjectOutputStream out) throws IOException {
		jdoPreSerialize();
		out.defaultWriteObject();
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
	}

	// string decoding helpers

	private static char [] toXorChars(String s) {
		char [] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 100;
		}
		return chars;
	}

	private static String fromXorChars(char [] chars) {
		char [] keys = {98, 101, 76, 10, 100};
		for (int i = 0, n = chars.length; i < n; i++) {
			chars[i] ^= keys[i % 5];
		}
		return new String(chars).intern();
	}


}
