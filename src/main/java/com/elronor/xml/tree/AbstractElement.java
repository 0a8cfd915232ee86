package com.elronor.xml.tree;

import com.elronor.xml.io.DOMWriter;
import com.elronor.xml.io.XMLWriter;
import com.elronor.xml.util.XMLDomDocumentFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;

import org.dom4j.Element;
import org.dom4j.io.DOMReader;
import org.dom4j.io.OutputFormat;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * AbstractElement
 * This is the abstract base class which all xml tree elements should inherit
 * from.
 */
public abstract class AbstractElement extends AbstractNode
    implements IElement {

    protected Element _element;

    static final long serialVersionUID = 5371504645268628771L;

    private static String[] strings = new String[] {
        decode(xorChars("")),
        decode(xorChars("")),
        decode(xorChars("")),
        decode(xorChars("")),
        decode(xorChars("")),
        decode(xorChars(""))
    };

    /**
     * Construct without value.
     */
    public AbstractElement() {
    }

    /**
     * Construct with value.  Does not validate.
     *
     * @param element Element to encapsulate in this entity.
     * @throws IllegalArgumentException if element is null.
     */
    public AbstractElement(Element element) {
        if (element != null) {
            _element = element;
        } else {
            throw new IllegalArgumentException(strings[3]);
        }
    }

    /**
     * Construct wrapper for dom4j element from a node in DOM tree.
     *
     * @param inNode DOM node containing the underlying data for this document.
     * @throws InvalidElementException if the node cannot be read.
     * @throws IllegalArgumentException if inNode is null
     */
    public AbstractElement(Node inNode) throws InvalidElementException {
        if (inNode != null) {
            try {
                org.w3c.dom.Document ownerDoc = inNode.getOwnerDocument();
                if (ownerDoc == null) {
                    // The passed in node did not have an owner document so attempt to
                    // create a document with only the passed in node below it
                    ownerDoc = XMLDomDocumentFactory.getInstance().createXmlDocument(true, false);
                    ownerDoc.appendChild(inNode);
                }
                DOMReader reader = new DOMReader();

                // The reader handles the DOM namespace details, so
                // just use the root element of the owner document.
                org.dom4j.Document document = reader.read(ownerDoc);
                _element = document.getRootElement();

                // Detach the root element from the document it was read into.
                document.remove(_element);

            } catch (Exception e) {
                throw new InvalidElementException(strings[4], e);
            }
        } else {
            throw new IllegalArgumentException(strings[3]);
        }
    }

    /**
     * toXMLString
     * Methods to output this object's XML as a string.
     * @return String containing this Object.
     */
    public String toXMLString() throws AbstractElementException {
        return toXMLString(false);
    }

    /**
     * toXMLString
     * Methods to output this object's XML as a string.
     * @param newLines: if true, new line escapes will be placed after each end tag.
     * @return String containing this Object.
     * @throws AbstractElementException if the element cannot be written.
     */
    public String toXMLString(boolean newLines) throws AbstractElementException {
        return toXMLString( newLines, false );
    }

    /**
     * toXMLString
     * Methods to output this object's XML as a string.
     * @param newLines: if true, new line escapes will be placed after each end tag.
     * @param trim: if true, text will be trimmed on input and output of data.
     * @return String containing this Object.
     * @throws AbstractElementException if the element cannot be written.
     */
    public String toXMLString(boolean newLines, boolean trim) throws AbstractElementException {
        try {
            OutputFormat format = new OutputFormat(strings[0], newLines);
            StringWriter writer = new StringWriter();
            XMLWriter xmlWriter = new XMLWriter(writer, format);
            xmlWriter.write(_element, trim);
           	return writer.toString();
        } catch (Exception e) {
            throw new AbstractElementException(strings[1], e);
        }
    }
    
    /**
     * writeTo
     * Writes the XML content of this object to the specified stream and flushes
     * and closes the stream.
     * @param out OutputStream to write to.
     * @throws AbstractElementException if the element cannot be written.
     * @throws java.io.IOException cannot write to the stream.
     */
    public void writeTo(OutputStream out) throws AbstractElementException, IOException {
        writeTo(out, false);
    }

    /**
     * writeTo
     * Writes the XML content of this object to the specified stream and flushes
     * and closes the stream.
     * @param out OutputStream to write to.
     * @param newLines: if true, new line escapes will be placed after each end tag.
     * @throws AbstractElementException if the element cannot be written.
     * @throws java.io.IOException cannot write to the stream.
     */
    public void writeTo( OutputStream out, boolean newLines ) throws AbstractElementException, IOException {
        writeTo( out, newLines, false );
    }

    /**
     * writeTo
     * Writes the XML content of this object to the specified stream and flushes
     * and closes the stream.
     * @param out OutputStream to write to.
     * @param newLines: if true, new line escapes will be placed after each end tag.
     * @param trim: if true, text will be trimmed on input and output of data.
     * @throws AbstractElementException if the element cannot be written.
     * @throws java.io.IOException cannot write to the stream.
     */
    public void writeTo( OutputStream out, boolean newLines, boolean trim ) throws AbstractElementException, IOException {
        try {
            OutputFormat foramt = new OutputFormat( strings[0], newLines );

            if ( out == null ){
                out = System.out;
            }

            XMLWriter writer = new XMLWriter( out, foramt );
            writer.write( _element, trim );

        } catch (Exception e) {
            throw new AbstractElementException( strings[2], e );
        } finally {
            if( out != null ){
                out.flush();
                out.close();
            }
        }
    }

    /**
	 * Returns this element object as a DOM Element.
	 *
	 * @return The DOM Element object representing this Element.
	 * @throws AbstractElementException if the element cannot be converted.
	 */
	public Node asDOMNode() throws AbstractElementException {
	    Node root = null;

	    try {
	    	DOMWriter writer = new DOMWriter();
	    	root = writer.write(_element);
		} catch (Exception e) {
		    throw new AbstractElementException(strings[5], e);
		}

		return root;
	}

    /**
     * getElement
     * @return The underlying element instance.
     */
    public Object getElement() {
        return _element;
    }

    /**
	 * getSchemaLocation
     * @return The documents schema location.
     */
    @Override
    public String getSchemaLocation() {
        return null;
    }

    private static char [] xorChars(String encoded_String ){

        char [] encoded_chars = encoded_String.toCharArray();
        if( encoded_chars.length == 1 ){
            encoded_chars[0] = (char)( (int)encoded_chars[0] ^ 100 );
        }
        return encoded_chars;
    }

    private static String decode( char [] encoded_chars ){

        for(int i=0; i<encoded_chars.length; i++){
            switch( i % 5 ){
                case 0:
                  encoded_chars[i] = (char)( encoded_chars[i] ^ 17 );
                  break;
                case 1:
                  encoded_chars[ i] = (char)( encoded_chars[ i] ^ 114 );
                  break;
                case 2:
                  encoded_chars[ i] = (char)( encoded_chars[ i] ^ 101 );
                  break;
                case 3:
                  encoded_chars[ i] = (char)( encoded_chars[ i] ^ 100 );
                  break;
                case 4:
                  encoded_chars[ i] = (char)( encoded_chars[ i] ^ 100 );
                  break;
            }
        }

        return new String( encoded_chars ).intern();
    }
}
