/*
 * Builds a plain-text list of class names, one per line, from the XML descriptor files that
 * JdoFileUtil finds. Each file is parsed with dom4j, each child of the root named by
 * stringTable[0] gives one entry per nested stringTable[11] element, and entries without a
 * matching extension flag get a warning on standard error. The static fields fromCommandLine and
 * basePath are shared state that main sets before constructing. They decide whether output goes to
 * basePath plus the list file name, or to a file from the FileRegistry singleton that the
 * constructor first initializes.
 */
package com.elronor.persistence.util;

import com.elronor.util.file.FileRegistry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Produces JDO class files list by parsing out data from JDO descriptor files.  If run from the
 * command line a file registry will <b>not</b> be used.
 */
public class JdoClassWriter
{

  /**
   * Directory prefix joined to file names by plain concatenation, so it must end in a separator;
   * the last static block sets it from a system property with a default, and main may replace it.
   */
  private static String basePath;
  private static final String registryFileName;
  private static final String classListFileName;
  /**
   * Must be set before construction; when true, neither the constructor nor writeClassList touches
   * the FileRegistry.
   */
  private static boolean fromCommandLine = false;


  static
  {
    classListFileName = decode(toChars(""));

    registryFileName = decode(toChars(""));

  }


  /**
   * Provide access to a JDO class file list.  If this class is instantiated and not run
   * from the command line a file registry will be initialized.  The
   * {@link #writeClassList()} method writes the list.
   */
  public JdoClassWriter()
  {
    try
    {
      if (!fromCommandLine)
      {
        FileRegistry reg = FileRegistry.getInstance();
        File file = new File(basePath + registryFileName);
        reg.initialize(file, true);
      }
    }
    catch (FileRegistry.InitializationException ex)
    {
    }
  }

  public static String getClassListFileName()
  {
    return classListFileName;
  }

  /**
   * Produces jdo file list by parsing out data from the JDO descriptor files
   */
  public void writeClassList()
  {
    writeClassList(JdoFileUtil.getJdoFilesFromClasses());
  }

  /**
   * Elements must be File objects or the cast fails; output order follows the collection's
   * iteration order, then document order inside each file.
   */
  public void writeClassList(Collection jdoFiles)
  {
    File file;
    PrintWriter writer = null;
    try
    {
      // open the class list file for writing
      if (fromCommandLine)
      {
        file = new File(basePath + classListFileName);
      }
      else
      {
        FileRegistry reg = FileRegistry.getInstance();
        file = reg.getFile(classListFileName);
      }
      // FileOutputStream truncates an existing file, so each run rebuilds the list from scratch; a
      // path that cannot be opened raises FileNotFoundException, rethrown unchecked.
      FileOutputStream fos = new FileOutputStream(file);
      writer = new PrintWriter(fos);
    }
    catch (FileNotFoundException e)
    {
      throw new RuntimeException(e);
    }

    // write the class names to the file
    Iterator it = jdoFiles.iterator();
    while (it.hasNext())
    {
      Collection classNames = readClassNames((File)it.next());
      Iterator names = classNames.iterator();
      while (names.hasNext())
      {
        String name = (String)names.next();
        // PrintWriter never throws on write errors; it only records them for checkError.
        writer.println(name);
      }
    }
    writer.close();
  }

  /**
   * A root with no stringTable[0] children yields an empty collection, so that file adds nothing
   * to the list.
   */
  private Collection readClassNames(File file)
  {
    Document document = parseDocument(file);
    Element root = document.getRootElement();
    // dom4j returns null for a document without a root; that becomes a RuntimeException whose
    // message is stringTable[1].
    requireElement(root, stringTable[1]);
    Collection names = new ArrayList(20);
    Iterator classes = root.elementIterator(stringTable[0]);
    while (classes.hasNext())
    {
      Element classElement = (Element)classes.next();
      names.addAll(collectClassNames(classElement));
    }
    return names;
  }

  private Collection collectClassNames(Element element)
  {
    // The class element's stringTable[10] attribute is the prefix for unqualified field types.
    String className = element.attributeValue(stringTable[10]);
    Collection names = new ArrayList(20);
    Iterator fields = element.elementIterator(stringTable[11]);
    while (fields.hasNext())
    {
      Element fieldElement = (Element)fields.next();
      String name = resolveClassName(className, fieldElement);
      names.add(name);
    }
    return names;
  }

  /**
   * A type containing no dot is treated as unqualified and prefixed with the owning class
   * attribute; a dotted type is kept unchanged. Every field element needs its stringTable[10]
   * attribute.
   */
  private String resolveClassName(String className, Element fieldElement)
  {
    String fieldType = fieldElement.attributeValue(stringTable[10]);
    if (fieldType.indexOf('.') < 0)
    {
      fieldType = className + "" + fieldType;
    }
    // The check only warns; the name is returned and written either way.
    verifyPersistable(fieldType, fieldElement);
    return fieldType;
  }

  private void verifyPersistable(String fieldType, Element fieldElement)
  {
    if (!hasPersistenceFlag(fieldElement))
    {
      System.err.println(stringTable[12] + fieldType + "");
    }
  }

  /**
   * Depth-first search: an extension matches when stringTable[8] equals stringTable[9],
   * stringTable[5] equals stringTable[6], and a stringTable[4] attribute exists; otherwise its own
   * nested stringTable[7] elements are searched, so a flag at any depth counts.
   */
  private boolean hasPersistenceFlag(Element fieldElement)
  {
    Iterator extensions = fieldElement.elementIterator(stringTable[7]);
    while (extensions.hasNext())
    {
      Element extension = (Element)extensions.next();
      Attribute vendorName = extension.attribute(stringTable[8]);
      if ((vendorName != null) && (vendorName.getText().equals(stringTable[9])))
      {
        Attribute key = extension.attribute(stringTable[5]);
        if ((key != null) && (key.getText().equals(stringTable[6])))
        {
          if (extension.attribute(stringTable[4]) != null)
          {
            return true;
          }
        }
      }
      if (hasPersistenceFlag(extension))
      {
        return true;
      }
    }
    return false;
  }

  private void requireElement(Element element, String tagName)
  {
    if (element == null)
    {
      throw new RuntimeException(tagName);
    }
  }

  /**
   * Any failure, including a missing file or a rejected feature, is wrapped in an unchecked
   * RuntimeException.
   */
  private Document parseDocument(File file)
  {
    SAXReader reader = new SAXReader();
    try
    {
      // do not resolve external entities
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      return reader.read(file);
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }
  

  /**
   * Slots are fixed by position in the static block below, so inserting an entry shifts every
   * later lookup.
   */
  private static String[] stringTable;

  static
  {
    stringTable = new String[13];
    int i = 0;

    stringTable[i++] = decode(toChars(""));
    stringTable[i++] = decode(toChars(""));
    stringTable[i++] = decode(toChars(""));
    stringTable[i++] = decode(toChars(""));
    stringTable[i++] = decode(toChars(""));
    stringTable[i++] = decode(toChars(""));
    stringTable[i++] = decode(toChars(""));
    stringTable[i++] = decode(toChars(""));
    stringTable[i++] = decode(toChars(""));
    stringTable[i++] = decode(toChars(""));
    stringTable[i++] = decode(toChars(""));
    stringTable[i++] = decode(toChars(""));
    stringTable[i++] = decode(toChars(""));

    basePath = System.getProperties().getProperty(decode(toChars("")), decode(toChars("")));
  }


  /**
   * Args list:
   * - base path
   *
   * @param args
   */
  public static void main(String[] args)
  {
    // Only exactly one argument switches to command-line mode; zero or several arguments keep
    // registry mode with the property-derived basePath.
    if (args.length == 1)
    {
      String jdoPackage = "";
      String sep = System.getProperties().getProperty(stringTable[3]);
      fromCommandLine = true;
      basePath = args[0];
      // With a separator of "/", "/work" becomes "/work/" while "/work/" is kept as is.
      if (!basePath.endsWith(sep))
      {
        basePath += sep;
      }
      System.out.println(stringTable[2] + basePath);
    }
    // Built after the flags are set, so registry initialization is skipped in command-line mode.
    JdoClassWriter p = new JdoClassWriter();
    p.writeClassList();
  }

  // First step of decoding an obfuscated string constant
  private static char[] toChars(String text)
  {
    char[] chars = text.toCharArray();
    // Only a one-character input gets this extra XOR with 0x5c, so it is XORed with 0x5c and then
    // 33 in decode; longer inputs pass through unchanged.
    if (chars.length == 1)
    {
      chars[0] ^= 0x5c;
    }
    return chars;
  }

  // Decodes an obfuscated string constant with a repeating five-value key
  private static String decode(char[] chars)
  {
    // The key depends only on position: index 7 gives 7 % 5 = 2, key 87, and index 10 wraps back
    // to key 33. Interning makes equal results share one String instance.
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
        case 0:
          key = 33;
          break;
        case 1:
          key = 107;
          break;
        case 2:
          key = 87;
          break;
        case 3:
          key = 103;
          break;
        default:
          key = 92;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
