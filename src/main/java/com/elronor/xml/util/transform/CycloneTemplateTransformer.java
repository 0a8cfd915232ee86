/*
 * Compiles one XSLT stylesheet into a JAXP Templates object at construction, then applies it to
 * input given as a string, stream, file or JAXP Source. Each transform call makes its own
 * Transformer from the shared Templates, copies any String parameters from a Hashtable into it,
 * runs the transformation and then returns or writes the result. Every failure inside a transform
 * method, including the method's own argument checks, is wrapped in a
 * CycloneTemplateTransformerException that carries messages[0]. A main method runs a file-to-file
 * transformation from the command line.
 */
package com.elronor.xml.util.transform;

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

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class CycloneTemplateTransformer {
    /**
     * Set once by init. Templates objects are meant to be shared across threads and Transformer
     * objects are not, which is why every call creates a new Transformer.
     */
    protected Templates _templates;
    /**
     * Index 0 is the wrapping message for every failure, 1 is for a missing output target, 2 is
     * the usage line, and 4 and 3 surround the elapsed time printed by main.
     */
    private static String[] messages = {decodeString(toCharArrayXor("")),
            decodeString(toCharArrayXor("")),
            decodeString(toCharArrayXor("")),
            decodeString(toCharArrayXor("")), decodeString(toCharArrayXor(""))};

    public CycloneTemplateTransformer(String templateName) throws TransformerConfigurationException, FileNotFoundException {
        // The string is taken as a system ID, a URI or path, so relative xsl:include and
        // xsl:import references resolve against it.
        init(new StreamSource(templateName));
    }

    public CycloneTemplateTransformer(URL templateURL) throws TransformerConfigurationException, IOException {
        // A StreamSource built from a bare stream has no system ID, so relative references inside
        // the stylesheet cannot resolve against the URL.
        InputStream urlIS = templateURL.openStream();
        init(new StreamSource(urlIS));
    }

    public CycloneTemplateTransformer(File templateFile) throws TransformerConfigurationException, FileNotFoundException, MalformedURLException {
        init(new StreamSource(new FileInputStream(templateFile)));
    }

    public CycloneTemplateTransformer(InputStream templateInputStream) throws TransformerConfigurationException, FileNotFoundException {
        init(new StreamSource(templateInputStream));
    }

    protected void init(StreamSource compiler) throws TransformerConfigurationException, FileNotFoundException {
        // A new TransformerFactory is obtained for each instance; errors in the stylesheet surface
        // here as TransformerConfigurationException.
        this._templates = TransformerFactory.newInstance().newTemplates(compiler);
    }

    public String transform(String strData) throws CycloneTemplateTransformerException {
        try {
            StringWriter sw = new StringWriter();
            // strData must be a complete XML document; the output is whatever the stylesheet
            // emits, collected as text.
            this._templates.newTransformer().transform(new StreamSource(new StringReader(strData)), new StreamResult(sw));
            return sw.toString();
        } catch (Exception e) {
            throw new CycloneTemplateTransformerException(messages[0], e);
        }
    }

    public String transform(String strData, Hashtable params) throws CycloneTemplateTransformerException {
        try {
            StringWriter sw = new StringWriter();
            Transformer transformer = this._templates.newTransformer();
            if (params != null) {
                Enumeration keys = params.keys();
                while (keys.hasMoreElements()) {
                    // Keys and values are cast to String, so any other type raises
                    // ClassCastException, which the catch below wraps like any transformation
                    // error; a null params skips this loop.
                    String str = (String) keys.nextElement();
                    transformer.setParameter(str, (String) params.get(str));
                }
            }
            transformer.transform(new StreamSource(new StringReader(strData)), new StreamResult(sw));
            return sw.toString();
        } catch (Exception e) {
            throw new CycloneTemplateTransformerException(messages[0], e);
        }
    }

    public InputStream transform(InputStream inputData, Hashtable params) throws CycloneTemplateTransformerException {
        try {
            // Output is buffered in a VirtualDataOutputStream and handed back as a
            // VirtualDataInputStreamFreeing over its data, so the whole result exists before the
            // caller reads any of it.
            VirtualDataOutputStream vdos = new VirtualDataOutputStream();
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(vdos));
            Transformer transformer = this._templates.newTransformer();
            if (params != null) {
                Enumeration keys = params.keys();
                while (keys.hasMoreElements()) {
                    String str = (String) keys.nextElement();
                    transformer.setParameter(str, (String) params.get(str));
                }
            }
            // InputStreamReader decodes the input bytes with the platform default charset,
            // whatever encoding the XML declares.
            transformer.transform(new StreamSource(new BufferedReader(new InputStreamReader(inputData))), new StreamResult(out));
            vdos.close();
            return new VirtualDataInputStreamFreeing(vdos.getVirtualData());
        } catch (Exception e) {
            throw new CycloneTemplateTransformerException(messages[0], e);
        }
    }

    public void transform(InputStream inputData, Hashtable params, OutputStream outStream) throws CycloneTemplateTransformerException {
        try {
            if (outStream == null) {
                // This is thrown inside the try, so the caller sees a
                // CycloneTemplateTransformerException with messages[0] whose cause carries
                // messages[1].
                throw new TransformerException(messages[1]);
            }
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(outStream));
            Transformer transformer = this._templates.newTransformer();
            if (params != null) {
                Enumeration keys = params.keys();
                while (keys.hasMoreElements()) {
                    String str = (String) keys.nextElement();
                    transformer.setParameter(str, (String) params.get(str));
                }
            }
            transformer.transform(new StreamSource(new BufferedReader(new InputStreamReader(inputData))), new StreamResult(out));
            // The caller's stream is closed after a successful transform, so nothing can be
            // written to it afterwards; when the transform fails, this line is skipped and the
            // stream stays open.
            outStream.close();
        } catch (Exception e) {
            throw new CycloneTemplateTransformerException(messages[0], e);
        }
    }

    public String transform(File inputFile, Hashtable params) throws CycloneTemplateTransformerException {
        // Both File overloads share transformDoc; the one-argument form passes null params.
        return transformDoc(inputFile, params);
    }

    public String transform(File inputFile) throws CycloneTemplateTransformerException {
        return transformDoc(inputFile, null);
    }

    public void transform(Source inputSource, Result outResult, Hashtable params) throws CycloneTemplateTransformerException {
        try {
            if (outResult == null) {
                // As in the stream overload, this check is wrapped by the catch below and is not
                // seen directly by the caller.
                throw new TransformerException(messages[1]);
            }
            Transformer transformer = this._templates.newTransformer();
            if (params != null) {
                Enumeration keys = params.keys();
                while (keys.hasMoreElements()) {
                    String str = (String) keys.nextElement();
                    transformer.setParameter(str, (String) params.get(str));
                }
            }
            // The caller chooses both the Source and the Result types, for example a DOMSource
            // feeding a DOMResult.
            transformer.transform(inputSource, outResult);
        } catch (Exception e) {
            throw new CycloneTemplateTransformerException(messages[0], e);
        }
    }

    protected String transformDoc(File inputFile, Hashtable params) throws CycloneTemplateTransformerException {
        try {
            StringWriter sw = new StringWriter();
            Transformer transformer = this._templates.newTransformer();
            if (params != null) {
                Enumeration keys = params.keys();
                while (keys.hasMoreElements()) {
                    String str = (String) keys.nextElement();
                    transformer.setParameter(str, (String) params.get(str));
                }
            }
            // A StreamSource built from a FileInputStream has no system ID, so relative references
            // in the input do not resolve against the file's folder.
            FileInputStream fis = new FileInputStream(inputFile);
            transformer.transform(new StreamSource(fis), new StreamResult(sw));
            return sw.toString();
        } catch (Exception ex) {
            throw new CycloneTemplateTransformerException(messages[0], ex);
        }
    }

    public static void main(String[] args) throws Exception {
        File inputFile = null;
        File templatesFile = null;
        File outputFile = null;
        String parmName = null;
        String value = null;
        Hashtable paramHT = null;
        // Two forms are accepted: input template output, or input template output name value; any
        // other argument count prints usage and exits with status 1.
        if (args.length == 3) {
            inputFile = new File(args[0]);
            templatesFile = new File(args[1]);
            outputFile = new File(args[2]);
        } else if (args.length == 5) {
            inputFile = new File(args[0]);
            templatesFile = new File(args[1]);
            outputFile = new File(args[2]);
            parmName = args[3];
            value = args[4];
        } else {
            System.err.println("");
            System.err.println(messages[2]);
            System.exit(1);
        }
        CycloneTemplateTransformer xslt = new CycloneTemplateTransformer(templatesFile);
        String strRetVal = null;
        // A five-argument call whose name is empty takes this unparameterized path and is not
        // timed.
        if (parmName == null || parmName.length() == 0) {
            strRetVal = xslt.transform(inputFile, null);
        } else {
            paramHT = new Hashtable(1);
            paramHT.put(parmName, value);
            // The elapsed milliseconds cover only the transform, not the stylesheet compilation
            // done in the constructor.
            long timerStart = System.currentTimeMillis();
            strRetVal = xslt.transform(inputFile, paramHT);
            long timerStop = System.currentTimeMillis();
            System.out.println(messages[4] + (timerStop - timerStart) + messages[3]);
        }
        // The result text is encoded with the platform default charset when it is written.
        new FileOutputStream(outputFile).write(strRetVal.getBytes());
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toCharArrayXor(String s) {
        char[] result = s.toCharArray();
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 112);
        }
        return result;
    }

    // Decodes an obfuscated string constant with a repeating five-character XOR key.
    private static String decodeString(char[] s) {
        char key;
        int length = s.length;
        for (int i = 0; i < length; i++) {
            switch (i % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = '?';
                    break;
                default:
                    key = 'p';
                    break;
            }
            int index = i;
            s[index] = (char) (s[index] ^ key);
        }
        return new String(s).intern();
    }
}
