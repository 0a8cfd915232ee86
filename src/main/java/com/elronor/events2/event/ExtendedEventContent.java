package com.elronor.events2.event;

import com.dalrolia.util.StringUtil;
import com.elronor.events2.EventSystemException;
import com.elronor.persistence.DataStoreUtil;
import com.elronor.xml.util.XMLDomDocumentFactory;
import com.elronor.xml.util.XMLUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

import org.apache.log4j.Logger;
import org.apache.xerces.util.XML11Char;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The <code>ExtendedEventContent</code> class is used to store event
 * data. Each instance of this class is made up of a name and either a
 * value or a list of subordinate ExtendedEventContent objects.
 */
public class ExtendedEventContent implements PersistenceCapable,
		Serializable {

	/** The name of this ExtendedEventContent object. */
	private String name;

	/** The value of this ExtendedEventContent object or
	 *  <code>null</code> if this ExtendedEventContent has subordinate
	 *  ExtendedEventContent objects. */
	private String value;

	/** A list of subordinate ExtendedEventContent objects. Null if
	 *  this ExtendedEventContent is a leaf. */
	private List<ExtendedEventContent> subContents;

	/** The iterator used by the iterate/next/hasNext methods to
	 *  navigate through the list of subordinate ExtendedEventContent
	 *  objects. */
	private transient Iterator currentIterator;

	/*----- JavaBeans/JDO methods -----*/

	/**
	 * Creates a new default instance of this class. This method should
	 * only be used by the JDO persistence mechanism. All other
	 * consumers should use one of the public constructors.
	 */
	protected ExtendedEventContent() {
	}

	/*----- XML utility/helper methods -----*/

	/** The name of the root element used in the XML representation
	 *  of this content. */
	private static final String rootElementName;

	/**
	 * Returns an ExtendedEventContent instance from the specified XML
	 * content.
	 * 
	 * @param xmlString  A String containing XML representing an
	 *        ExtendedEventContent.
	 * @return An ExtendedEventContent instance populated with the data
	 *         from the specified XML.
	 * @exception EventSystemException  Thrown if the specified XML is
	 *            not a valid representation of an
	 *            ExtendedEventContent.
	 */
	public static ExtendedEventContent getInstance(String xmlString)
			throws EventSystemException {
		try {
			ByteArrayInputStream input = new ByteArrayInputStream(xmlString
					.getBytes());
			Document document = XMLDomDocumentFactory.getInstance()
					.getXmlDocument(input, true, false);
			return ExtendedEventContent.getInstance(document);
		} catch (Exception e) {
			String message = stringTable[1];
			logger.error(message, e);
			throw new EventSystemException(message, e);
		}
	}

	/**
	 * Returns an ExtendedEventContent instance from the specified
	 * (parsed) XML content.
	 * 
	 * @param document  An XML DOM document containing valid XML
	 *        representing an ExtendedEventContent.
	 * @return An ExtendedEventContent instance populated with the data
	 *         from the specified XML.
	 * @exception EventSystemException  Thrown if the specified
	 *            Document does not contain a valid representation of an
	 *            ExtendedEventContent.
	 */
	public static ExtendedEventContent getInstance(Document document)
			throws EventSystemException {
		/*
		 * Find the root Element.
		 */
		Element element = document.getDocumentElement();
		if (element != null) {
			if (!rootElementName.equals(element.getNodeName())) {
				element = XMLUtil.iterateSiblingsForElement(element,
						rootElementName);
			}
			if (element != null) {
				element = XMLUtil.getFirstChildElement(element);
			}
		}
		if (element == null) {
			String message = stringTable[12];
			logger.error(message);
			throw new EventSystemException(message);
		}
		return ExtendedEventContent.getInstance(element);
	}

	/**
	 * Returns an ExtendedEventContent instance from the specified
	 * Node.
	 * 
	 * @param node  An XML DOM Node containing the XML
	 *        representation of an ExtendedEventContent.
	 * @return An ExtendedEventContent instance populated with the data
	 *         from the specified XML.
	 */
	protected static ExtendedEventContent getInstance(Node node) {
		String nodeName = StringUtil.decodeUTF8(node.getNodeName());

		// Was the EventContent built with a UTF-8 string?
		String nodeValue = null;
		Node child = node.getFirstChild();
		if (child != null) {
			nodeValue = StringUtil.decodeUTF8(child.getNodeValue());
		}

		ExtendedEventContent content = null;
		if (StringUtil.isNullEmptyOrBlank(nodeValue)) {
			content = new ExtendedEventContent(nodeName);
			NodeList childList = node.getChildNodes();
			for (int i = 0; i < childList.getLength(); i++) {
				Node childNode = childList.item(i);
				if (childNode.getNodeType() == Node.ELEMENT_NODE) {
					content.add(ExtendedEventContent.getInstance(childNode));
				}
			}
		} else {
			content = new ExtendedEventContent(nodeName, nodeValue);
		}

		return content;
	}

	/*----- Public constructors -----*/

	/**
	 * Creates a new instance of this class with the specified name.
	 * This constructor is used to create a non-leaf instance (one that
	 * has subordinate ExtendedEventContent objects).
	 * 
	 * @param name  Name of this ExtendedEventContent object.
	 * @exception IllegalArgumentException  Thrown if name is
	 *            <code>null</code> or blank.
	 */
	public ExtendedEventContent(String name) {
		setSubContentsField(this, new ArrayList<ExtendedEventContent>());
		if (StringUtil.isNullEmptyOrBlank(name)) {
			StringBuffer sb = new StringBuffer(stringTable[4]);
			sb.append(name == null ? stringTable[5] : "" + name
					+ "");
			String message = sb.toString();
			logger.error(message);
			throw new IllegalArgumentException(message);
		} else {
			setNameField(this, name);
		}
	}

	/**
	 * Creates a new instance of this class with the specified name and
	 * value. This constructor is used to create a leaf instance (one
	 * that does not have subordinate ExtendedEventContent objects).
	 * The value field is used to store the value of this leaf object.
	 * 
	 * @param name  Name of this ExtendedEventContent object.
	 * @param value  Value of this leaf ExtendedEventContent object.
	 * @exception IllegalArgumentException  Thrown if name is
	 *            <code>null</code> or blank.
	 */
	public ExtendedEventContent(String name, String value) {
		this(name);
		if (value == null) {
			StringBuffer sb = new StringBuffer(stringTable[15]);
			sb.append(name);
			sb.append(stringTable[14]);
			logger.warn(sb.toString());
			value = stringTable[5];
		}
		if (value.length() > 3750) {
			StringBuffer sb = new StringBuffer(stringTable[13]);
			sb.append(value);
			logger.warn(sb.toString());
			value = StringUtil.cutToMaxSize(value, 3750);
		}

		setValueField(this, value);
		setSubContentsField(this, null);
	}

	/*----- Public "getter" methods -----*/

	/**
	 * Returns the name of this ExtendedEventContent object.
	 *
	 * @return The name of this ExtendedEventContent object.
	 */
	public String getName() {
		return getNameField(this);
	}

	/**
	 * Returns the value of this ExtendedEventContent object or
	 * <code>null</code> if this ExtendedEventContent has subordinate
	 * ExtendedEventContent objects.
	 *
	 * @return The value of this ExtendedEventContent object or
	 *         <code>null</code> if this ExtendedEventContent has
	 *         subordinate ExtendedEventContent objects.
	 */
	public String getValue() {
		return getValueField(this);
	}

	/*----- Content management methods -----*/

	/**
	 * Adds an ExtendedEventContent to this ExtendedEventContent. If the
	 * subContent is <code>null</code> then nothing will be added.
	 * 
	 * @param subContent  The ExtendedEventContent to add.
	 * @return A reference to <code>this</code>.
	 * @exception UnsupportedOperationException  Thrown if the current
	 *            ExtendedEventContent is a leaf.
	 */
	public ExtendedEventContent add(ExtendedEventContent subContent) {
		if (subContent == null) {
			return this;
		}

		if (isLeaf()) {
			StringBuffer sb = new StringBuffer(stringTable[3]);
			sb.append(getNameField(subContent));
			sb.append(stringTable[2]);
			sb.append(getNameField(this));
			String message = sb.toString();
			logger.error(message);
			throw new UnsupportedOperationException(message);
		}

		getSubContentsField(this).add(subContent);
		return this;
	}

	/**
	 * Adds an ExtendedEventContent with the specified name and value to
	 * this ExtendedEventContent. If the value is <code>null</code> then
	 * nothing will be added.
	 * 
	 * @param name  The name of the ExtendedEventContent to add.
	 * @param value  The value of the ExtendedEventContent to add.
	 * @return A reference to <code>this</code>.
	 * @exception UnsupportedOperationException  Thrown if the current
	 *            ExtendedEventContent is a leaf.
	 */
	public ExtendedEventContent add(String name, Object value) {
		if (value == null) {
			return this;
		}
		return add(new ExtendedEventContent(name, value.toString()));
	}

	/**
	 * Returns <code>true</code> if this ExtendedEventContent instance
	 * is a leaf (one that does not have any subordinate
	 * ExtendedEventContent objects).
	 * 
	 * @return <code>true</code> if this ExtendedEventContent instance
	 *         is a leaf.
	 */
	public boolean isLeaf() {
		return getValueField(this) != null;
	}

	/*----- Iteration methods -----*/

	/**
	 * Starts an iteration through the subordinate ExtendedEventContent
	 * objects that are part of this ExtendedEventContent.
	 * 
	 * @exception UnsupportedOperationException  Thrown if the current
	 *            ExtendedEventContent is a leaf.
	 */
	public void iterate() {
		if (isLeaf()) {
			StringBuffer sb = new StringBuffer(stringTable[6]);
			sb.append(getNameField(this));
			String message = sb.toString();
			logger.error(message);
			throw new UnsupportedOperationException(message);
		}

		currentIterator = getSubContentsField(this).iterator();
	}

	/**
	 * Returns <code>true</code> if this ExtendedEventContent has more
	 * ExtendedEventContent objects. (In other words, returns
	 * <code>true</code> if <code>next</code> would return an element
	 * rather than throwing an exception.)
	 *
	 * @return <code>true</code> if the iterator has more ExtendedEventContent
	 *         objects.
	 */
	public boolean hasNext() {
		return currentIterator.hasNext();
	}

	/**
	 * Returns the next ExtendedEventContent in the iteration.
	 * 
	 * @return The next ExtendedEventContent in the iteration.
	 * @exception java.util.NoSuchElementException
	 *            iteration has no more elements.
	 */
	public ExtendedEventContent next() {
		return (ExtendedEventContent) currentIterator.next();
	}

	/*----- Search methods -----*/

	/**
	 * Recursively searches through this ExtendedEventContent for the
	 * ExtendedEventContent with the matching name.
	 *
	 * @param name  The search criteria used to locate an
	 *        ExtendedEventContent.
	 * @return The ExtendedEventContent with the matching name or
	 *         <code>null</code> if an ExtendedEventContent with that
	 *         name could not be found.
	 */
	public ExtendedEventContent find(String name) {
		if (this.getName().equals(name)) {
			return this;
		}

		if (isLeaf()) {
			return null;
		}

		iterate();
		while (hasNext()) {
			ExtendedEventContent subContent = next();
			ExtendedEventContent found = subContent.find(name);
			if (found != null) {
				return found;
			}
		}

		return null;
	}

	/**
	 * Recursively searches through this ExtendedEventContent for leaf
	 * ExtendedEventContent objects with the matching name.
	 *
	 * @param name  The search criteria used to locate an
	 *        ExtendedEventContent.
	 * @return A leaf ExtendedEventContent with the matching name or
	 *         <code>null</code> if a leaf ExtendedEventContent with
	 *         that name could not be found.
	 */
	public ExtendedEventContent findLeaf(String name) {
		if (isLeaf()) {
			return this.getName().equals(name) ? this : null;
		}

		iterate();
		while (hasNext()) {
			ExtendedEventContent subContent = next();
			ExtendedEventContent found = subContent.findLeaf(name);
			if (found != null) {
				return found;
			}
		}

		return null;
	}

	/*----- java.lang.Object methods -----*/

	/**
	 * Compares two ExtendedEventContent objects. Returns
	 * <code>true</code> if all name/value fields and all subordinate
	 * ExtendedEventContent objects are identical. Otherwise,
	 * <code>false</code> is returned.
	 */
	public boolean equals(Object obj) {
		if (obj == null)
			return false;

		if (this == obj)
			return true;

		if (!this.getClass().equals(obj.getClass())) {
			return false;
		}

		ExtendedEventContent eec = (ExtendedEventContent) obj;
		return objectsEqual(getNameField(this), getNameField(eec))
				&& objectsEqual(getValueField(this), getValueField(eec))
				&& objectsEqual(getSubContentsField(this), getSubContentsField(eec));
	}

	/**
	 * Returns a computed index based on the name, value, and
	 * subordinate ExtendedEventContent objects.
	 */
	public int hashCode() {
		int hash = getNameField(this).hashCode();
		if (getValueField(this) != null)
			hash += getValueField(this).hashCode();
		if (getSubContentsField(this) != null)
			hash += getSubContentsField(this).hashCode();
		return hash;
	}

	/**
	 * Returns a debug display string for this
	 * ExtendedEventContent object and all subordinate
	 * ExtendedEventContent objects. The string returned is a parenthesized
	 * expression similar to LISP.
	 */
	public String toString() {
		return toString(Integer.MAX_VALUE);
	}

	/**
	 * Returns a debug display string for this
	 * ExtendedEventContent object and up to <code>depth</code> levels of
	 * subordinate ExtendedEventContent objects. The string returned is a
	 * parenthesized expression similar to LISP.
	 */
	public String toString(int depth) {
		StringBuffer sb = new StringBuffer();

		if (depth > 0) {
			sb.append(getNameField(this)).append('(');
			if (isLeaf()) {
				sb.append(getValueField(this));
			} else if (depth > 1) {
				boolean first = true;
				iterate();
				while (hasNext()) {
					if (!first) {
						sb.append(stringTable[16]);
					}
					ExtendedEventContent eec = next();
					sb.append(eec.toString(depth - 1));
					first = false;
				}
			}
			sb.append(')');
		}

		return sb.toString();
	}

	/**
	 * Creates an XML representation of this ExtendedEventContent and
	 * all subordinate ExtendedEventContent objects.
	 */
	public String toXml() throws EventSystemException {
		try {
			boolean coalescing = false;
			boolean expandEntityRef = false;
			Document document = XMLDomDocumentFactory.getInstance()
					.createXmlDocument(coalescing, expandEntityRef);
			Element root = document.createElement(rootElementName);
			root.appendChild(toXmlElement(document));
			document.appendChild(root);
			return XMLUtil.toXMLString(document);
		} catch (Exception e) {
			String message = stringTable[0] + getNameField(this);
			logger.error(message, e);
			throw new EventSystemException(message, e);
		}
	}

	/*----- XML utility/helper methods -----*/

	/**
	 * Returns an XML DOM tree representation of this
	 * ExtendedEventContent and all subordinate ExtendedEventContent
	 * objects.
	 */
	protected Element toXmlElement(Document document)
			throws EventSystemException {
		// loads the managed name field
		getNameField(this);
		Element element = null;

		try {
			element = document.createElement(getNameField(this));
		} catch (DOMException dex) {
			if (XML11Char.isXML11ValidName(getNameField(this))) {
				throw new EventSystemException(stringTable[10], dex);
			}

			StringBuilder sb = new StringBuilder(getNameField(this).length());
			for (int i = 0; i < getNameField(this).length(); ++i) {
				char ch = getNameField(this).charAt(i);
				if (i == 0 && !XML11Char.isXML11NameStart(ch)
						|| !XML11Char.isXML11Name(ch)) {
					sb.append('_');
				} else {
					sb.append(ch);
				}
			}

			logger.debug(stringTable[11] + getNameField(this) + stringTable[8]
					+ sb.toString() + "");
			try {
				element = document.createElement(sb.toString());
			} catch (Exception e) {
				throw new EventSystemException(stringTable[9] + getNameField(this)
						+ stringTable[7], e);
			}
		}

		if (isLeaf()) {
			element.appendChild(document.createTextNode(StringUtil
					.encodeUTF8(getValueField(this))));
		} else {
			for (ExtendedEventContent subContent : (List<ExtendedEventContent>) getSubContentsField(this)) {
				element.appendChild(subContent.toXmlElement(document));
			}
		}

		return element;
	}

	/**
	 * Compares two objects for equality. There is no way to use the
	 * <code>equals</code> method if an object is <code>null</code>. So
	 * this method is used to perform object equality tests where the
	 * objects may be <code>null</code>.
	 */
	private boolean objectsEqual(Object obj1, Object obj2) {
		return obj1 == null ? obj2 == null : obj1.equals(obj2);
	}

	/*======================================================================
	 * Code below this POINT is JDO specific!!!
	 *======================================================================*/

	/**
	 * Makes this object and all ExtendedEventContent objects rooted at
	 * this one transient in the datastore.
	 */
	void makeTransient() {
		if (null != getSubContentsField(this))
			for (ExtendedEventContent subContent : (List<ExtendedEventContent>) getSubContentsField(this)) {
				subContent.makeTransient();
			}
		DataStoreUtil.getDataStoreManager(this).makeTransient(this);
	}

	protected transient StateManager jdoStateManager;

	protected transient byte jdoFlags;

	static Class cachedStringClass;

	static Class cachedListClass;

	static Class cachedContentClass;

	private static final long serialVersionUID = -316483419779584113L;

	private static String[] stringTable;

	private static final Logger logger;

	private static String[] jdoFieldNames;

	private static Class[] jdoFieldTypes;

	private static Class jdoSuperClass;

	private static byte[] jdoFieldFlags;

	private static int fieldOffset;

	static {
		String[] strings = new String[17];
		rootElementName = xorToString(xorToChars(""));

		strings[0] = xorToString(xorToChars(""));
		strings[1] = xorToString(xorToChars(""));
		strings[2] = xorToString(xorToChars(""));
		strings[3] = xorToString(xorToChars(""));
		strings[4] = xorToString(xorToChars(""));
		strings[5] = xorToString(xorToChars(""));
		strings[6] = xorToString(xorToChars(""));
		strings[7] = xorToString(xorToChars(""));
		strings[8] = xorToString(xorToChars(""));
		strings[9] = xorToString(xorToChars(""));
		strings[10] = xorToString(xorToChars(""));
		strings[11] = xorToString(xorToChars(""));
		strings[12] = xorToString(xorToChars(""));
		strings[13] = xorToString(xorToChars(""));
		strings[14] = xorToString(xorToChars(""));
		strings[15] = xorToString(xorToChars(""));
		strings[16] = xorToString(xorToChars(""));

		stringTable = strings;

		logger = Logger.getLogger(xorToString(xorToChars("")));

		jdoFieldNames = new String[] {
				xorToString(xorToChars("")),
				xorToString(xorToChars("")),
				xorToString(xorToChars("")),
		};
		jdoFieldTypes = new Class[] {
				(cachedStringClass != null) ? cachedStringClass
						: (cachedStringClass = loadClass(xorToString(xorToChars("")))),
				(cachedListClass != null) ? cachedListClass
						: (cachedListClass = loadClass(xorToString(xorToChars("")))),
				(cachedStringClass != null) ? cachedStringClass
						: (cachedStringClass = loadClass(xorToString(xorToChars("")))), };
		jdoFieldFlags = new byte[] { 21, 26, 21 };
		JDOImplHelper
				.registerClass(
						(cachedContentClass != null) ? cachedContentClass
								: (cachedContentClass = loadClass(xorToString(xorToChars("")))),
						jdoFieldNames, jdoFieldTypes, jdoFieldFlags,
						jdoSuperClass, new ExtendedEventContent());
	}

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	public PersistenceCapable jdoNewInstance(StateManager stateManager,
			Object objectId) {
		ExtendedEventContent instance = new ExtendedEventContent();
		instance.jdoStateManager = stateManager;
		instance.jdoFlags = LOAD_REQUIRED;
		instance.jdoCopyKeyFieldsFromObjectId(objectId);
		return instance;
	}

	public PersistenceCapable jdoNewInstance(StateManager stateManager) {
		ExtendedEventContent instance = new ExtendedEventContent();
		instance.jdoStateManager = stateManager;
		instance.jdoFlags = LOAD_REQUIRED;
		return instance;
	}

	protected static int jdoGetManagedFieldCount() {
		return 3;
	}

	public void jdoReplaceField(int fieldNumber) {
		int i = fieldNumber - fieldOffset;
		if (i < 0)
			throw new IllegalArgumentException();
		switch (i) {
		case 0:
			this.name = this.jdoStateManager.replacingStringField(this,
					fieldNumber);
			return;
		case 1:
			this.subContents = ((List) this.jdoStateManager.replacingObjectField(this,
					fieldNumber));
			return;
		case 2:
			this.value = this.jdoStateManager.replacingStringField(this,
					fieldNumber);
			return;
		default:
			throw new IllegalArgumentException();
		}
	}

	public void jdoReplaceFields(int[] fieldNumbers) {
		for (int i = 0; i < fieldNumbers.length; i++)
			jdoReplaceField(fieldNumbers[i]);
	}

	public void jdoProvideField(int fieldNumber) {
		int i = fieldNumber - fieldOffset;
		if (i < 0)
			throw new IllegalArgumentException();
		switch (i) {
		case 0:
			this.jdoStateManager.providedStringField(this, fieldNumber, this.name);
			return;
		case 1:
			this.jdoStateManager.providedObjectField(this, fieldNumber, this.subContents);
			return;
		case 2:
			this.jdoStateManager.providedStringField(this, fieldNumber, this.value);
			return;
		default:
			throw new IllegalArgumentException();
		}
	}

	public void jdoProvideFields(int[] fieldNumbers) {
		for (int i = 0; i < fieldNumbers.length; i++)
			jdoProvideField(fieldNumbers[i]);
	}

	protected void jdoCopyField(ExtendedEventContent other, int fieldNumber) {
		int i = fieldNumber - fieldOffset;
		if (i < 0)
			throw new IllegalArgumentException();
		switch (i) {
		case 0:
			this.name = other.name;
			return;
		case 1:
			this.subContents = other.subContents;
			return;
		case 2:
			this.value = other.value;
			return;
		default:
			throw new IllegalArgumentException();
		}
	}

	public void jdoCopyFields(Object source, int[] fieldNumbers) {
		ExtendedEventContent other = (ExtendedEventContent) source;
		if (other.jdoStateManager != this.jdoStateManager)
			throw new IllegalArgumentException();
		if (jdoStateManager == null)
			throw new IllegalStateException();
		for (int i = 0; i < fieldNumbers.length; i++)
			jdoCopyField(other, fieldNumbers[i]);
	}

	public PersistenceManager jdoGetPersistenceManager() {
		if (jdoStateManager == null)
			return null;
		return this.jdoStateManager.getPersistenceManager(this);
	}

	public Object jdoGetObjectId() {
		if (this.jdoStateManager == null)
			return null;
		return this.jdoStateManager.getObjectId(this);
	}

	public Object jdoGetTransactionalObjectId() {
		if (jdoStateManager == null)
			return null;
		return this.jdoStateManager.getTransactionalObjectId(this);
	}

	public boolean jdoIsDeleted() {
		if (jdoStateManager == null)
			return false;
		return this.jdoStateManager.isDeleted(this);
	}

	public boolean jdoIsDirty() {
		if (jdoStateManager == null)
			return false;
		return this.jdoStateManager.isDirty(this);
	}

	public boolean jdoIsNew() {
		if (jdoStateManager == null)
			return false;
		return this.jdoStateManager.isNew(this);
	}

	public boolean jdoIsPersistent() {
		if (jdoStateManager == null)
			return false;
		return this.jdoStateManager.isPersistent(this);
	}

	public boolean jdoIsTransactional() {
		if (jdoStateManager == null)
			return false;
		return this.jdoStateManager.isTransactional(this);
	}

	public void jdoPreSerialize() {
		if (jdoStateManager == null)
			return;
		this.jdoStateManager.preSerialize(this);
	}

	public void jdoMakeDirty(String fieldName) {
		if (this.jdoStateManager == null)
			return;
		this.jdoStateManager.makeDirty(this, fieldName);
	}

	public void jdoReplaceFlags() {
		if (jdoStateManager == null)
			return;
		this.jdoFlags = this.jdoStateManager.replacingFlags(this);
	}

	public synchronized void jdoReplaceStateManager(StateManager stateManager)
			throws SecurityException {
		if (this.jdoStateManager != null) {
			this.jdoStateManager = this.jdoStateManager.replacingStateManager(this,
					stateManager);
		} else {
			SecurityManager securityManager = System.getSecurityManager();

			if (securityManager != null)
				securityManager
						.checkPermission(JDOPermission.SET_STATE_MANAGER);
			this.jdoStateManager = stateManager;
		}
	}

	public void jdoCopyKeyFieldsToObjectId(ObjectIdFieldSupplier fieldSupplier,
			Object objectId) {
	}

	public void jdoCopyKeyFieldsToObjectId(Object objectId) {
	}

	public void jdoCopyKeyFieldsFromObjectId(
			ObjectIdFieldConsumer fieldConsumer, Object objectId) {
	}

	public void jdoCopyKeyFieldsFromObjectId(Object objectId) {
	}

	public Object jdoNewObjectIdInstance() {
		return null;
	}

	public Object jdoNewObjectIdInstance(String entityName) {
		return null;
	}

	private static final String getNameField(ExtendedEventContent ex) {
		if (ex.jdoFlags <= READ_WRITE_OK)
			return ex.name;
		StateManager stateManager = ex.jdoStateManager;
		if (stateManager == null)
			return ex.name;
		int i = fieldOffset + 0;
		if (stateManager.isLoaded(ex, i))
			return ex.name;
		return stateManager.getStringField(ex, i, ex.name);
	}

	private static final void setNameField(ExtendedEventContent ex,
			String value) {
		if (ex.jdoFlags == READ_WRITE_OK) {
			ex.name = value;
			return;
		}
		StateManager stateManager = ex.jdoStateManager;
		if (stateManager == null) {
			ex.name = value;
			return;
		}
		stateManager.setStringField(ex, fieldOffset + 0, ex.name,
				value);
	}

	private static final List getSubContentsField(ExtendedEventContent ex) {
		StateManager stateManager = ex.jdoStateManager;
		if (stateManager == null)
			return ex.subContents;
		int i = fieldOffset + 1;
		if (stateManager.isLoaded(ex, i))
			return ex.subContents;
		return ((List) stateManager.getObjectField(ex, i, ex.subContents));
	}

	private static final void setSubContentsField(ExtendedEventContent ex,
			List value) {
		StateManager stateManager = ex.jdoStateManager;
		if (stateManager == null) {
			ex.subContents = value;
			return;
		}
		stateManager.setObjectField(ex, fieldOffset + 1, ex.subContents,
				value);
	}

	private static final String getValueField(ExtendedEventContent ex) {
		if (ex.jdoFlags <= READ_WRITE_OK)
			return ex.value;
		StateManager stateManager = ex.jdoStateManager;
		if (stateManager == null)
			return ex.value;
		int i = fieldOffset + 2;
		if (stateManager.isLoaded(ex, i))
			return ex.value;
		return stateManager.getStringField(ex, i, ex.value);
	}

	private static final void setValueField(ExtendedEventContent ex,
			String value) {
		if (ex.jdoFlags == READ_WRITE_OK) {
			ex.value = value;
			return;
		}
		StateManager stateManager = ex.jdoStateManager;
		if (stateManager == null) {
			ex.value = value;
			return;
		}
		stateManager.setStringField(ex, fieldOffset + 2, ex.value,
				value);
	}

	/**
	 * Calls the JDO pre-serialization hook before the default
	 * serialization of this object.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		jdoPreSerialize();
		out.defaultWriteObject();
	}

	/**
	 * Performs the default deserialization of this object.
	 */
	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		in.defaultReadObject();
	}

	private static char[] xorToChars(String str) {
		char[] c = str.toCharArray();
		if (c.length == 1) {
			c[0] ^= '+';
		}
		return c;
	}

	private static String xorToString(char[] c) {
		for (int i = 0, len = c.length; i < len; i++) {
			c[i] ^= (char) (i % 5 == 0 ? 'b' : i % 5 == 1 ? 'o' : i % 5 == 2 ? '(' : i % 5 == 3 ? 0x3 : '+');
		}
		return new String(c).intern();
	}
}
