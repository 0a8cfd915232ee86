package com.elronor.xml.util;

/**
 * Class <code>Namespace</code> represents an XML 1.0 namespace association.
 */
public class Namespace {
  protected String prefix;
  protected String uri;
  private int hashValue;

  private static String[] strings = new String[] { xorToString
      (xorChars("")), xorToString(xorChars("")) };

  /**
   * Returns a Namespace with the given prefix and URI.
   * 
   */
  public static Namespace get(String prefix, String uri) {
    return new Namespace(prefix, uri);
  }

  /**
   * Returns a Namespace for the given URI.
   * 
   */
  public static Namespace get(String uri) {
    return new Namespace(null, uri);
  }

  /**
   * Creates a namespace with the given prefix and URI; <code>null</code> values become empty strings.
   */
  public Namespace(String prefix, String uri) {
    this.prefix = prefix != null ? prefix : "";
    this.uri = uri != null ? uri : "";
  }

  /**
   * Get the value of attribute <code>prefix</code>.
   * 
   */
  public String getPrefix() {
    return prefix;
  }

  /**
   * Set the value of attribute <code>prefix</code>.
   * 
   */
  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }

  /**
   * Returns the value of attribute <code>uri</code>.
   * 
   */
  public String getURI() {
    return uri;
  }

  /**
   * Sets the value of attribute <code>uri</code>.
   * 
   */
  public void setURI(String uri) {
    this.uri = uri;
  }

  /**
   * Returns the XML namespace declaration built from the prefix and URI.
   * 
   */
  public String asXMLNamespaceDecl() {
    return strings[0] + getPrefix() + strings[1] + getURI() + "";
  }

  /**
   * Return a suitable hash code for this object.
   */
  public int hashCode() {
    if (hashValue == 0) {
      this.hashValue = uri.hashCode() ^ prefix.hashCode();

      if (hashValue == 0) {
        hashValue = 0x0000BABE;
      }
    }
    return this.hashValue;
  }

  /**
   * Return true if the specified object instance is equal to this instance.
   */
  public boolean equals(Object obj) {
    boolean result = false;

    if (obj == this) {
      result = true;
    } else if (obj instanceof Namespace) {
      Namespace other = (Namespace)obj;
      if (this.hashCode() == other.hashCode()) {
        // Compare the namespace prefix and URI explicitly.
        result = uri.equals(other.getURI()) && prefix.equals(other.getPrefix());
      }
    }

    return result;
  }

  private static char[] xorChars(String string) {
    char[] chars = string.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 79;
    }
    return chars;
  }

  private static String xorToString(char[] chars) {
    for (int i = 0, z = chars.length; i < z; i++) {
      chars[i] ^= (i % 5) == 0 ? 91 : ((i % 5) == 1 ? 55
          : ((i % 5) == 2 ? 105 : ((i % 5) == 3 ? 53 : 79)));
    }
    return new String(chars).intern();
  }
}
