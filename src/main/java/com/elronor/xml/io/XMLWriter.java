package com.elronor.xml.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;

/**
 * <p>Extending <i>dom4j</i> to write out XML to the sink without namespaces.</p>
 *
 * <p>The class {@link org.dom4j.io.XMLWriter org.dom4j.io.XMLWriter} will
 * write out namespace prefixes irrespective of whether those namespaces are
 * actually required on the root node written. This is a problem when trying
 * to write out anything other than a complete document. The namespaces need to
 * be removed.</p>
 *
 * <p><i><b>This does not change the original <code>Element</code> or any 
 * of its attributes, only the output.</b></i></p>
 *
 */
public class XMLWriter extends org.dom4j.io.XMLWriter
{
  /**
   * Strips out the namespaces from the given element and outputs it to the
   * given stream.
   *
   * @param element  the element and all its content to be written.
   * @param forceRemoveNamespaces whether to write the element without
   *                 namespace declarations.
   * 
   * @throws IOException on any IO error while writing the actual document.
   */
  public void write(Element element, boolean forceRemoveNamespaces) throws IOException
  {
    //Watch the namespaces.
    if (forceRemoveNamespaces) writeElementWithoutNamespaces(element);
    else writeElement(element);

    //flush
    flush();
  }


  /** <p>Writes an element to the sink without writing any namespace
   * declarations.</p>
   *
   * <p><i><b>NOTE:</b> This does not change the original <code>Element</code> 
   * or any of its attributes!</i></p> 
   *
   *@param e
   *@exception IOException
   */
  protected void writeElementWithoutNamespaces(Element e) throws IOException
  {
    final int   size    = e.nodeCount();
    final String tagNo = e.getQualifiedName();

    writePrintln();
    indent();
    writer.write("<");
    writer.write(tagNo);
    
    
    boolean noContent = true;
    for (int i = 0; i < size; i++)
    {
      if (e.node(i) instanceof Element) noContent = false;
    }

    writeAttributesWithoutNamespaces(e);

    lastOutputNodeType = Node.ELEMENT_NODE;

    if (size <= 0) writeEmptyElementClose(tagNo);
    else
    {
      writer.write(">");

      if (noContent)
      {
        for (int i = 0; i < size; i++)
        {
          writeNode(e.node(i));
        }
      }
      else
      {
        _indentLevel++;
        for (int i = 0; i < size; i++)
        {
          writeNode(e.node(i));
        }
        _indentLevel--;
        writePrintln();
        indent();
      }
      writer.write(delimiters[1]);
      writer.write(tagNo);
      writer.write(">");
    }
    lastOutputNodeType = Node.ELEMENT_NODE;
  }


  /**
   *@param e
   *@exception IOException
   */
  protected void writeAttributesWithoutNamespaces(Element e) throws IOException
  {
    final int   size = e.attributeCount();
    for (int i = 0; i < size; i++)
    {
      Attribute attribute = e.attribute(i);

      //write it without any namespace support
      writer.write(" ");
      writer.write(attribute.getQualifiedName());
      writer.write(delimiters[0]);
      writeEscapeAttributeEntities(attribute.getValue());
      writer.write("\"");
    }
  }
  
  
  
  //members
  protected int _indentLevel = 0;
  protected OutputStream _out = null;

  private static String delimiters[];
  static
  {
    delimiters = new String[2];
    delimiters[0] = decodeXorChars(toXorChars(""));
    delimiters[1] = decodeXorChars(toXorChars(""));
  }
  
  /**
   * @param writer
   */
  public XMLWriter(Writer writer)
  {
    super(writer);
  }


  /**
   * @param writer
   * @param format
   */
  public XMLWriter(Writer writer, OutputFormat format)
  {
    super(writer, format);
  }


  public XMLWriter()
  {
    super();
  }


  public XMLWriter(OutputStream out) throws UnsupportedEncodingException
  {
    super(out);
    _out = out;
  }


  public XMLWriter(OutputStream out, OutputFormat format) throws UnsupportedEncodingException
  {
    super(out, format);
    _out = out;
  }


  public XMLWriter(OutputFormat format) throws UnsupportedEncodingException
  {
    super(format);
  }
  
  private static char[] toXorChars(String s){
    char[] ca = s.toCharArray();
    int xorFF = 0x73;
    if (ca.length == 1)
      ca[0] ^= xorFF;
    return ca;
  }
  
  private static String decodeXorChars(char[] ca)
  {
    char[] decodeXor = {0x08, 0x4B, 0x28, 0x60, 0x73 };
    for (int i = 0, length = ca.length; i < length; i++)
      ca[i] = (char)(ca[i] ^ decodeXor[i%5]);
    return new String(ca).intern();
  }
  
  
}
