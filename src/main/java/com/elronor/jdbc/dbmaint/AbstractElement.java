/*
 * Wraps one dom4j element so subclasses can read and write typed attributes, add or remove
 * children, and serialize or parse it as XML. The wrapped element comes from the protected
 * constructor, from the public constructor or from load. The protected constructor builds a fresh
 * document around a new root. The other two pass the element through the subclass's
 * validateElement before storing it. Setters and getters turn ints and booleans into strings and
 * back, and both write methods use getOutputFormat, so a subclass can change the output by
 * overriding it.
 */
package com.elronor.jdbc.dbmaint;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public abstract class AbstractElement {

    /**
     * Every accessor works on this element; load replaces it, so an element returned earlier by
     * getElement still points at the old tree.
     */
    private Element wrappedElement;

    /**
     * Unlike createElement, the new element becomes the root of a new document of its own.
     */
    protected AbstractElement(String rootName) {
	DocumentFactory documentFactory = DocumentFactory.getInstance();
        wrappedElement = documentFactory.createDocument().addElement(rootName);
    }

    public AbstractElement(Element element) {
        validateElement(element);
        wrappedElement = element;
    }

    /**
     * Returns a detached element with no document; it is not wrapped and leaves every instance
     * unchanged.
     */
    public static Element createElement(String rootName) {
        DocumentFactory documentFactory = DocumentFactory.getInstance();
        return documentFactory.createElement(rootName);
    }

    public Element getElement() {
        return wrappedElement;
    }

    /**
     * A null value removes the attribute if it is present and does nothing if it is absent, so a
     * null value never adds an attribute.
     */
    public void setAttribute(String attribute, String value) {
        if (value == null) {
	    Attribute attr = getElement().attribute(attribute);
            if (attr == null) return;
            getElement().remove(attr);
        } else {
            getElement().addAttribute(attribute, value);
        }
    }

    public void setAttribute(String attribute, int value) {
        setAttribute(attribute, String.valueOf(value));
    }

    public void setAttribute(String attribute, boolean value) {
        setAttribute(attribute, String.valueOf(value));
    }

    public String getAttribute(String attribute) {
	return getAttribute(attribute, null);
    }

    public String getAttribute(String attribute, String defaultValue) {
	String value = getElement().attributeValue(attribute);
	if (value == null) value = defaultValue;
	return value;
    }

    public int getIntAttribute(String attribute) {
	return getIntAttribute(attribute, 0);
    }

    /**
     * The default is used only when the attribute is missing; a present value such as "abc" makes
     * Integer.parseInt throw NumberFormatException.
     */
    public int getIntAttribute(String attribute, int defaultValue) {
        String value = getElement().attributeValue(attribute);
        if (value == null) return defaultValue;
        return Integer.parseInt(value);
    }

    public boolean getBooleanAttribute(String attribute) {
	return getBooleanAttribute(attribute, false);
    }

    /**
     * Boolean.valueOf gives true only for "true" in any case, so a present value such as "yes"
     * yields false rather than the default.
     */
    public boolean getBooleanAttribute(String attribute, boolean defaultValue) {
	String value = getElement().attributeValue(attribute);
        if (value == null) return defaultValue;
        return Boolean.valueOf(value).booleanValue();
    }

    public String toXmlString() {
        try {
            // The 10240-character capacity is only a starting size; longer output grows the
            // buffer.
            StringWriter sw = new StringWriter(1024 * 10);
            write(sw);
	    return sw.toString();
        } catch (IOException e) {
            // StringWriter itself does not raise IOException, so this only turns the checked
            // exception declared by write into an unchecked one.
            throw new RuntimeException(e);
        }
    }

    public void write(Writer writer) throws IOException {
	OutputFormat format = getOutputFormat();
	XMLWriter xw = new XMLWriter(writer, format);
	xw.write(getElement());
    }

    public void write(OutputStream out) throws IOException {
	OutputFormat format = getOutputFormat();
	XMLWriter xw = new XMLWriter(out, format);
	xw.write(getElement());
    }

    protected void load(InputStream in)
        throws IOException, DocumentException {
	SAXReader reader = new SAXReader();
        // do not resolve external entities or load external DTDs
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            // the parser does not support these features; read as before
        }
	Document doc = reader.read(in);
        Element element = doc.getRootElement();
	// Validation runs before the assignment, so a rejected document leaves the previously wrapped
	// element in place.
	validateElement(element);
        wrappedElement = element;
    }

    protected OutputFormat getOutputFormat() {
	return OutputFormat.createPrettyPrint();
    }

    protected void addChild(AbstractElement child) {
        addChild(child.getElement());
    }

    protected void addChild(Element child) {
        // A deep copy is added, so later changes to the passed element do not appear under this
        // element.
        getElement().add(child.createCopy());
    }

    protected void removeChild(Element child) {
        // The argument must be the element that is actually a child here; because addChild stores
        // copies, the element originally passed to addChild is not that child.
        getElement().remove(child);
    }

    /**
     * Subclasses reject an unsuitable element by throwing IllegalArgumentException; both the
     * public constructor and load call this.
     */
    protected abstract void validateElement(Element element)
        throws IllegalArgumentException;
}
