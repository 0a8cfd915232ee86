package com.elronor.crossworks.asn1;

import com.dalrolia.util.StringUtil;
import com.elronor.crossworks.util.InternalErrorException;
import com.elronor.crossworks.util.PEMDecoder;
import com.elronor.crossworks.util.TracedInputStream;
import com.elronor.util.codec.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 An ASN.1 encoded object.

 <p> The object is decoded from DER data, which may also be given Base64 or
 PEM encoded, or built from a root ASN1Object and DER encoded.
 */
public class ASN1 {

    static final int FORMAT_BINARY = 1;

    static final int FORMAT_ENCODED = 2;

    private ASN1Object root;

    private byte[] encodedBytes;

    private int format = FORMAT_BINARY;
    private static String indent;
    private static String[] encodedStrings = new String[]{
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    public ASN1() {
    }

    /**
     *      Construct ASN1 from a byte array.
     *
     *
     @param   data
     an array of bytes to be decoded
     @exception com.elronor.crossworks.asn1.CodingException
     if problems with during decoding
     */

    public ASN1(byte[] data) throws CodingException {
        this();
        try {
            parseStream(new ByteArrayInputStream(data));
        } catch (IOException e) {
            throw new CodingException(encodedStrings[9]);
        }
    }

    /**
     *      Construct ASN1 from ASN1Object.
     *
     *
     @param   toplevel The constructed root ASN1Object.
     @exception com.elronor.crossworks.asn1.CodingException
     if problems with parameters.
     */
    public ASN1(ASN1Object toplevel) throws CodingException {
        this();
        root = toplevel;
        encodedBytes = DerCoder.encode(toplevel);
    }

    /**
      *      Construct ASN1 from InputStream.
      *
      *
      *   @param   in  Input stream containing data to be decoded.
      */

    public ASN1(InputStream in) throws IOException, CodingException {
        this();
        parseStream(in);
    }

    /**
      *      Construct ASN1 from a file.
      *
      *
      *   @param   filename  Name of file containing data to be decoded.
      */
    public ASN1(String filename) throws IOException, CodingException  {
        this();
        File inputFile = new File(filename);
        FileInputStream inputFileStream = new FileInputStream(inputFile);
        parseStream(inputFileStream);
        inputFileStream.close();
    }
    /**
      *      Count ASN1 elements in list.
      *
      *
      *   @return                                           The number of ASN1Object elements
      *                                                     in the ASN1 list.
      */
    public int countComponents() throws CodingException  {
        return root.countComponents();
    }
    /**
      *      Read a BER length field.
      *
      *
      *
      *     @param data the stream positioned at the length field
      *     @param sofar the number of bytes read so far
      *     @param consumed receives the byte count after the length field
      *
      *     @return
      *         the length of the value
      *     @exception com.elronor.crossworks.asn1.CodingException
      *         if the length field is invalid.
      */
    private int readLength(ByteArrayInputStream data, int sofar, int[] consumed) throws CodingException  {

        int length = data.read() & 0xff; // & 0xff is required, cannot interpret negative values as lengths
        sofar++;
        if (length <= ASN.LENGTH_SHORT_MAX) {
            consumed[0] = sofar;
            return length;
        }
        if (length == ASN.LENGTH_INDEFINITE) { // Indefinite length
            consumed[0] = sofar; // update, before count
            int count = sofar;
            int next;
            while ((next = data.read()) != 0) {
                if (next == -1) {
                    throw new CodingException(encodedStrings[0]);
                }
                count++;
            }
            if (data.read() != 0) {
                count++;
                throw new CodingException(encodedStrings[0]);
            }
                    /* count is now where the zero ends */
            return count - sofar; // return length of value bytes
        }
        int lengthbytes = length & ASN.LENGTH_LONG_MASK;
        if (lengthbytes > 4) {
            throw new CodingException(encodedStrings[1]);
        }
                /* long length encoding (as bytes in length) */
        length = 0;
        while (--lengthbytes >= 0) {
            length = (length << 8) | (data.read() & 0xff);
            sofar++;
        }
        if (length < 0) {
            throw new CodingException(encodedStrings[1]);
        }
        consumed[0] = sofar;

        return length;
    }
    /**
      *      Calculate a fingerprint or checksum on the ASN1 object.
      *
      *
      *
      *     @return                               The digest of the encoded bytes.
      */
    public byte[] fingerprint()  {
        int len;
        MessageDigest digest = null;
        ByteArrayInputStream ba = null;
        byte b[] = new byte[4095];
        try {
            digest = MessageDigest.getInstance(encodedStrings[3]);
            ba = new ByteArrayInputStream(this.encodedBytes);
            while ((len = ba.read(b)) != -1) {
                digest.update(b,0,len);
            }
        } catch (NoSuchAlgorithmException e) {
            throw new InternalErrorException(encodedStrings[4]);
        } catch (IOException e) {
            throw new InternalErrorException(encodedStrings[5]);
        }

        return digest.digest();
    }

    /**
      *      Parse an InputStream to create a new ASN1.
      *
      *
      *
      *     @param in InputStream to be parsed.
      *
      *     @exception com.elronor.crossworks.asn1.CodingException
      *         Exception thrown by parser.
      *
      *     @exception java.io.IOException
      *         Exception thrown by parser.
      */
    private void parseStream(InputStream in) throws CodingException, IOException  {
        byte[] buffer = null;
        String data = encodedStrings[7], encodedData = "";
        InputStream streamToBeParsed = null;
        int sz = data.length();
        buffer = new byte[sz];


        PushbackInputStream bin = new PushbackInputStream(in, sz);
        bin.read(buffer);
        bin.unread(buffer);
        streamToBeParsed = bin;

        try {
            encodedData = new String(buffer, StringUtil.getEncodingName());
        } catch (Exception e) {
            // ignore, maybe this is a binary
        }
        if (encodedData.startsWith(data)) {
            format = FORMAT_ENCODED;
            byte[] base64 = new PEMDecoder().decodeBuffer(bin);
            if ((base64 != null) && (base64.length > 0)) {
                streamToBeParsed = new ByteArrayInputStream(base64);
            } else {
                throw new CodingException(encodedStrings[8]);
            }
        } else if (((buffer[0] >= 0x41) && (buffer[0] <= 0x4D))
                || ((buffer[0] >= 0x67) && (buffer[0] <= 0x7A))) {
            format = FORMAT_ENCODED;
            // can decode this one
            streamToBeParsed = new ByteArrayInputStream(Base64.decode(bin));
        }

        TracedInputStream ti = new TracedInputStream(streamToBeParsed);
        root = DerCoder.decode(ti);
        encodedBytes = ti.getTracedData();
        return;
    }

    /**
      *      Retrieves ASN encoding byte array from the ASN1 object.
      *
      *
      *
      *   @return                                           Encoded array of bytes comprising whole ASN Object list.
      */
    public byte[] getBytes() {

        return encodedBytes;
    }

    /**
      *      Retrieves selected ASN1Object from ASN1 Object list.
      *
      *
      *
      *   @param   i                                           The specified element in the ASN1 Object list
      *                                                     to be retrieved.
      *
      *   @return                                           The selected ASN1 Object list element.
      *
      *   @exception com.elronor.crossworks.asn1.CodingException
      *                                                     if the element specified does not exist.
      */
    public ASN1Object getComponentAt(int i) throws CodingException {

        return root.getComponentAt(i);
    }


    /**
     *      Returns the encoding, header included, of the first nested
     *      SEQUENCE inside the outer SEQUENCE.
     */

    public byte[] getFirstObject() throws CodingException {
        byte byteCompArray[] = null;

        ByteArrayInputStream byteStream = new ByteArrayInputStream(this.encodedBytes);
        if (byteStream.read() != 0x30) // Object not a SEQUENCE
            throw new CodingException(encodedStrings[6]);
        int i = 1;
        int next = byteStream.read(); // the outer length octets are not searched for the tag
        if (next > ASN.LENGTH_INDEFINITE)
            i += (int) byteStream.skip(next & ASN.LENGTH_LONG_MASK);
        while ((next = byteStream.read()) != 0x30){
            if (next == -1) // no nested SEQUENCE
                throw new CodingException(encodedStrings[6]);
            i += 1;
        }
        int tempInt[] = new int[1];
        int retObjLength = readLength(byteStream,0,tempInt);
        if (retObjLength < 0 || retObjLength > byteStream.available()) {
            throw new CodingException(encodedStrings[1]);
        }
        retObjLength += 1 + tempInt[0]; // the tag and length octets too
        byteCompArray = new byte[retObjLength];
        System.arraycopy(this.encodedBytes, i + 1, byteCompArray, 0, retObjLength);
        return byteCompArray;
    }

    /**
      *      Builds an indented text dump of the object tree.
      */
    private static String dumpTree(ASN1Object obj) {
        indent = indent.concat(encodedStrings[2]);
        if (obj == null) {
            indent = indent.substring(2);
            return "";
        }
        StringBuffer result = new StringBuffer(obj.toString());
        result.append("\n");
        if ((obj instanceof SEQUENCE) || (obj instanceof SET)) {
            try {
                for (int i = 0; i < obj.countComponents(); i++) {
                    result.append(indent);
                    result.append(dumpTree(obj.getComponentAt(i)));
                }
            } catch (CodingException e) {
                // do nothing, just exit
            }
        } else {
            if (obj instanceof ContextSpecific) {
                result.append(indent);
                result.append(dumpTree((ASN1Object) obj.getValue()));
            }
        }
        indent = indent.substring(2);
        return result.toString();
    }

    /**
      *      Return encoding format of the ASN1.
      *
      *
      *
      *     @return                               1 for binary input, 2 for Base64 or PEM input.
      */
    public int getFormat()  {
        return this.format;
    }

    /**
      *      Save ASN1 object to file.
      *
      *
      *
      *     @param filename the filepath
      *
      *     @exception java.io.IOException if problems with parameters.
      *
      */
    public void saveToFile(String filename) throws  IOException  {
        File fileToSave = null;
        FileOutputStream fileStream = null;
        fileToSave = new File(filename);
        fileStream = new FileOutputStream(fileToSave);
        try {
            fileStream.write(this.encodedBytes);
        } finally {
            fileStream.close();
        }
    }

    /**
     *      Returns ASN1Object that is on the top of the tree of the ASN1 object.
     */

    public ASN1Object toASN1Object()  {
        return this.root;
    }
    /**
     * Returns String that represents ASN1Object.
     */

    public String toString()  {
        indent = new String("");
        return ASN1.dumpTree(root);
    }

    // Reverses the XOR masking applied to the string constants.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7f;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        char[] _chars = chars;
        for (int _len = _chars.length, _i = 0; _i < _len; _i++) {
            _chars[_i] ^= (_i % 5 == 0 ? 2 : (_i % 5 == 1 ? 80 : (_i % 5 == 2 ? 8 : (_i % 5 == 3 ? 62 : 127))));
        }
        return new String(_chars).intern();
    }
}
