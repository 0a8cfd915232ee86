package com.elronor.xml.tree;

import com.elronor.transform.CycloneTemplateTransformer;
import com.elronor.util.VirtualDataInputStreamFreeing;
import com.elronor.util.VirtualDataOutputStream;
import com.elronor.xml.io.DOMWriter;
import com.elronor.xml.io.XMLWriter;
import com.elronor.xml.sax.Log4jErrorHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.Hashtable;

import javax.xml.transform.TransformerException;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.io.DOMReader;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * AbstractDocument
 * This is the abstract base class which all xml documents should inherit
 * from.
 */
public abstract class AbstractDocument extends AbstractNode
    implements IDocument {

    protected Document _document;

    static final long serialVersionUID = 3382825276581744968L;

    private static String[] messages = new String[] {
        decode(xorChars("")), decode(xorChars("")),
        decode(xorChars("")), decode(xorChars("")),
        decode(xorChars("")), decode(xorChars(""))
    };

    /**
     * Instantiate an empty document.
     */
    public AbstractDocument() throws AbstractDocumentException {
        try {
            _document = DocumentFactory.getInstance().createDocument();
        } catch (Exception e) {
            throw new AbstractDocumentException(messages[0], e);
        }
    }

    /**
     * Instantiate a document from an xml input stream.
     * @param in Input stream containing the xml.
     * @throws AbstractDocumentException if there are parsing errors.
     */
    public AbstractDocument(InputStream in) throws AbstractDocumentException {
        this(in, false);
    }

    /**
     * Instantiate a document from an xml input stream.
     * @param in Input stream containing the xml.
     * @param validate True if the input should be validated.
     * @throws AbstractDocumentException if there are parsing errors or the
     * document is not valid.
     */
    public AbstractDocument(InputStream in, boolean validate) throws AbstractDocumentException {
        parse(new InputSource(in), validate);
    }

    /**
     * Instantiate a document from a DOM node.
     * @param inNode DOM document node containing the xml.
     * @throws AbstractDocumentException if the node cannot be read.
     */
    public AbstractDocument(Node inNode) throws AbstractDocumentException {
        try {
            DOMReader reader = new DOMReader(DocumentFactory.getInstance());
            _document = reader.read((org.w3c.dom.Document)inNode);
        } catch (Exception e) {
            throw new AbstractDocumentException(messages[0], e);
        }
    }

    /**
     * Instantiate a document from a dom4j document.
     * @param inDocument Document containing the xml.
     * @throws AbstractDocumentException declared for consistency with the other constructors.
     */
    public AbstractDocument(Document inDocument) throws AbstractDocumentException {
        try {
            _document = inDocument;
        } catch ( Exception e ){
            throw new AbstractDocumentException( messages[0], e );
        }
    }

    /**
     * Instantiate a document from a file in the filesystem.
     * @param file File containing the xml.
     * @throws AbstractDocumentException
     */
    public AbstractDocument(File file) throws AbstractDocumentException {
        this(file, false);
    }

    /**
     * Instantiate a document from a file in the filesystem.
     * @param file File containing the xml.
     * @param validate True if the input should be validated.
     * @throws AbstractDocumentException
     */
    public AbstractDocument(File file, boolean validate) throws AbstractDocumentException {
        try {
            InputStream in = new FileInputStream(file);
            parse(new InputSource(in), validate);
        } catch (FileNotFoundException e) {
            throw new AbstractDocumentException(messages[2] + file + "", e);
        }
    }

    /**
     * Parse an InputSource to build the Document.
     * @param source The InputSource instance to parse.
     * @param validate True if the input should be validated.
     * @throws AbstractDocumentException if there are parsing errors.
     */
    protected void parse(InputSource source, boolean validate) throws AbstractDocumentException {
        try {
            SAXReader reader = new SAXReader(validate);
            // Do not resolve external entities from the parsed input.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setErrorHandler(new Log4jErrorHandler());
            reader.setDocumentFactory(DocumentFactory.getInstance());
            _document = reader.read(source);
        } catch (Exception e) {
            throw new AbstractDocumentException(messages[0], e);
        }
    }

    /**
     * Validates the properties of this document.
     * @throws InvalidDocumentException if the document is not valid.
     */
    protected abstract void validate() throws InvalidDocumentException;

    /**
     * Use the given XSL stylesheet to transform this document.
     * @param xsl XSL stylesheet.
     * @param params extra xsl parameters (can be null).
     * @return an InputStream containing the transformed document.
     * @throws javax.xml.transform.TransformerException if there are transformation errors.
     */
    public InputStream transform(InputStream xsl, Hashtable params) throws TransformerException {
    	Object outputStream = null;
    	
        try {
	    	CycloneTemplateTransformer transformer = new CycloneTemplateTransformer(xsl);
	    	VirtualDataOutputStream vdos = new VirtualDataOutputStream();
	    	this.writeTo(vdos);
	    	vdos.close();
	        return transformer.transform(new VirtualDataInputStreamFreeing(vdos.getVirtualData()), params);
        }
        catch(Exception e) {
        	throw new TransformerException(e.getMessage());
        }
    }

    /**
     * Use the given XSL stylesheet to transform this document.
     * @param xsl XSL stylesheet.
     * @param params extra xsl parameters (can be null).
     * @param out the OutputStream to write into
     * @throws javax.xml.transform.TransformerException if there are transformation errors.
     */
    public void transform(InputStream xsl, Hashtable params, OutputStream out) throws TransformerException {
        try {
	    	CycloneTemplateTransformer transformer = new CycloneTemplateTransformer(xsl);
	    	VirtualDataOutputStream vdos = new VirtualDataOutputStream();
	    	this.writeTo(vdos);
	    	vdos.close();
	        transformer.transform(new VirtualDataInputStreamFreeing(vdos.getVirtualData()), params, out);
        }
        catch(Exception e) {
        	throw new TransformerException(e.getMessage());
        }
    }

    /**
     * getDocument
     * @return The underlying dom4j document instance.
     */
    public Object getDocument() {
        return _document;
    }

    /**
     * toXMLString
     * Methods to output this object's XML as a string.
     * @return String containing this Object.
     * @throws AbstractDocumentException if the document cannot be written.
     */
    public String toXMLString() throws AbstractDocumentException {
        return toXMLString(false);
    }

    /**
     * toXMLString
     * Methods to output this object's XML as a string.
     * @param newLines: if true, new line escapes will be placed after each end tag.
     * @return String containing this Object.
     * @throws AbstractDocumentException if the document cannot be written.
     */
    public String toXMLString(boolean newLines) throws AbstractDocumentException {
        try {
            OutputFormat format = new OutputFormat(messages[4], newLines);
            StringWriter writer = new StringWriter();
            XMLWriter xmlWriter = new XMLWriter(writer, format);
            xmlWriter.write(_document);
            return writer.toString();
        } catch (Exception e) {
            throw new AbstractDocumentException(messages[5], e);
        }
    }

    /**
     * writeTo
     * Writes the XML content of this object to the specified stream and closes
     * the stream.
     * @param out OutputStream to write to.
     * @throws AbstractDocumentException if the document cannot be written.
     * @throws java.io.IOException cannot write to the stream.
     */
    public void writeTo(OutputStream out) throws AbstractDocumentException, IOException {
        writeTo(out, false);
    }

    /**
     * writeTo
     * Writes the XML content of this object to the specified stream and closes
     * the stream.
     * @param out OutputStream to write to.
     * @param newLines: if true, new line escapes will be placed after each end tag.
     * @throws AbstractDocumentException if the document cannot be written.
     * @throws java.io.IOException cannot write to the stream.
     */
    public void writeTo( OutputStream out, boolean newLines ) throws AbstractDocumentException, IOException {
        try {
            OutputFormat foramt = new OutputFormat(messages[4], newLines);

            if ( out == null ){
                out = System.out;
            }

            XMLWriter writer = new XMLWriter(out, foramt);
            writer.write( _document );
        } catch (Exception e) {
            throw new AbstractDocumentException(messages[3], e);
        } finally {
            if( out != null ){
                out.flush();
                out.close();
            }
        }
    }

    /**
	 * Returns this document object as a DOM Node.
	 *
	 * @return The DOM Node object representing this document.
	 * @throws AbstractElementException if the document cannot be converted.
	 */
	public Node asDOMNode() throws AbstractElementException {
	    Node root = null;

	    try {
	    	DOMWriter writer = new DOMWriter();
	    	root = writer.write(_document);
		} catch (Exception e) {
		    throw new AbstractElementException(messages[1], e);
		}

		return root;
	}

    private static char [] xorChars(String encoded_String ){

        char [] encoded_chars = encoded_String.toCharArray();
        if( encoded_chars.length == 1 ){
            encoded_chars[0] = (char)( (int)encoded_chars[0] ^ 79 );
        }
        return encoded_chars;
    }

    private static String decode( char [] encoded_chars ){

        for(int i=0; i<encoded_chars.length; i++){
            switch( i % 5 ){
                case 0:
                  encoded_chars[i] = (char)( encoded_chars[i] ^ 38 );
                  break;
                case 1:
                  encoded_chars[ i] = (char)( encoded_chars[ i] ^ 55 );
                  break;
                case 2:
                  encoded_chars[ i] = (char)( encoded_chars[ i] ^ 78 );
                  break;
                case 3:
                  encoded_chars[ i] = (char)( encoded_chars[ i] ^ 20 );
                  break;
                case 4:
                  encoded_chars[ i] = (char)( encoded_chars[ i] ^ 79 );
                  break;
            }
        }

        return new String( encoded_chars ).intern();
    }
}
