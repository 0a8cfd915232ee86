package com.elronor.xml;

import com.elronor.util.StringConstant;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.DocumentFactory;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.io.DOMReader;
import org.dom4j.io.DOMWriter;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.w3c.dom.Document;

/**
 * Utility class for interacting with the DOM4J library.  Functions that
 * are common to two or more projects are here for ease of use.  This class
 * is intended to allow for a smooth transtion from the org.w3c.dom API to the
 * org.dom4j API.
 */
public class Dom4jUtil
{

	/**
	 * Creates an element in the implied default namespace (no qualifier). Any
	 * addChild call will then set its namespace equal to its parent's namespace,
	 * unless a namespace is supplied specifically.
	 *
	 * @param name Element to create, ex. for &lt;foo/&gt; use name = "foo"
	 * @return New unconnected Element.
	 */
	public static Element createElement(StringConstant name)
	{
		return createElement(name.getValue());
	}

	/**
	 * Same as calling createElement(name, null). Thus, for &lt;foo/&gt; call
	 * createElement("foo"). Any addChild call will then set its namespace
	 * equal to its parent's namespace, unless a namespace is supplied
	 * specifically.
	 *
	 * @param name Element to create in the default namespace.
	 * @return New unconnected Element.
	 */
	public static Element createElement(String name)
	{
		return createElement(name, null);
	}

	/**
	 * Creates a qualified element, using the specified namespace QName. Pass
	 * null to create in default namespace.
	 *
	 * @param name Element to create, ex. for &lt;ns:foo/&gt; use name = "foo"
	 * @param namespace Qualifiying namespace for this element. Ex. for &lt;ns:foo/&gt;
	 * populate namesapce with a  namespace whose prefix = "ns".
	 * @return New unconnected Element.
	 */
	public static Element createElement(StringConstant name, Namespace namespace)
	{
		return createElement(name.getValue(), namespace);
	}

	/**
	 * Creates a qualified element in the specified namespace. Pass null to
	 * create in default namespace.
	 *
	 * @param name Element to create.
	 * @param namespace Qualifiying namespace for this element.
	 * @return New unconnected Element.
	 */
	public static Element createElement(String name, Namespace namespace)
	{
		// The new element has no parent and no document until it is attached with addChild or made
		// a document root.
		return DocumentHelper.createElement(new QName(name, namespace));
	}

	/**
	 * Adds the specified element as a child within this element. If it's null,
	 * no-op. The element's namespace is taken as-is. 
	 *
	 * @param parent the child is added to this node as the last child.
	 * @param child Element to be added as the last child of the parent.
	 * @return The added child, null if the child was null.
	 */
	public static Element addChild(Element parent, Element child)
	{
		// With a null child the parent is never touched. With a non-null child the parent must not
		// be null.
		if (child != null)
		{
			parent.add(child);
			return child;
		}
		return null;
	}

	/**
	 * Higher order of addChild(Element, String, string, XmlNamespace) which 
	 * passes in a null namespace; implies the same namespace as the parent's.
	 *
	 * @param parent Node whose child will be added to
	 * @param child Name of the string child to add.
	 * @param value Contents of child will be the value
	 * @return Element object that's been added.
	 */
	public static Element addChild(Element parent, StringConstant child, String value)
	{
		return addChild(parent, child, value, null);
	}

	/**
	 * Adds a &lt;child&gt;&lt;/child&gt; underneath node. Leaving namespace as null means
	 * namespace of "child" is implicitly that of node. Otherwise pass in
	 * the desired namespace. A null value is stored as an empty string.
	 *
	 * @param parent Node whose child will be added to.
	 * @param child Name of the string child to add.
	 * @param value Contents of child will be the value.
	 * @param namespace Namespace of the node
	 * @return Element object that's been added.
	 */
	public static Element addChild(Element parent, StringConstant child, String value, Namespace namespace)
	{
		return addChild(parent, child.getValue(), value, namespace);
	}

	/**
	 * Higher order of addChild(Element, String, String, XmlNamespace) which 
	 * passes in a null namespace; implies the same namespace as the parent's.
	 *
	 * @param parent Node whose child will be added to.
	 * @param child name of the string child to add.
	 * @param value contents of child will be the value.
	 * @return Element object that's been added.
	 */
	public static Element addChild(Element parent, String child, String value)
	{
		return addChild(parent, child, value, null);
	}

	/**
	 * Adds a &lt;child&gt;&lt;/child&gt; underneath node. Leaving namespace as null means
	 * namespace of "child" is implicitly that of node. Otherwise pass in
	 * the desired namespace. A null value is stored as an empty string.
	 *
	 * @param parent node whose child will be added to.
	 * @param child name of the string child to add.
	 * @param value contents of child will be the value.
	 * @param namespace Namespace of the child.
	 * @return Element object that's been added.
	 */
	public static Element addChild(Element parent, String child, String value, Namespace namespace)
	{
		// De-null value
		if (value == null)
		{
			// A null value is stored as empty text. A later getElementContent therefore returns ""
			// for it, and a null from getElementContent means only that the child is absent.
			value = "";
		}

		// If no namespace passed in, get parent's namespace; if that's null,
		// assign as default. We're enforcing that if no NS passed in and parent
		// has no NS, the implied NS is default ("no" NS).
		if (namespace == null)
		{
			namespace = parent.getNamespace();
			// If the parent has no namespace either, the child is put explicitly in no namespace.
			if (namespace == null)
			{
				namespace = Namespace.NO_NAMESPACE;
			}
		}

		// The child always gets a concrete namespace here, so it is written under the same prefix
		// as its parent.
		Element childElement = createElement(child, namespace);
		childElement.setText(value);
		return addChild(parent, childElement);
	}

	/**
	 * Higher order of addChild(Element, String, int, XmlNamespce) which passes
	 * in a null namespace; implies the same namespace as the parent's.
	 *
	 * @param parent Node whose child will be added to.
	 * @param child Name of the string child to add.
	 * @param value Contents of child will be the integer's string value.
	 * @return Element object that's been added.
	 */
	public static Element addChild(Element parent, StringConstant child, int value)
	{
		return addChild(parent, child, value, null);
	}

	/**
	 * Adds a &lt;child&gt;&lt;/child&gt; underneath node. Leaving namespace as null means
	 * namespace of "child" is implicitly that of node. Otherwise pass in
	 * the desired namespace. Contents of child will be the integer's string
	 * value.
	 *
	 * @param parent Node whose child will be added to.
	 * @param child Name of the string child to add.
	 * @param value Contents of child will be the integer's string value.
	 * @param namespace Namespace to be applied to the element.
	 * @return Element object that's been added.
	 */
	public static Element addChild(Element parent, StringConstant child, int value, Namespace namespace)
	{
		return addChild(parent, child.getValue(), value, namespace);
	}
	
	/**
	 * Higher order of addChild(Element, String, int, XmlNamespce) which passes
	 * in a null namespace; implies the same namespace as the parent's.
	 *
	 * @param parent Node whose child will be added to.
	 * @param child Name of the string child to add.
	 * @param value Contents of child will be the integer's string value.
	 * @return Element object that's been added.
	 */
	public static Element addChild(Element parent, String child, int value)
	{
		return addChild(parent, child, value, null);
	}

	/**
	 * Adds a &lt;child&gt;&lt;/child&gt; underneath node. Leaving namespace as null means
	 * namespace of "child" is implicitly that of node. Otherwise pass in
	 * the desired namespace. Contents of child will be the integer's string
	 * value.
	 *
	 * @param parent Node whose child will be added to.
	 * @param child Name of the string child to add.
	 * @param value Contents of child will be the integer's string value.
	 * @param namespace Namespace to be applied to the element.
	 * @return Element object that's been added.
	 */
	public static Element addChild(Element parent, String child, int value, Namespace namespace)
	{
		// The text is the decimal form, for example -7 becomes "-7", which getElementContentAsInt
		// reads back unchanged.
		return addChild(parent, child, Integer.toString(value), namespace);
	}

	/**
	 * Higher order of addChild(Element, String, boolean, XmlNamespce) which passes
	 * in a null namespace; implies the same namespace as the parent's.
	 *
	 * @param node Node whose child will be added to.
	 * @param child Name of the string child to add.
	 * @param value Contents of child will be the boolean's string value.
	 * @return Element object that's been added.
	 */
	public static Element addChild(Element node, StringConstant child, boolean value)
	{
		return addChild(node, child, value, null);
	}

	/**
	 * Adds a &lt;child&gt;&lt;/child&gt; underneath node. Leaving namespace as null means
	 * namespace of "child" is implicitly that of node. Otherwise pass in
	 * the desired namespace. Contents of child will be the boolean's string
	 * value.
	 *
	 * @param node Node whose child will be added to.
	 * @param child Name of the string child to add.
	 * @param value Contents of child will be the boolean's string value.
	 * @param namespace Namespace to be applied to the element.
	 * @return Element object that's been added.
	 */
	public static Element addChild(Element node, StringConstant child, boolean value, Namespace namespace)
	{
		return addChild(node, child.getValue(), value, namespace);	
	}

	/**
	 * Higher order of addChild(Element, String, boolean, XmlNamespce) which passes
	 * in a null namespace; implies the same namespace as the parent's.
	 *
	 * @param node Node whose child will be added to.
	 * @param child Name of the string child to add.
	 * @param value Contents of child will be the boolean's string value.
	 * @return Element object that's been added.
	 */
	public static Element addChild(Element node, String child, boolean value)
	{
		return addChild(node, child, value, null);
	}

	/**
	 * Adds a &lt;child&gt;&lt;/child&gt; underneath node. Leaving namespace as null means
	 * namespace of "child" is implicitly that of node. Otherwise pass in the
	 * desired namespace. Contents of child will be the boolean's string value.
	 *
	 * @param node Node whose child will be added to.
	 * @param child Name of the string child to add.
	 * @param value Contents of child will be the boolean's string value.
	 * @param namespace Namespace to be applied to the element.
	 * @return Element object that's been added.
	 */
	public static Element addChild(Element node, String child, boolean value, Namespace namespace)
	{
		// The text is always "true" or "false", which getElementContentAsBoolean reads back.
		return addChild(node, child, new Boolean(value).toString(), namespace);
	}

	/**
	 * Pulls out the first (and should be only) child element of the specified
	 * name. Logically the same as the getNamedNodeItem of the old W3C Node.
	 *
	 * @param node The element whose child is to be fetched.
	 * @param child The name of the desired child.
	 * @return Child of the specified name, null if not found.
	 */
	public static Element getChild(Element node, StringConstant child)
	{
		return getChild(node, child.getValue());
	}

	/**
	 * Gets the single child by the specified name, null if not found.
	 *
	 * @param node the element to be pulled up
	 * @param child the name of its child.
	 * @return the single child matching the specified name, null if none.
	 */
	public static Element getChild(Element node, String child)
	{
		// No namespace is supplied here, unlike the three-argument form. So getChild(node, name)
		// and getChild(node, name, null) are not interchangeable.
		return node.element(child);
	}


	/**
	 * Pulls out the first (and should be only) child element of the specified
	 * name in the given namespace.
	 *
	 * @param node The element whose child is to be fetched.
	 * @param child The name of the desired child.
	 * @param ns Namespace of the child; if null, the parent element's namespace.
	 * @return Child of the specified name, null if not found.
	 */
	public static Element getChild(Element node, StringConstant child, Namespace ns)
	{
		return getChild(node, child.getValue(), ns);
	}

	/**
	 * Gets the single child by the specified name in the given namespace,
	 * null if not found.
	 *
	 * @param node the element to be pulled up
	 * @param child the name of its child.
	 * @param ns Namespace of the child; if null, the parent element's namespace.
	 * @return the single child matching the specified name, null if none.
	 */
	public static Element getChild(Element node, String child, Namespace ns)
	{
		// A null namespace means the parent's namespace, matching what addChild applies on
		// creation. Because of that, a child added without a namespace is found again without one.
		if (ns == null)
		{
			ns = node.getNamespace();
			if (ns == null)
			{
				ns = Namespace.NO_NAMESPACE;
			}
		}	
		return node.element(new QName(child, ns));
	}

	/**
	 * Pulls out all element children of the specified name; see getChildren(Element, String).
	 */
	public static List getChildren(Element node, StringConstant child)
	{
		return getChildren(node, child.getValue());
	}

	/**
	 * Pulls out all element children of the specified name. 
	 *
	 * @param node the element to be pulled up.
	 * @param child name of it's child.
	 * @return list of children
	 */
	public static List getChildren(Element node, String child)
	{
		// No namespace is supplied here, unlike the three-argument form, which defaults to the
		// parent's namespace.
		return node.elements(child);
	}

	/**
	 * Pulls out all children of the specified name in the given namespace, or in the parent's
	 * namespace when null. The list is never null.
	 */
	public static List getChildren(Element node, StringConstant child, Namespace namespace)
	{
		return getChildren(node, child.getValue(), namespace);
	}
	
	/**
	 * Pulls out a List of elements of the specified name. List will be 
	 * empty if no elements are found.
	 *
	 * @param node the element to be pulled up.
	 * @param child name of it's child.
	 * @param namespace Namespace of the children; if null, the parent element's namespace.
	 * @return a List of elements.
	 */
	public static List getChildren(Element node, String child, Namespace namespace)
	{
		if (namespace == null)
		{
			namespace = node.getNamespace();
			if (namespace == null)
			{
				namespace = Namespace.NO_NAMESPACE;
			}
		}	
		// The null check means callers always get a list, empty when nothing matches, and never
		// need their own null test.
		List list = node.elements(new QName(child, namespace));
		if (list == null)
		{
			list = new LinkedList();
		}
		return list;
	}
	

	/**
	 * Pulls out the first (and should be only) child element's text value
	 * of the specified name.
	 *
	 * @param node The parent element.
	 * @param child The name of the desired child.
	 * @return Child element's text or null if there is no such child.
	 */
	public static String getElementContent(Element node, StringConstant child)
	{
		return getElementContent(node, child, null);
	}

	/** 
	 * Given a parent node and the name of a child, returns the child's text
	 * value.
	 *
	 * @param node the parent of the child node whose value is desired.
	 * @param child the name of the child whose value is desired.
	 * @param ns if not null, the namespace of the child to be looked up 
	 * @return child element's text or null if there is no such child.
	 */
	public static String getElementContent(Element node, StringConstant child, Namespace ns)
	{
		// A null namespace here resolves to the parent's namespace through getChild, so this
		// lookup is namespace-aware even from the two-argument overload.
		Element nchild = getChild(node, child.getValue(), ns);
		if (nchild != null)
		{
			return nchild.getText();
		}
		return null;
	}

	/**
	 * Pulls out the first (and should be only) child element's text value
	 * of the specified name as an integer.
	 *
	 * @param node The parent element.
	 * @param child The name of the desired child.
	 * @return Child element's integer value, or zero if there is no such child
	 * or its text isn't a valid integer.
	 */
	public static int getElementContentAsInt(Element node, StringConstant child)
	{
		return getElementContentAsInt(node, child, null);
	}

	/** 
	 * Given a parent node and the name of a child, returns the child's text
	 * value as an integer.
	 *
	 * @param node The parent of the child node  whose value is desired.
	 * @param child The name of the child whose value is desired.
	 * @param ns Namespace of the child; if null, the parent node's namespace.
	 * @return Child element's integer value, or zero if there is no such child
	 * or its text isn't a valid integer.
	 */
	public static int getElementContentAsInt(Element node, StringConstant child, Namespace ns)
	{
		Element nchild = getChild(node, child.getValue(), ns);
		if (nchild != null)
		{
			try
			{
				// Any text parseInt rejects yields 0, the same result as a missing child. For
				// example "42" gives 42, while " 42", "4.2", "" and "2147483648" (past int range)
				// all give 0.
				return Integer.parseInt(nchild.getText());
			}
			catch (NumberFormatException e)
			{}
		}
		// This 0 is returned both when the child is missing and when its text is not an integer.
		return 0;
	}


	/**
	 * Reads the named child as a boolean in the parent's namespace. The result is false when the
	 * child is missing or its text is not "true".
	 */
	public static boolean getElementContentAsBoolean(Element node, StringConstant child)
	{
		return getElementContentAsBoolean(node, child, null);
	}

	/**
	 * Pulls out the first (and should be only) child element's text value
	 * of the specified name as a boolean.
	 *
	 * @param node the parent element.
	 * @param child the name of the desired child.
	 * @param namespace Namespace of the child; if null, the parent node's namespace.
	 * @return child element's boolean value, or false if there is no such child.
	 */
	public static boolean getElementContentAsBoolean(Element node, StringConstant child, Namespace namespace)
	{
		Element nchild = getChild(node, child.getValue(), namespace);
		if (nchild != null)
		{
			// Only "true", in any letter case, reads as true. "TRUE" gives true; "yes", "1" and ""
			// give false.
			return Boolean.valueOf(nchild.getText());
		}
		// A missing child reads as false, the same as a child whose text is not "true".
		return false;
	}
	

	/**
	 * Sets the contents of the specified child. If the child doesn't exist, 
	 * creates it.
	 *
	 * @param node the parent element.
	 * @param child the name of the child whose value is desired.
	 * @param value contents to set the child element's value to.
	 */
	public static void setElementContent(Element node, StringConstant child, String value)
	{
		setElementContent(node, child, value, null);
	}
	
	/**
	 * Sets the contents of the specified child. If the child doesn't exist, 
	 * creates it.
	 *
	 * @param node the parent element.
	 * @param child the name of the child whose value is desired.
	 * @param value contents to set the child element's value to.
	 * @param ns set the child element's namespace.
	 */
	public static void setElementContent(Element node, StringConstant child, String value, Namespace ns)
	{
		// The lookup and the create path resolve a null namespace the same way, through the
		// parent's namespace. A repeated call therefore updates the existing child instead of
		// adding a second one. Only the first matching child is changed.
		Element nchild = getChild(node, child.getValue(), ns);
		if (nchild == null)
		{
			// Only this creating path turns a null value into "". An existing child gets the value
			// passed to setText unchanged.
			addChild(node, child, value, ns);
		}
		else
		{
			nchild.setText(value);
		}
	}
	
	/** 
	 * Sets the contents of the specified child to an integer value. If the 
	 * child doesn't exist, creates it.
	 *
	 * @param node the parent element.
	 * @param child the name of the child whose value is desired.
	 * @param value contents to set the child element's value to.
	 */
	public static void setElementContent(Element node, StringConstant child, int value)
	{
		setElementContent(node, child, value, null);
	}
	
	/** 
	 * Sets the contents of the specified child to an integer value.  If the 
	 * child doesn't exist, creates it.
	 *
	 * @param node the parent element.
	 * @param child the name of the child whose value is desired.
	 * @param value the value to set the child element's value to.
	 * @param ns the namespace of the child element.
	 */
	public static void setElementContent(Element node, StringConstant child, int value, Namespace ns)
	{
		// For example 1200 becomes "1200". The child is updated in place if present, otherwise
		// created.
		setElementContent(node, child, String.valueOf(value), ns);
	}

	/**
	 * Sets the contents of the specified child to a boolean value.
	 *
	 * @param node the parent element.
	 * @param child the name of the child whose value is desired.
	 * @param value the value to set the child element's value to.
	 */
	public static void setElementContent(Element node, StringConstant child, boolean value)
	{
		setElementContent(node, child, value, null);
	}

	/**
	 * Sets the contents of the specified child to a boolean value. If the 
	 * child doesn't exist, creates it.
	 *
	 * @param node the parent element.
	 * @param child the name of the child whose value is desired.
	 * @param value the value to set the child element's value to.
	 * @param ns the namespace of the child element.
	 */
	public static void setElementContent(Element node, StringConstant child, boolean value, Namespace ns)
	{
		// The text is "true" or "false", the only forms read back as values by
		// getElementContentAsBoolean.
		setElementContent(node, child, String.valueOf(value), ns);
	}

	/**
	 * Set the specified attribute to value, replacing any existing one.
	 *
	 * @param node Owner node.
	 * @param attribute Name of the attribute.
	 * @param value Value of this attribute.
	 * @return Attribute that has been set.
	 */
	public static Attribute setAttribute(Element node, StringConstant attribute, String value)
	{
		return setAttribute(node, attribute, value, null);
	}
	
	/**
	 * Set the specified attribute to value, replacing any existing one.
	 *
	 * @param node Owner node.
	 * @param attribute Name of the attribute.
	 * @param value Value of this attribute.
	 * @param namespace Namespace of this attribute.
	 * @return Attribute that has been set.
	 */
	public static Attribute setAttribute(Element node, StringConstant attribute, String value, Namespace namespace)
	{
		return setAttribute(node, attribute.getValue(), value, namespace);
	}

	/**
	 * Sets the attribute with no namespace, replacing any existing one of that name.
	 */
	public static Attribute setAttribute(Element node, String attribute, String value)
	{
		return setAttribute(node, attribute, value, null);
	}
	
	/**
	 * Set the specified attribute to value, replacing any existing one.
	 * A null value is stored as an empty string.
	 *
	 * @param node Owner node.
	 * @param attribute Name of the attribute.
	 * @param value Value of this attribute.
	 * @param namespace Namespace of this attribute.
	 * @return Attribute that has been set.
	 */
	public static Attribute setAttribute(Element node, String attribute,
			String value, Namespace namespace)
	{
		// De-null the attribute value.
		if (value == null)
		{
			value = "";
		}

		// Get the pre-existing attribute.
		Attribute attr = getAttribute(node, attribute, namespace);
		 // add appends an attribute rather than replacing one, so without this removal the old
		 // attribute would remain beside the new one.
		 if (attr != null)
		 {
			// Remove it.
			node.remove(attr);
		 }
		// Create the attribute.
		attr = DocumentHelper.createAttribute(
				node, new QName(attribute, namespace), value);
		
		// Add it to the element.
		node.add(attr);
		
		// Return the element attribute.
		return attr;
	}

	/**
	 * Set the specified attribute to value, replacing any existing one.
	 *
	 * @param node Owner node.
	 * @param attribute Name of the attribute.
	 * @param value Value of this attribute.
	 * @return Attribute that has been set.
	 */
	public static Attribute setAttribute(Element node, StringConstant attribute, int value)
	{
		return setAttribute(node, attribute, value, null);
	}
	
	/**
	 * Set the specified attribute to value, replacing any existing one.
	 *
	 * @param node Owner node.
	 * @param attribute Name of the attribute.
	 * @param value Value of this attribute.
	 * @param namespace Namespace of this attribute.
	 * @return Attribute that has been set.
	 */
	public static Attribute setAttribute(Element node, StringConstant attribute, int value, Namespace namespace)
	{
		return setAttribute(node, attribute.getValue(), value, namespace);
	}

	/**
	 * Sets the attribute with no namespace to the decimal form of value.
	 */
	public static Attribute setAttribute(Element node, String attribute, int value)
	{
		return setAttribute(node, attribute, value, null);
	}
	
	/**
	 * Set the specified attribute to value, replacing any existing one.
	 *
	 * @param node Owner node.
	 * @param attribute Name of the attribute.
	 * @param value Value of this attribute.
	 * @param namespace Namespace of this attribute.
	 * @return Attribute that has been set.
	 */
	public static Attribute setAttribute(Element node, String attribute,
			int value, Namespace namespace)
	{
		// For example 5 becomes "5", which getAttributeValueAsInt reads back as 5.
		return setAttribute(node, attribute, String.valueOf(value), namespace);
	}

	/**
	 * Set the specified attribute to value, replacing any existing one.
	 *
	 * @param node Owner node.
	 * @param attribute Name of the attribute.
	 * @param b Value of this attribute.
	 * @return Attribute that has been set.
	 */
	public static Attribute setAttribute(Element node, StringConstant attribute, boolean b)
	{
		return setAttribute(node, attribute, b, null);
	}
	
	/**
	 * Set the specified attribute to value, replacing any existing one.
	 *
	 * @param node Owner node.
	 * @param attribute Name of the attribute.
	 * @param b The boolean value of the attribute.
	 * @param ns Namespace of this attribute.
	 * @return Attribute that has been set.
	 */
	public static Attribute setAttribute(Element node, StringConstant attribute, boolean b, Namespace ns)
	{
		return setAttribute(node, attribute.getValue(), b, ns);
	}

	/**
	 * Higher order of setAttribute(Element, String, boolean, XmlNamespace)
	 * which passes in a null namespace; the attribute gets no namespace.
	 *
	 * @param node Owner node.
	 * @param attribute Name of the attribute.
	 * @param b The boolean value of the attribute.
	 * @return Attribute that has been set.
	 */
	public static Attribute setAttribute(Element node, String attribute, boolean b)
	{
		// The null namespace means the attribute gets no namespace, whatever the element's
		// namespace is.
		return setAttribute(node, attribute, String.valueOf(b), null);
	}

	/**
	 * Set the specified attribute to value, replacing any existing one.
	 *
	 * @param node Owner node.
	 * @param attribute Name of the attribute.
	 * @param b Value of this attribute.
	 * @param namespace Namespace of this attribute.
	 * @return Attribute that has been set.
	 */
	public static Attribute setAttribute(Element node, String attribute,
			boolean b, Namespace namespace)
	{
		return setAttribute(node, attribute, String.valueOf(b), namespace);
	}

	/**
	 * Higher order of getAttribute(Element, StringConstant, XmlNamespace) which passes
	 * in a null namespace.
	 *
	 * @param parent Parent node to use.
	 * @param attrName Name of the attribute.
	 * @return Requested attribute.
	 */
	public static Attribute getAttribute(Element parent, StringConstant attrName)
	{
		return getAttribute(parent, attrName, null);
	}

	/**
	 * Gets an attribute with with the specified name.
	 *
	 * @param parent Parent node to use.
	 * @param attrName Name of the attribute.
	 * @param namespace Namespace of this attribute.
	 * @return Requested attribute.
	 */
	public static Attribute getAttribute(Element parent, StringConstant attrName, Namespace namespace)
	{
		return getAttribute(parent, attrName.getValue(), namespace);
	}

	/**
	 * Looks up the attribute with no namespace. The result is null when it is absent.
	 */
	public static Attribute getAttribute(Element parent, String attrName)
	{
		return getAttribute(parent, attrName, null);
	}
	
	/**
	 * Gets an attribute with with the specified name.
	 *
	 * @param parent Parent node to use.
	 * @param attrName Name of the attribute.
	 * @param namespace Namespace of this attribute.
	 * @return Requested attribute.
	 */
	public static Attribute getAttribute(Element parent, String attrName, Namespace namespace)
	{
		// For attributes a null namespace means no namespace, never the parent's. An unprefixed
		// attribute has no namespace even on a namespaced element. This is unlike the element
		// lookups, which fall back to the parent's namespace.
		if (namespace == null)
		{
			namespace = Namespace.NO_NAMESPACE;
		}
		// The result is null when no attribute of this name exists in the resolved namespace.
		return parent.attribute(new QName(attrName, namespace));
	}

	/**
	 * Returns the value of an attribute to requested attribute.  Unlike
	 * DOM3 getAttribute, if the attribute doesn't exist, null is returned.
	 * @param parent Attribute's parent node.
	 * @param attrName Name of requested attribute.
	 * @return Value of requested attribute or null if there is no such
	 * attribute.
	 */
	public static String getAttributeValue(Element parent, StringConstant attrName)
	{
		return getAttributeValue(parent, attrName, null);
	}

	/**
	 * Returns the attribute's text, or null when it is absent. Absence and an empty value are
	 * therefore distinguishable.
	 */
	public static String getAttributeValue(Element parent, StringConstant attrName, Namespace namespace)
	{
		// This follows the same rule as getAttribute: a null namespace means no namespace, not the
		// parent's. The result is null when the attribute is absent.
		if (namespace == null)
		{
			namespace = Namespace.NO_NAMESPACE;
		}
		return parent.attributeValue(new QName(attrName.getValue(), namespace));
	}

	/**
	 * Returns the value of an attribute to requested attribute.  Unlike
	 * DOM3 getAttribute, if the attribute doesn't exist, 0 is returned.
	 * @param parent Attribute's parent node.
	 * @param attrName Name of requested attribute.
	 * @return Value of requested attribute or zero if there is no such
	 * attribute or attribute value doesn't contain a valid integer.
	 */
	public static int getAttributeValueAsInt(Element parent, StringConstant attrName)
	{
		return getAttributeValueAsInt(parent, attrName, null);
	}
	
	/**
	 * Returns the value of an attribute to requested attribute.  Unlike
	 * DOM3 getAttribute, if the attribute doesn't exist, 0 is returned.
	 * @param parent Attribute's parent node.
	 * @param attrName Namespace qualified name of requested attribute.
	 * @return Integer value of requested attribute or zero if there is no such
	 * attribute or attribute value doesn't contain a valid integer.
	 */
	public static int getAttributeValueAsInt(Element parent, StringConstant attrName, Namespace namespace)
	{
		String value = getAttributeValue(parent, attrName, namespace);
		if (value != null)
		{
			try
			{
				// As with element content, unparsable text yields 0. For example "-7" gives -7,
				// while "0x10" and "7 " give 0.
				return Integer.parseInt(value);
			}
			catch (NumberFormatException e)
			{}
		}
		// This 0 is returned both when the attribute is missing and when its value is not an
		// integer.
		return 0;
	}

	/**
	 * Returns the value of an attribute to requested attribute.  Unlike
	 * DOM3 getAttribute, if the attribute doesn't exist, false is returned.
	 * @param parent Attribute's parent node.
	 * @param attrName Name of requested attribute.
	 * @return Boolean value of requested attribute or false if there is no such
	 * attribute.
	 */
	public static boolean getAttributeValueAsBoolean(Element parent, StringConstant attrName)
	{
		return getAttributeValueAsBoolean(parent, attrName, null);
	}
	
	/**
	 * Returns the value of an attribute to requested attribute.  Unlike
	 * DOM3 getAttribute, if the attribute doesn't exist, false is returned.
	 * @param parent Attribute's parent node.
	 * @param attrName The attribute's namespace qualified name.
	 * @return Boolean value of requested attribute or false if there is no such
	 * attribute.
	 */
	public static boolean getAttributeValueAsBoolean(Element parent,StringConstant attrName, Namespace namespace)
	{
		String value = getAttributeValue(parent, attrName, namespace);
		if (value != null)
		{
			// Only "true", in any letter case, reads as true, so "1" or "on" gives false.
			return Boolean.valueOf(value);
		}
		// A missing attribute reads as false, the same as a value that is not "true".
		return false;
	}

	/**
	 * Sets the namespace for the top-level parent element and all of its
	 * children, recursively.
	 * 
	 * @param element Element and children whose namespace is to be set.
	 * @param namespace Namespace to be applied to the element.
	 */
	public static void setNamespace(Element element, Namespace namespace)
	{
		// Set the element's namespace.
		element.setQName(new QName(element.getName(), namespace));

		// Process all of its children.
		Iterator children = element.elementIterator();
		// The recursion goes as deep as the tree does. Each element keeps its local name but loses
		// its old prefix, and attributes are left in their namespaces.
		while (children.hasNext())
		{
			setNamespace((Element) children.next(), namespace);
		}
	}

	/**
	 * Converts a dom4j document to a w3c dom document.
	 * 
	 * @param dom4jDocument
	 *            Document to be converted.
	 * @return Generated W3C DOM document.
	 * @throws org.dom4j.DocumentException
	 */
	public static Document toDomDocument(org.dom4j.Document dom4jDocument)
			throws org.dom4j.DocumentException
	{
		DOMWriter writer = new DOMWriter();
		// This builds a new W3C document. Edits to either tree afterwards do not affect the other.
		return writer.write(dom4jDocument);
	}

	/**
	 * Converts an Element to a w3c dom Element
	 * 
	 * @param element
	 * @return
	 * @throws org.dom4j.DocumentException
	 */
	public static org.w3c.dom.Element toDomElement(Element element)
			throws org.dom4j.DocumentException
	{
		DocumentFactory factory = DocumentFactory.getInstance();
		// The element is copied because dom4j will not make an element that already has a parent
		// or document the root of another document. The copy also leaves the caller's tree
		// untouched, so later edits to the returned W3C element never reach the original.
		return toDomDocument(factory.createDocument(element.createCopy()))
				.getDocumentElement();
	}

	/**
	 * Converts a w3c dom document to a dom4j document.
	 * 
	 * @param domDocument
	 *            Document to be converted.
	 * @return Document
	 */
	public static org.dom4j.Document toDom4jDocument(Document domDocument)
	{
		DOMReader reader = new DOMReader();
		// This builds a new dom4j document, independent of the W3C source.
		return reader.read(domDocument);
	}

	/**
	 * Converts a w3c dom element to a dom4j element.
	 * 
	 * @param domElement
	 * @return Element
	 */
	public static Element toDom4jElement(org.w3c.dom.Element domElement)
	{
		// A new reader is made for each call because a DOMReader keeps namespace state between
		// reads. Sharing one instance would let separate conversions, or separate threads, see
		// each other's prefixes.
		return new W3cElementReader().readElement(domElement);
	}

	/**
	 * Write a w3c dom document to an output stream. Does not close the output
	 * stream.
	 * 
	 * @param domDocument
	 *            W3C DOM document to be printed.
	 * @param output
	 *            Stream to be written to.
	 * @throws IOException
	 */
	public static void write(Document domDocument, OutputStream output)
			throws UnsupportedEncodingException, IOException
	{
		// The W3C document is first converted to a new dom4j document. The source document is not
		// modified by the write.
		Dom4jUtil.write(Dom4jUtil.toDom4jDocument(domDocument), output);
	}

	/**
	 * Write a w3c dom element to an output stream. Does not close the output
	 * stream.
	 * 
	 * @param domElement
	 *            W3C DOM element to be printed.
	 * @param output
	 *            Stream to be written to.
	 * @throws IOException
	 */
	public static void write(org.w3c.dom.Element domElement, OutputStream output)
			throws UnsupportedEncodingException, IOException
	{
		// The element is converted first, and only that subtree is written, without an XML
		// declaration.
		Dom4jUtil.write(Dom4jUtil.toDom4jElement(domElement), output);
	}

	/**
	 * Writes a nicely formatted XML document to an OutputStream. Does not
	 * close the output stream.
	 * 
	 * @param dom4jDocument
	 * @param output
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 */
	public static void write(org.dom4j.Document dom4jDocument,
			OutputStream output)
			throws UnsupportedEncodingException, IOException
	{
		// The pretty-print format indents and trims text, so leading and trailing whitespace
		// inside element content does not survive the write.
		OutputFormat format = OutputFormat.createPrettyPrint();
		XMLWriter writer = new XMLWriter(output, format);
		writer.write(dom4jDocument);
	}

	/**
	 * Writes a nicely formatted XML element to an OutputStream. Does not
	 * close the output stream.
	 * 
	 * @param dom4jElement
	 * @param output
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 */
	public static void write(Element dom4jElement, OutputStream output)
			throws UnsupportedEncodingException, IOException
	{
		// Same formatting as the document form, but only the element's markup is written, with no
		// XML declaration before it.
		OutputFormat format = OutputFormat.createPrettyPrint();
		XMLWriter writer = new XMLWriter(output, format);
		writer.write(dom4jElement);
	}


	/**
	 * Private trivial extension for the purposes of getting the readElement(..) method.
	 */
	private static class W3cElementReader extends DOMReader
	{

		public W3cElementReader()
		{
		}

		/**
		 * The result is either the same object passed in, when it already implements the dom4j
		 * interface, or a new element that is the root of a new dom4j document.
		 */
		public Element readElement(org.w3c.dom.Element domElement)
		{
			// Some dom4j elements also implement the W3C interface; return them as they are.
			if (domElement instanceof Element)
			{
				// This is the caller's own object, not a copy. It stays attached to whatever
				// document it already belongs to.
				return (Element) domElement;
			}

			// Proceed as per usual in casting a w3c Element to a dom4j Document
			Element result = null;
			org.dom4j.Document dom4jDocument = createDocument();
			// The prefix stack is emptied so that only declarations met while reading this subtree
			// are in scope. Line 1100 creates a new reader for every call, so nothing carries over
			// between conversions either way.
			clearNamespaceStack();
			// The subtree becomes the root of the new empty document. Because of that, the result
			// has no tie to the source W3C document.
			readTree(domElement, dom4jDocument);
			result = dom4jDocument.getRootElement();
			return result;
		}
	}

}
