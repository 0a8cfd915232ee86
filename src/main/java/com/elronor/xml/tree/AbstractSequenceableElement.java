package com.elronor.xml.tree;

import com.elronor.util.StringConstant;
import com.elronor.xml.Dom4jUtil;
import com.elronor.xml.io.XMLWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.io.OutputFormat;
import org.w3c.dom.Node;

/**
 * AbstractSequenceableElement
 */
public abstract class AbstractSequenceableElement extends AbstractElement {

    /**
     * The sequence map used to enforce the order of the elements.
     */
    private SequenceMap _sequenceMap = null;

    /**
     * log4j logger
     */
    private static final Logger logger = Logger.getLogger( AbstractSequenceableElement.decode(xorChars("")) );

    static final long serialVersionUID = -5842810423852046380L;

    private static String[] strings = new String[] {
        decode(xorChars("")), decode(xorChars("")),
        decode(xorChars("")), decode(xorChars(""))
    };

    public AbstractSequenceableElement(StringConstant name, Namespace ns ) {

         init();
        _element = Dom4jUtil.createElement( name, ns );
    }

    public AbstractSequenceableElement(Element element) {

        super(element);
         init();
    }

    public AbstractSequenceableElement(Node node) throws InvalidElementException {

        super(node);
         init();
    }

    /**
     * Return the namespace associated with this object.
     *
     * @return the namespace of the underlying element.
     */
    @Override
    public Namespace getNamespace() {
        return _element.getNamespace();
    }

    /**
     * writeTo
     * Writes the XML content of this object to the specified stream.
     * The stream is neither flushed nor closed.
     * @param out OutputStream to write to.
     * @param newLines: if true, new line escapes will be placed after each end tag.
     * @param trim: if true, text will be trimmed on input and output of data.
     * @throws AbstractElementException if the element cannot be written.
     * @throws java.io.IOException cannot write to the stream.
     */
    @Override
    public void writeTo( OutputStream out, boolean newLines, boolean trim ) throws AbstractElementException, IOException {

        try {
            OutputFormat foramt = new OutputFormat( strings[0], newLines );

            if ( out == null ){
                out = System.out;
            }

            XMLWriter writer = new XMLWriter( out, foramt );
            writer.write( _element, trim );

        } catch (Exception e) {
            throw new AbstractElementException( strings[1], e);
        }
    }

    /** 
     * init
     * Initialize the sequeance map.
     */
    protected void init() {

        _sequenceMap = new SequenceMap();
    }

    /**
     * Add an element tag sequeance.
     * @see com.elronor.xml.tree.SequenceMap#addSequence(StringConstant value)
     */
    protected void addSequence(StringConstant value) {
        _sequenceMap.addSequence(value);
    }

    /**
     * Add an element tag sequeance.
     * @see com.elronor.xml.tree.SequenceMap#addSequence(String value)
     */
    protected void addSequence(String value) {
        _sequenceMap.addSequence(value);
    }

    /**
     * setChild
     * Uses sequence map values to replace or add child. A sequence map must
     * be initialized before using this method.
     * @param name String name of the child element.
     * @param child AbstractElement child to set for this name.
     */
    protected void setChild(StringConstant name, AbstractElement child) {
        Element element = null;
        if (child != null) {
            element =  (Element)child.getElement();
        }
        setChild(name, element);
    }

    /**
     * setChild
     * Create a new element with the value and set it.  If the value is null only create the
     * element.
     * @param name String name of the child element.
     * @param value String value of the element.
     */
    protected void setChild(StringConstant name, String value) {

        Element child = Dom4jUtil.getChild(_element, name);
        if ( child == null ) {
            child = Dom4jUtil.createElement( name, _element.getNamespace() );
            setChild(name, child);
        }
        if ( value != null ){
            child.setText( value );
        }
    }

    /**
     * setChild
     * Create a new element with the value and set it.
     * @param name String name of the child element.
     * @param value Integer value of the element.
     */
    protected void setChild(StringConstant name, Integer value) {

        setChild(name, value.toString());
    }

    /**
     * setChild
     * Create a new element with the value and set it.
     * @param name String name of the child element.
     * @param value int value of the element.
     */
    protected void setChild(StringConstant name, int value) {

        setChild(name, String.valueOf(value) );
    }

    /**
     * setChild
     * Create a new element with the value and set it.
     * @param name String name of the child element.
     * @param value Boolean value of the element.
     */
    protected void setChild(StringConstant name, Boolean value) {

        setChild(name, value.toString());
    }

    /**
     * setChild
     * Create a new element with the value and set it.
     * @param name String name of the child element.
     * @param value boolean value of the element.
     */
    protected void setChild(StringConstant name, boolean value) {

        setChild(name, String.valueOf(value) );
    }

    /**
     * setChild
     * Replaces or adds child. Does not check uniqueness! A sequence map must
     * be initialized before using this method.
     * @param name String name of the child element.
     * @param child Element child to set for this name.
     */
    protected void setChild(StringConstant name, Element child) {
        // Remove any previous occurrence of elements with this name.
        Element oldChildElement = Dom4jUtil.getChild(_element, name);
        if (oldChildElement != null) {
            _element.remove(oldChildElement);
        }

        if (child != null) {
            if ((_sequenceMap != null) && (_sequenceMap.size() != 0)) {

                int sequence = _sequenceMap.getSequence(child.getName());
                boolean foundElement = false;

                int i = -1;

                List elements = _element.elements();
                for (Iterator j = elements.iterator(); j.hasNext();) {
                    i++;
                    Element e = (Element) j.next();

                    int elementSequence = _sequenceMap.getSequence(e.getName());
                    if (elementSequence > sequence) {
                        elements.add(i, child);
                        foundElement = true;
                        break;
                    }
                }

                if (!foundElement) {
                    _element.add(child);
                }
            } else {
                _element.add(child);
            }
        }
    }

    /**
     * getChildText
     * Gets text string of child element.
     * @param name String name of the child element.
     */
    protected String getChildText(StringConstant name) {
        return getChildText(name.getValue());
    }
    
    /**
     * getChildText
     * Gets text string of child element.
     * @param name String name of the child element.
     */
    protected String getChildText(String name) {
        String text = null;
        Element child = _element.element(name);
        if ( child != null ){
            text = child.getText();
        }
        return text;
    }

    /**
     * getChildInteger
     * Gets an integer of child element.
     * @param name String name of the child element.
     */
    protected Integer getChildInteger(StringConstant name) {
        return getChildInteger(name.getValue());
    }

    /**
     * getChildInteger
     * Gets an integer of child element.
     * @param name String name of the child element.
     */
    protected Integer getChildInteger(String name) {
        Integer integer = null;
        Element child = _element.element(name);
        if ( child != null ){
            integer = new Integer( child.getText() );
        }
        return integer;
    }

    /**
     * getChildBoolean
     * Gets a boolean of child element.
     * @param name String name of the child element.
     */
    protected Boolean getChildBoolean(StringConstant name) {
        return getChildBoolean(name.getValue());
    }

    /**
     * getChildBoolean
     * Gets a boolean of child element.
     * @param name String name of the child element.
     */
    protected Boolean getChildBoolean(String name ) {

        Boolean trueFalse = null;
        Element child = _element.element(name);
        if ( child != null ){
            trueFalse = new Boolean( child.getText() );
        }
        return trueFalse;
    }

    /**
     * getChildValue
     *
     * @param name String name of the child element.
     * @param defaultValue String value to return if the child is null
     */
    protected String getChildValue(String name, String defaultValue) {
        String value = getChildText(name);
        return (value != null) ? value : defaultValue;
    }

    /**
     * getChildValue
     *
     * @param name String name of the child element.
     * @param defaultValue String value to return if the child is null
     */
    protected String getChildValue(StringConstant name, String defaultValue) {
        return getChildValue( name.getValue(), defaultValue );
    }

    /**
     * getChildValue
     *
     * @param name String name of the child element.
     * @param defaultValue value to return if the child is null
     */
    protected int getChildValue(String name, int defaultValue) {
        Integer value = getChildInteger(name);
        return (value != null) ? value.intValue() : defaultValue;
    }

    /**
     * getChildValue
     *
     * @param name String name of the child element.
     * @param defaultValue value to return if the child is null
     */
    protected int getChildValue(StringConstant name, int defaultValue) {
        return getChildValue( name.getValue(), defaultValue );
    }

    /**
     * getChildValue
     *
     * @param name String name of the child element.
     * @param defaultValue value to return if the child is null
     */
    protected boolean getChildValue(String name, boolean defaultValue) {
        Boolean value = getChildBoolean(name);
        return (value != null) ? value.booleanValue() : defaultValue;
    }

    /**
     * getChildValue
     *
     * @param name String name of the child element.
     * @param defaultValue value to return if the child is null
     */
    protected boolean getChildValue(StringConstant name, boolean defaultValue) {
        return getChildValue( name.getValue(), defaultValue );
    }

    /**
     * getChild
     * Gets child element with this name wrapped in the given class.
     * @param name String name of the child element.
     * @param entity AbstractElement class.
     */
    protected AbstractElement getChild(StringConstant name, Class entity) {

        AbstractElement element = null;

        Element child = Dom4jUtil.getChild(_element, name);

        if ( child != null ) {
            try {
                element = instantiateElement( entity, child );
            } catch (Exception e) {
                // if something goes wrong in instantiating the element
                // null gets returned

                logger.error( strings[3] + entity.getName() + strings[2] + name, e);
            }
        }

        return element;
    }

    /**
     * addChild
     * Add child elements using the sequence map.  The sequence map must be initialized before
     * using this method.
     * @param child AbstractElement child.
     */
    protected boolean addChild(AbstractElement child) {

        boolean wasAdded = false;

        if ( child != null ){
            wasAdded = addChild( (Element)child.getElement() );
        }
        return wasAdded;
    }

    /**
     * addChild
     * Add child elements using the sequence map.  The sequence map must be initialized before
     * using this method.
     * @param child Element child.
     */
    protected boolean addChild(Element child) {

        boolean wasAdded = false;

        if ( child != null ){
            if ( _sequenceMap != null ){

                int sequence = _sequenceMap.getSequence( child.getName() );
                boolean foundElement = false;

                int i = -1;

                List elements = _element.elements();
                for (Iterator j = elements.iterator(); j.hasNext();) {
                    i++;
                    Element e = (Element) j.next();

                    int elementSequence = _sequenceMap.getSequence(e.getName());
                    if (elementSequence > sequence) {
                        elements.add(i, child);
                        foundElement = true;
                        break;
                    }
                }

                if (!foundElement) {
                    _element.add(child);
                }

            } else {
                _element.add(child);
            }
            wasAdded = true;
        }
        return wasAdded;
    }

    /**
     * removeChild
     * Removes child element.
	 * @param child AbstractElement instance to remove.
     */
    protected boolean removeChild(AbstractElement child) {

        boolean wasRemoved = false;

        if ( child != null ){
            wasRemoved = removeChild( (Element)child.getElement() );
        }
        return wasRemoved;
    }

    /**
     * removeChild
     * Removes child element.
	 * @param child Element instance to remove.
     */
    protected boolean removeChild(Element child) {

        boolean wasRemoved = false;

        if ( child != null ){
            wasRemoved = _element.remove( child );
        }
        return wasRemoved;
    }

    /**
     * Instantiates a class of entity type Class with a child Element
     * as the sole parameter.
     */
    private AbstractElement instantiateElement( Class entity, Element element )
        throws
            NoSuchMethodException,
            InstantiationException,
            IllegalAccessException,
            InvocationTargetException {

        Class[] signature = new Class[] { Element.class };

        Constructor constructor = entity.getConstructor(signature);
        Object[] args = new Object[] { element };

        Object obj = constructor.newInstance(args);

        return (AbstractElement)obj;
    }

    private static char [] xorChars(String encoded_String ){

        char [] encoded_chars = encoded_String.toCharArray();
        if( encoded_chars.length == 1 ){
            encoded_chars[0] = (char)( (int)encoded_chars[0] ^ 110 );
        }
        return encoded_chars;
    }

    private static String decode( char [] encoded_chars ){

        for(int i=0; i<encoded_chars.length; i++){
            switch( i % 5 ){
                case 0:
                  encoded_chars[i] = (char)( encoded_chars[i] ^ 29 );
                  break;
                case 1:
                  encoded_chars[ i] = (char)( encoded_chars[ i] ^ 5 );
                  break;
                case 2:
                  encoded_chars[ i] = (char)( encoded_chars[ i] ^ 22 );
                  break;
                case 3:
                  encoded_chars[ i] = (char)( encoded_chars[ i] ^ 96 );
                  break;
                case 4:
                  encoded_chars[ i] = (char)( encoded_chars[ i] ^ 110 );
                  break;
            }
        }

        return new String( encoded_chars ).intern();
    }
}
