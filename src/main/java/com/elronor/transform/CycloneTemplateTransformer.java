/*
 * Compiles one XSLT stylesheet into a reusable Templates object when the object is constructed,
 * then applies it to XML given as a string, a stream, a dom4j Document or a file. Each constructor
 * wraps its template source in a StreamSource and hands it to init, which sets _templates. Each
 * transform call asks _templates for a fresh Transformer, copies any Hashtable entries in as
 * stylesheet parameters, and writes to a result that suits the input type. A failure during a
 * transform is rethrown as CycloneTemplateTransformerException with messages[0] and the original
 * cause; main drives the file-based overload from the command line.
 */
package com.elronor.transform;

import com.elronor.util.VirtualDataInputStreamFreeing;
import com.elronor.util.VirtualDataOutputStream;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.dom4j.Document;
import org.dom4j.io.DocumentResult;
import org.dom4j.io.DocumentSource;

public class CycloneTemplateTransformer {
	/**
	 * Compiled stylesheet set by init and shared by every transform call; each call builds its own
	 * Transformer from it.
	 */
	protected Templates _templates;

	/**
	 * Text for exceptions and console output, built once at class load by passing each literal
	 * through decodeToChars and then decodeString.
	 */
	private static String[] messages = {
		/* [0] */ decodeString(decodeToChars("")),
		/* [1] */ decodeString(decodeToChars("")),
		/* [2] */ decodeString(decodeToChars("")),
		/* [3] */ decodeString(decodeToChars("")),
		/* [4] */ decodeString(decodeToChars("")),
		};


	public CycloneTemplateTransformer(String templateFile)
		throws TransformerConfigurationException, FileNotFoundException {
		// The string is given to StreamSource as a system identifier, so the XSLT processor
		// resolves and reads it during compilation.
		init(new StreamSource(templateFile));
	}

	public CycloneTemplateTransformer(URL templateURL)
		throws TransformerConfigurationException, IOException {
		// The URL is opened here, so a connection or lookup failure throws IOException before any
		// stylesheet compilation starts.
		init( new StreamSource( templateURL.openStream()));
	}

	public CycloneTemplateTransformer(File templateFile)
	throws TransformerConfigurationException, FileNotFoundException,
	MalformedURLException {
		// The file is opened eagerly, so a missing file throws FileNotFoundException from this
		// constructor.
		init(new StreamSource(new FileInputStream(templateFile)));
	}

	public CycloneTemplateTransformer(InputStream templateStream)
	throws TransformerConfigurationException, FileNotFoundException {
		init(new StreamSource(templateStream));
	}

	protected void init(StreamSource templateSource)
	throws TransformerConfigurationException, FileNotFoundException {
		TransformerFactory tf = TransformerFactory.newInstance();

		// Compiles the stylesheet once; a stylesheet error surfaces here as
		// TransformerConfigurationException, so construction fails instead of the later
		// transforms.
		_templates = tf.newTemplates(templateSource);
	}


	/**
	* @exception CycloneTemplateTransformerException
	*/
	public String transform(String inputXML)
	throws com.elronor.transform.CycloneTemplateTransformerException {
		try {
			StringWriter sw = new StringWriter();

			// JAXP Transformers are not meant to be shared between threads while Templates may be,
			// so building one per call lets concurrent callers use one instance.
			Transformer transformer = _templates.newTransformer();
			transformer.transform(new StreamSource(new StringReader(inputXML)), new StreamResult(sw));
			return sw.toString();
		} catch( Exception e) {
			// Every exception, including a NullPointerException from a null inputXML, is rethrown
			// with the same message and the original cause attached.
			throw new com.elronor.transform.CycloneTemplateTransformerException(
				/* [0] */ messages[0], e);
		}
	}

	/**
	* @exception CycloneTemplateTransformerException
	*/
	public String transform(String inputXML, Hashtable params)
	throws com.elronor.transform.CycloneTemplateTransformerException {
		try {
			StringWriter sw = new StringWriter();

			Transformer transformer = _templates.newTransformer();
			// A null table means no parameters; keys and values are cast to String, so a
			// non-String entry throws ClassCastException, which is wrapped by the catch below.
			if (params != null) {
				String name = null;
				for (Enumeration e = params.keys(); e.hasMoreElements(); ) {
					name = (String)e.nextElement();
					transformer.setParameter(name, (String)params.get(name));
				}
			}
			transformer.transform(new StreamSource(new StringReader(inputXML)), new StreamResult(sw));
			return sw.toString();
		} catch( Exception e) {
			throw new com.elronor.transform.CycloneTemplateTransformerException(
				/* [0] */ messages[0], e);
		}
	}

	/**
	* Transforms the inputStream, using the passed Hashtable.
	* @param inputStream the stream with input data
	* @param params the Hashtable with the parameters
	* @return the InputStream with the transformed data.
	* @exception com.elronor.transform.CycloneTemplateTransformerException
	*/
	public InputStream transform(InputStream inputStream, Hashtable params)
	throws com.elronor.transform.CycloneTemplateTransformerException {

		try {

			// Output is collected in a VirtualDataOutputStream and handed back as an input stream
			// over the captured data.
			VirtualDataOutputStream vdos = new VirtualDataOutputStream();
			// OutputStreamWriter and InputStreamReader use the platform default charset, so the
			// returned bytes and the decoding of the input both depend on it.
			BufferedWriter sw = new BufferedWriter(new OutputStreamWriter(vdos));

			Transformer transformer = _templates.newTransformer();

			if (params != null) {
				String name = null;
				for (Enumeration e = params.keys(); e.hasMoreElements(); ) {
					name = (String)e.nextElement();
					transformer.setParameter(name, (String)params.get(name));
				}
			}

			transformer.transform(new StreamSource(new BufferedReader(new InputStreamReader(inputStream))), new StreamResult(sw));
			// vdos is closed before getVirtualData is called, which ends the data that the
			// returned stream will read.
			vdos.close();

			return new VirtualDataInputStreamFreeing(vdos.getVirtualData());
		} catch( Exception e) {
			throw new com.elronor.transform.CycloneTemplateTransformerException(
				/* [0] */ messages[0], e);
		}
	}


	/**
	* @exception com.elronor.transform.CycloneTemplateTransformerException
	*/
	public DocumentResult transform(Document inputDoc, Hashtable params)
	throws com.elronor.transform.CycloneTemplateTransformerException {
		try {
			Transformer transformer = _templates.newTransformer();
			// The caller receives the DocumentResult itself and reads the produced dom4j document
			// from it.
			DocumentResult result = new DocumentResult();
			if (params != null) {
				String name = null;
				for (Enumeration e = params.keys(); e.hasMoreElements(); ) {
					name = (String)e.nextElement();
					transformer.setParameter(name, (String)params.get(name));
				}
			}
			// DocumentSource feeds the dom4j tree to the transformer directly, without first
			// turning it into text.
			DocumentSource input = new DocumentSource(inputDoc);
			transformer.transform(input, result);
			return result;
		} catch( Exception e) {
			throw new com.elronor.transform.CycloneTemplateTransformerException(
				/* [0] */ messages[0], e);
		}
	}

	/**
	* @exception com.elronor.transform.CycloneTemplateTransformerException
	*/
	public void transform(InputStream is, Hashtable params, OutputStream os)
	throws com.elronor.transform.CycloneTemplateTransformerException {
		try {
			// A null target is rejected before any Transformer is built; the TransformerException
			// thrown here is caught below and wrapped like any other failure.
			if (os == null) {
				/* [4] */ throw new TransformerException(messages[4] );
			}
			BufferedWriter sw = new BufferedWriter(new OutputStreamWriter(os));

			Transformer transformer = _templates.newTransformer();

			if (params != null) {
				String name = null;
				for (Enumeration e = params.keys(); e.hasMoreElements(); ) {
					name = (String)e.nextElement();
					transformer.setParameter(name, (String)params.get(name));
				}
			}

			transformer.transform(new StreamSource(new BufferedReader(new InputStreamReader(is))), new StreamResult(sw));
			// The caller's output stream is closed here, so it cannot be written to after this
			// call; the input stream is left open.
			os.close();

		} catch( Exception e) {
			throw new com.elronor.transform.CycloneTemplateTransformerException(
				/* [0] */ messages[0], e);
		}
	}

	/**
	* @exception com.elronor.transform.CycloneTemplateTransformerException
	*/
	public String transform(File inputDoc, Hashtable params)
	throws com.elronor.transform.CycloneTemplateTransformerException {
		// Both File overloads delegate to transformDoc; the overload below passes null, so it sets
		// no parameters.
		return transformDoc(inputDoc, params);
	}

	/**
	* @exception com.elronor.transform.CycloneTemplateTransformerException
	*/
	public String transform(File inputDoc)
	throws com.elronor.transform.CycloneTemplateTransformerException {
		return transformDoc(inputDoc, null);
	}

	/**
	* @exception com.elronor.transform.CycloneTemplateTransformerException
	*/
	protected String transformDoc(File inputDoc, Hashtable params)
	throws com.elronor.transform.CycloneTemplateTransformerException {
		try {
			StringWriter sw = new StringWriter();
			Transformer transformer = _templates.newTransformer();
			if (params != null) {
				String name = null;
				for (Enumeration e = params.keys(); e.hasMoreElements(); ) {
					name = (String)e.nextElement();
					transformer.setParameter(name, (String)params.get(name));
				}
			}
			// The file is opened only after the parameters are set, so a missing file surfaces as
			// a wrapped FileNotFoundException.
			FileInputStream fis = new FileInputStream(inputDoc);
			StreamSource source = new StreamSource(fis);
			transformer.transform(source, new StreamResult(sw));
			return sw.toString();
		} catch( Exception e) {
			throw new com.elronor.transform.CycloneTemplateTransformerException(
				/* [0] */ messages[0], e);
		}
	}

	
	/**
	 * Takes an input file, a template file and an output file, plus an optional parameter name and
	 * value; any other argument count prints usage text and exits with status 1.
	 */
	public static void main(String[] args)
	throws Exception {
		File inputDoc = null;
		File templateDoc = null;
		File outputDoc = null;
		String paramName = null;
		String paramValue = null;
		Hashtable params = null;

		if ( args.length == 3) {
			inputDoc = new File(args[0]);
			templateDoc = new File(args[1]);
			outputDoc = new File(args[2]);
		}
		else if ( args.length == 5) {
			inputDoc = new File(args[0]);
			templateDoc = new File(args[1]);
			outputDoc = new File(args[2]);
			paramName = args[3];
			paramValue = args[4];
		}
		else {
			System.err.println("");
			/* [3] */ System.err.println(messages[3]);

			System.exit(1);
		}

		CycloneTemplateTransformer cycloneTT = new CycloneTemplateTransformer(templateDoc);

		String outputBuff = null;
		// Only a non-empty parameter name builds a one-entry table; that path also times the
		// transform and prints the elapsed milliseconds between messages[1] and messages[2].
		if ( paramName != null && paramName.length() != 0) {
			params = new Hashtable(1);
			params.put(paramName, paramValue);

		   long start = System.currentTimeMillis();

			outputBuff = cycloneTT.transform(inputDoc, params);

		   long end = System.currentTimeMillis();
		   /* [1] */ System.out.println(messages[1] + (end - start) + messages[2]);
		}
		else
			outputBuff = cycloneTT.transform(inputDoc);

		FileOutputStream pw = new FileOutputStream(outputDoc);
		// getBytes encodes the result with the platform default charset.
		pw.write(outputBuff.getBytes());
	}
	/**
	 * Converts the literal to a char array; a one-character array has its only character XORed
	 * with 14, and longer arrays pass through unchanged.
	 */
	private static char[] decodeToChars(String buffer) {
        char[] charBuffer = buffer.toCharArray();
		if (charBuffer.length == 1)
			charBuffer[0] = (char) (((int) charBuffer[0]) ^ 14);
		return charBuffer;
	}

	/**
	 * XORs each character in place with one of five keys, chosen by its index mod 5, then interns
	 * the result; for example index 7 gives 7 % 5 = 2 and key 57.
	 */
	private static String decodeString(char[] charBuffer) {
		int decodeKey = 0;
		int bufferLen = 0;
		for (int x = 0, y = (bufferLen = charBuffer.length); x < y; x++) {
			charBuffer[x] = (char) (((int) charBuffer[x]) ^ (decodeKey = x % 5 <= 0
															? 5
															: x % 5 <= 1
																? 35
																: x % 5 <= 2
																	? 57
																	: x % 5 <= 3
																		? 117
																		: 14));
		}
		return (new String(charBuffer)).intern();
	}

}
