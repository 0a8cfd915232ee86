package com.elronor.xml.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.Serializer;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

public class XMLUtil {
   private static String nonDigitChars;
   private static final Logger log;
   public static final String XSI_NAMESPACE_URI;
   public static final String SCHEMA_LOCATION_ATTR;
   private static String[] encodedStrings;

   public static String getAttributeValue(Element ele, String attribute) {
      String result = null;
      if (ele != null && attribute != null) {
         Attr attNode = ele.getAttributeNode(attribute);
         if (attNode != null) {
            result = attNode.getValue();
         }
      }

      return result;
   }

   public static String getAttributeNSValue(Element ele, String namespace, String attribute) {
      if (namespace == null) {
         return getAttributeValue(ele, attribute);
      } else {
         String result = null;
         if (ele != null && attribute != null) {
            Attr attNode = ele.getAttributeNodeNS(namespace, attribute);
            if (attNode != null) {
               result = attNode.getValue();
            }
         }

         return result;
      }
   }

   public static Element getFirstChildElement(Element el, String nodeName) {
      Element element = null;
      NodeList list = el.getElementsByTagName(nodeName);
      if (list.getLength() > 0) {
         element = (Element)list.item(0);
      }

      return element;
   }

   public static Element getFirstChildElementNS(Element el, String nodeName, String ns) {
      Element element = null;
      NodeList list = el.getElementsByTagNameNS(ns, nodeName);
      if (list.getLength() > 0) {
         element = (Element)list.item(0);
      }

      return element;
   }

   public static void setAttributeValue(Element ele, String attribute, String value) {
      if (ele != null && attribute != null) {
         Attr attNode = ele.getAttributeNode(attribute);
         if (attNode != null) {
            if (value == null) {
               value = "";
            }

            attNode.setValue(value);
         }
      }

   }

   public static void setAttributeNSValue(Element ele, String namespace, String attribute, String value) {
      if (ele != null && namespace != null && attribute != null) {
         Attr attNode = ele.getAttributeNodeNS(namespace, attribute);
         if (attNode != null) {
            if (value == null) {
               value = "";
            }

            attNode.setValue(value);
         }
      }

   }

   public static String getChildCharacterData(Node node) {
      String result = null;
      if (node != null) {
         StringBuffer buffer = new StringBuffer();
         Node child;
         Node nextChild;
         for(child = node.getFirstChild(); child != null; child = nextChild) {
            nextChild = child.getNextSibling();
            switch(child.getNodeType()) {
            case Node.TEXT_NODE:
            case Node.CDATA_SECTION_NODE:
               buffer.append(((CharacterData)child).getData());
            case Node.ELEMENT_NODE:
            case Node.ATTRIBUTE_NODE:
            default:
               break;
            }
         }

         result = buffer.toString();
      }

      return result;
   }

   public static Node setText(Node element, String text) {
      Node textNode = null;
      if (element != null && text != null) {
         Node nextChild;
         for(textNode = element.getFirstChild(); textNode != null; textNode = nextChild) {
            nextChild = textNode.getNextSibling();
            switch(textNode.getNodeType()) {
            case Node.TEXT_NODE:
               ((CharacterData)textNode).setData(text);
            case Node.ELEMENT_NODE:
            case Node.ATTRIBUTE_NODE:
            default:
               break;
            }
         }

         if (textNode == null) {
            textNode = element.getOwnerDocument().createTextNode(text);
            element.appendChild(textNode);
         }
      }

      return textNode;
   }

   public static Node addText(Node element, String text) {
      Text textNode = null;
      if (element != null && text != null) {
         Document doc = element.getOwnerDocument();
         if (doc != null) {
            textNode = doc.createTextNode(text);
            element.appendChild(textNode);
         }
      }

      return textNode;
   }

   public static Node setCDATA(Node element, String text) {
      Node cdataNode = null;
      if (element != null && text != null) {
         Node nextChild;
         for(cdataNode = element.getFirstChild(); cdataNode != null; cdataNode = nextChild) {
            nextChild = cdataNode.getNextSibling();
            switch(cdataNode.getNodeType()) {
            case Node.CDATA_SECTION_NODE:
               ((CharacterData)cdataNode).setData(text);
            case Node.ELEMENT_NODE:
            case Node.ATTRIBUTE_NODE:
            case Node.TEXT_NODE:
            default:
               break;
            }
         }

         if (cdataNode == null) {
            cdataNode = addCDATA(element, text);
         }
      }

      return cdataNode;
   }

   public static Node addCDATA(Node element, String text) {
      CDATASection cdataNode = null;
      if (element != null && text != null) {
         Document doc = element.getOwnerDocument();
         if (doc != null) {
            cdataNode = doc.createCDATASection(text);
            element.appendChild(cdataNode);
         }
      }

      return cdataNode;
   }

   public static Element getFirstChildElement(Node elem) {
      Element child = null;
      if (elem != null) {
         Node node;
         for(node = elem.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
               return (Element)node;
            }
         }
      }

      return child;
   }

   public static Element getFirstChildElementNS(Node elem, String namespace) {
      Element child = null;
      if (elem != null) {
         Node node;
         for(node = elem.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNamespaceURI() != null && namespace.equals(node.getNamespaceURI())) {
               return (Element)node;
            }
         }
      }

      return child;
   }

   public static Element getNextSiblingElement(Node elem) {
      Element sibling = null;
      if (elem != null) {
         Node node;
         for(node = elem.getNextSibling(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
               return (Element)node;
            }
         }
      }

      return sibling;
   }

   public static Element iterateSiblingsForElement(Node element, String siblingName) {
      Element sibling = null;
      if (element != null && siblingName != null) {
         Node node;
         for(node = element.getNextSibling(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE && siblingName.equals(node.getLocalName())) {
               return (Element)node;
            }
         }
      }

      return sibling;
   }

   public static Element iterateChildrenForElement(Node element, NodeName childName) {
      if (element == null) {
         throw new IllegalArgumentException(encodedStrings[15]);
      } else if (childName == null) {
         throw new IllegalArgumentException(encodedStrings[16]);
      } else {
         Element found = null;

         for(Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && childName.getLocalName().equals(child.getLocalName()) && childName.getURI().equals(child.getNamespaceURI())) {
               found = (Element)child;
               break;
            }
         }

         return found;
      }
   }

   public static List<Node> iterateChildrenForElements(Node element, NodeName childName) {
      if (element == null) {
         throw new IllegalArgumentException(encodedStrings[15]);
      } else if (childName == null) {
         throw new IllegalArgumentException(encodedStrings[16]);
      } else {
         List<Node> elements = new ArrayList<>();
         NodeList children = element.getChildNodes();
         String ns = null;
         Node child = null;

         for(int i = 0; i < children.getLength(); ++i) {
            child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
               ns = child.getNamespaceURI();
               if (ns == null) {
                  ns = "";
               }

               if (childName.getLocalName().equals(child.getLocalName()) && childName.getURI().equals(ns)) {
                  elements.add(child);
               }
            }
         }

         return elements;
      }
   }

   public static Element findChildElementWithAttribute(Node element, String attr, String attrValue) {
      Element child = null;
      if (element != null && attr != null) {
         for(Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
               if (attrValue == null) {
                  attrValue = "";
               }

               if (attrValue.equals(getAttributeValue((Element)node, attr))) {
                  return (Element)node;
               }
            }
         }
      }

      return child;
   }

   public static Element findChildElementWithAttribute(Node element, String attr) {
      Element child = null;
      if (element != null && attr != null) {
         for(Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE && getAttributeValue((Element)node, attr) != null) {
               return (Element)node;
            }
         }
      }

      return child;
   }

   public static Element findChildElementWithAttributeNS(Node element, String namespace, String attr) {
      if (namespace == null) {
         return findChildElementWithAttribute(element, attr);
      } else {
         Element child = null;
         if (element != null && attr != null) {
            for(Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
               if (node.getNodeType() == Node.ELEMENT_NODE && getAttributeNSValue((Element)node, namespace, attr) != null) {
                  return (Element)node;
               }
            }
         }

         return child;
      }
   }

   public static String findSchemaLocation(Node elem, Node document) {
      String schemaLocation = null;
      if (elem != null && document != null) {
         String ns = elem.getNamespaceURI();
         if (ns != null && ns.length() > 0) {
            boolean found = false;
            Element schemaLocationEl = findChildElementWithAttributeNS(document, XSI_NAMESPACE_URI, SCHEMA_LOCATION_ATTR);
            if (schemaLocationEl != null) {
               String childNS = schemaLocationEl.getNamespaceURI();
               if (childNS != null && childNS.equals(ns)) {
                  schemaLocation = getAttributeNSValue(schemaLocationEl, XSI_NAMESPACE_URI, SCHEMA_LOCATION_ATTR);
                  found = true;
               }
            }

            if (!found) {
               NodeList documentChildren = document.getChildNodes();
               int docChildCount = documentChildren.getLength();

               for(int i = 0; i < docChildCount; ++i) {
                  schemaLocationEl = findChildElementWithAttributeNS(documentChildren.item(i), XSI_NAMESPACE_URI, SCHEMA_LOCATION_ATTR);
                  if (schemaLocationEl != null) {
                     String childNS = schemaLocationEl.getNamespaceURI();
                     if (childNS != null && childNS.equals(ns)) {
                        return getAttributeNSValue(schemaLocationEl, XSI_NAMESPACE_URI, SCHEMA_LOCATION_ATTR);
                     }
                  }
               }
            }
         }
      }

      return schemaLocation;
   }

   public static void writeTo(Element elem, OutputStream out) throws IOException {
      if (elem != null) {
         if (out == null) {
            out = System.out;
         }

         Writer writer = new OutputStreamWriter(out, encodedStrings[0]);
         OutputFormat format = new OutputFormat(encodedStrings[1], encodedStrings[0], true);
         format.setOmitXMLDeclaration(true);
         format.setIndenting(true);
         format.setPreserveSpace(true);
         XMLSerializer serializer = new XMLSerializer(format);
         serializer.setOutputCharStream(writer);
         serializer.asDOMSerializer().serialize(elem);
         writer.close();
      }
   }

   public static void writeTo(Document doc, OutputStream out) throws UnsupportedEncodingException, IOException {
      if (doc != null) {
         if (out == null) {
            out = System.out;
         }

         Writer writer = new OutputStreamWriter(out, encodedStrings[0]);
         OutputFormat format = new OutputFormat(doc, encodedStrings[0], true);
         format.setPreserveSpace(true);
         format.setOmitXMLDeclaration(false);
         XMLSerializer serializer = new XMLSerializer(format);
         serializer.setOutputCharStream(writer);
         serializer.asDOMSerializer().serialize(doc);
         writer.close();
      }
   }

   public static String toXMLString(Element elem) throws UnsupportedEncodingException, IOException {
      String result = null;
      if (elem != null) {
         Writer writer = new StringWriter();
         OutputFormat format = new OutputFormat(encodedStrings[1], encodedStrings[0], true);
         format.setOmitXMLDeclaration(true);
         format.setIndenting(true);
         format.setPreserveSpace(false);
         Serializer serializer = new XMLSerializer(format);
         serializer.setOutputCharStream(writer);
         serializer.asDOMSerializer().serialize(elem);
         result = writer.toString();
         writer.close();
      }

      return result;
   }

   public static String toXMLString(Document doc) throws UnsupportedEncodingException, IOException {
      String result = null;
      if (doc != null) {
         Writer writer = new StringWriter();
         OutputFormat format = new OutputFormat(doc, encodedStrings[0], true);
         format.setIndenting(true);
         format.setPreserveSpace(false);
         XMLSerializer serializer = new XMLSerializer(format);
         serializer.setOutputCharStream(writer);
         serializer.asDOMSerializer().serialize(doc);
         result = writer.toString();
         writer.close();
      }

      return result;
   }

   public static String getRootElementNamespacePrefix(Document doc) throws XMLUtilException {
      String prefix = null;
      if (doc != null) {
         try {
            Element docElem = doc.getDocumentElement();
            if (docElem != null) {
               prefix = docElem.getPrefix();
            }
         } catch (Exception e) {
            throw new XMLUtilException(encodedStrings[13], e);
         }
      }

      return prefix;
   }

   public static InputSource getXmlInputSource(InputStream stream) {
      if (stream == null) {
         throw new IllegalArgumentException(encodedStrings[14]);
      } else {
         return new InputSource(stream);
      }
   }

   public static String formatDateTime(Calendar dateTime) {
      if (dateTime == null) {
         return "";
      } else {
         StringBuffer sb = new StringBuffer();
         sb.append(padNumber(dateTime.get(Calendar.YEAR), 4, '0'));
         sb.append('-');
         sb.append(padNumber(dateTime.get(Calendar.MONTH) + 1, 2, '0'));
         sb.append('-');
         sb.append(padNumber(dateTime.get(Calendar.DAY_OF_MONTH), 2, '0'));
         sb.append('T');
         sb.append(padNumber(dateTime.get(Calendar.HOUR_OF_DAY), 2, '0'));
         sb.append(':');
         sb.append(padNumber(dateTime.get(Calendar.MINUTE), 2, '0'));
         sb.append(':');
         sb.append(padNumber(dateTime.get(Calendar.SECOND), 2, '0'));
         int offset = dateTime.get(Calendar.ZONE_OFFSET) + dateTime.get(Calendar.DST_OFFSET);
         if (offset == 0) {
            sb.append('Z');
         } else {
            sb.append(offset > 0 ? '+' : '-');
            int absOffset = Math.abs(offset);
            int hours = absOffset / 3600000;
            int minutes = (absOffset - hours * 1000 * 60 * 60) / 60000;
            sb.append(padNumber(hours, 2, '0'));
            sb.append(':');
            sb.append(padNumber(minutes, 2, '0'));
         }

         return sb.toString();
      }
   }

   public static Calendar parseDateTime(String date) {
      if (date == null) {
         return null;
      } else {
         date = date.trim();
         StringTokenizer tok = new StringTokenizer(date, nonDigitChars, true);
         String next = null;
         int msec = 0;
         String timeZoneId = encodedStrings[12];

         try {
            next = tok.nextToken();
            if ("".equals(next)) {
               next = tok.nextToken();
            }

            int year = Integer.parseInt(next);
            if (!"".equals(tok.nextToken())) {
               throw new XMLUtilException(encodedStrings[7]);
            }

            next = tok.nextToken();
            int month = Integer.parseInt(next);
            if (!"".equals(tok.nextToken())) {
               throw new XMLUtilException(encodedStrings[8]);
            }

            next = tok.nextToken();
            int day = Integer.parseInt(next);
            if (!"".equals(tok.nextToken())) {
               throw new XMLUtilException(encodedStrings[11]);
            }

            next = tok.nextToken();
            int hour = Integer.parseInt(next);
            if (!"".equals(tok.nextToken())) {
               throw new XMLUtilException(encodedStrings[3]);
            }

            next = tok.nextToken();
            int minute = Integer.parseInt(next);
            if (!"".equals(tok.nextToken())) {
               throw new XMLUtilException(encodedStrings[2]);
            }

            next = tok.nextToken();
            int second = Integer.parseInt(next);
            if (tok.hasMoreTokens()) {
               next = tok.nextToken();
               if ("".equals(next)) {
                  next = tok.nextToken();
                  msec = Integer.parseInt(next);
                  int digits = next.length();

                  // normalize the fraction to milliseconds
                  while(digits < 3) {
                     ++digits;
                     msec *= 10;
                  }

                  while(digits > 3) {
                     --digits;
                     msec /= 10;
                  }

                  next = tok.hasMoreTokens() ? tok.nextToken() : null;
               }

               if (next != null) {
                  if (!"".equals(next) && !"".equals(next)) {
                     if (!"".equals(next)) {
                        throw new XMLUtilException(encodedStrings[10]);
                     }
                  } else {
                     for(timeZoneId = timeZoneId + next; tok.hasMoreTokens(); timeZoneId = timeZoneId + tok.nextToken()) {
                     }
                  }
               }
            }

            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, second);
            calendar.set(Calendar.MILLISECOND, msec);
            return calendar;
         } catch (NoSuchElementException e) {
            log.warn(encodedStrings[6] + date + '"');
            return null;
         } catch (NumberFormatException e) {
            log.warn(encodedStrings[5] + next + encodedStrings[9] + date + '"');
            return null;
         } catch (XMLUtilException e) {
            log.warn(e.getMessage() + encodedStrings[4] + date + '"');
            return null;
         }
      }
   }

   private static String padNumber(int number, int wantedLength, char paddingChar) {
      String result = Integer.toString(number);
      if (result.length() >= wantedLength) {
         return result;
      } else {
         char[] padding = new char[wantedLength - result.length()];

         for(int i = 0; i < wantedLength - result.length(); ++i) {
            padding[i] = paddingChar;
         }

         result = new String(padding) + result;
         return result;
      }
   }

   private static char[] toCharBuffer(String in) {
      char[] chars = in.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 93);
      }

      return chars;
   }

   private static String xorToString(char[] encoded) {
      int i = 0;
      char[] chars = encoded;
      int length = encoded.length;

      while(length > i) {
         char[] target = chars;
         int index = i;
         char c = chars[i];
         int key;
         switch(i % 5) {
         case 0:
            key = 78;
            break;
         case 1:
            key = 59;
            break;
         case 2:
            key = 3;
            break;
         case 3:
            key = 123;
            break;
         default:
            key = 93;
         }

         target[index] = (char)(c ^ key);
         ++i;
      }

      return (new String(chars)).intern();
   }

   static {
      String[] temp = new String[]{xorToString(toCharBuffer("")), xorToString(toCharBuffer("")), xorToString(toCharBuffer("")), xorToString(toCharBuffer("")), xorToString(toCharBuffer("")), xorToString(toCharBuffer("")), xorToString(toCharBuffer("")), xorToString(toCharBuffer("")), xorToString(toCharBuffer("")), xorToString(toCharBuffer("")), xorToString(toCharBuffer("")), xorToString(toCharBuffer("")), xorToString(toCharBuffer("")), xorToString(toCharBuffer("")), xorToString(toCharBuffer("")), xorToString(toCharBuffer("")), xorToString(toCharBuffer(""))};
      encodedStrings = temp;
      log = Logger.getLogger(xorToString(toCharBuffer("")));
      XSI_NAMESPACE_URI = xorToString(toCharBuffer(""));
      SCHEMA_LOCATION_ATTR = xorToString(toCharBuffer(""));
      StringBuilder sb = new StringBuilder();

      for(char ch = '\u0001'; ch < 128; ++ch) {
         if (!Character.isDigit(ch)) {
            sb.append(ch);
         }
      }

      nonDigitChars = sb.toString();
   }
}
