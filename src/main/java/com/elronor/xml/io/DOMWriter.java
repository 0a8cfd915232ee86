package com.elronor.xml.io;

import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.CDATA;
import org.dom4j.Comment;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Entity;
import org.dom4j.Namespace;
import org.dom4j.ProcessingInstruction;
import org.dom4j.Text;
import org.dom4j.tree.NamespaceStack;
import org.w3c.dom.CDATASection;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;

/**
 * <p>This class gets created to add in namespace support to <i>dom4j</i> when
 * writing XML documents as a W3C DOM <code>Document</code>.</p>
 * 
 * <p>This class extends <code>org.dom4j.io.DOMWriter</code> but overrides the 
 * <code>write()</code> and <code>write(org.dom4j.Element)</code> methods to 
 * provide a <code>Namespace</code> aware <code>appendDOMTree</code> method.</p>
 * 
 * @see org.dom4j.io.DOMWriter
 */
public class DOMWriter extends org.dom4j.io.DOMWriter
{
  //members
  protected NamespaceStack _namespaceStack = null;

  private static String errorMessage = decodeXorChars(toXorChars(""));

  public DOMWriter() {
    super();
    _namespaceStack = new NamespaceStack();
  }


  public DOMWriter(Class domDocumentClass)
  {
    super(domDocumentClass);
  }


  @Override
  public org.w3c.dom.Document write(org.dom4j.Document document) throws DocumentException {

    if (document instanceof org.w3c.dom.Document)
    {
      return (org.w3c.dom.Document) document;
    }
    else
    {
      resetNamespaceStack();

      org.w3c.dom.Document domDocument = createDomDocument(document);
      appendDOMTree(domDocument, domDocument, document.content());

      _namespaceStack.clear();
      return domDocument;
    }
 }


 /** Translates a Document from the <i>dom4j</i> structure into the specified 
  * DOM {@link DOMImplementation}. */
 public org.w3c.dom.Document write(org.dom4j.Document document, DOMImplementation implementation) 
   throws DocumentException {

   if (document instanceof org.w3c.dom.Document) {
     return (org.w3c.dom.Document) document;
   }
   else {
     
     resetNamespaceStack();
     
     org.w3c.dom.Document domDocument = createDomDocument(document, implementation);
     appendDOMTree(domDocument, domDocument, document.content());
     _namespaceStack.clear();
     return domDocument;
   }
 }


 /** 
  * <p>Translates an Element from the <i>dom4j</i> structure into a
  * <i>W3C DOM</i> node structure.</p>
  * 
  * @param element the element to convert to a <i>DOM</i> node structure.
  * 
  * @return the newly created <i>DOM</i> node structure.
  * 
  * @throws DocumentException if no <i>W3C DOM</i> <code>Document</code>
  * could be created to build the <code>Element</code> with.
  */
 public Node write(Element element) 
   throws DocumentException {    
     
   if (element instanceof org.w3c.dom.Element) {
     return (org.w3c.dom.Element)element;
   }
   else {
     resetNamespaceStack();
     Document domDocument = createDomDocumentViaJAXP();
     DOMNodeWrapper node = new DOMNodeWrapper(null);
     if(domDocument != null) {
       appendDOMTree(domDocument, node, element);
     }
     else {
       throw new DocumentException(errorMessage);
     }

     _namespaceStack.clear();
     return node.getDOMNode();
   }
 }
  

  /** Translates the <i>dom4j</i> tree append the given W3C DOM node. */
  protected void appendDOMTree(Document domFactory, DOMNodeWrapper domTree, org.dom4j.Node inode)
  {
     examineElement(domFactory, domTree, inode);
  }


  protected void appendDOMTree(Document domFactory, DOMNodeWrapper domTree, List content)
  {
    int size = content.size();

    for (int i = 0; i < size; i++)
    {
      Object object = content.get(i);
      examineElement(domFactory, domTree, object);
    }
  }


  protected void examineElement(Document domFactory, DOMNodeWrapper domParent, Object node)
  {
    if (node instanceof Element)
    {
          appendDOMTree(domFactory, domParent, (Element) node);
     }
     else if (node instanceof String)
     {
          appendDOMTree(domFactory, domParent, (String) node);
     }
     else if (node instanceof Text)
     {
          appendDOMTree(domFactory, domParent, ((Text) node).getText());
     }
     else if (node instanceof CDATA)
     {
          appendDOMTree(domFactory, domParent, (CDATA) node);
     }
     else if (node instanceof Comment)
     {
          appendDOMTree(domFactory, domParent, (Comment) node);
      }
      else if (node instanceof Entity)
      {
          appendDOMTree(domFactory, domParent, (Entity) node);
      }
      else if (node instanceof ProcessingInstruction)
      {
          appendDOMTree(domFactory, domParent, (ProcessingInstruction) node);
      }
   }


   /** Translates a <i>dom4j</i> <code>Element</code> into the given 
    * <i>W3C DOM</i> node. 
    * 
    * @param domFactory the <i>W3C DOM</i> <code>Document</code> object.
    * @param domTree    the <i>W3C DOM</i> <code>Node</code> to be added to.
    * @param element    the <i>dom4j</i> <code>Element</code> to convert to be
    *                   added.
    * 
    * <p><b>Note:</b> The NamespaceStack is modified only if required</p>
    */
  protected void appendDOMTree(Document domFactory, DOMNodeWrapper domTree, Element element) {     
    org.w3c.dom.Element domElement = null; 

    String ns = element.getNamespaceURI();
    
    // Create element.
    if (ns != null && ns.length() > 0) {
      domElement = domFactory.createElementNS(ns, element.getQualifiedName());
    }
    else {
      domElement = domFactory.createElement(element.getQualifiedName());
    }
    
    int namespacesStart = _namespaceStack.size();

    // Process namespace declarations in their order
    List nsList = element.declaredNamespaces();
    int endNSList = nsList.size();
    
    for (int i = 0; i < endNSList; i++) {
      Namespace thisNamespace = (Namespace)nsList.get(i);
      if (isNamespaceDeclaration(thisNamespace)) {
        // Push all namespaces
        _namespaceStack.push(thisNamespace);
        writeNamespace(domElement, thisNamespace);
      }
    }
    
    // Process attributes.
    int attributeCount = element.attributeCount();
    for (int idxAtt = 0; idxAtt < attributeCount; idxAtt++) {
      Attribute theAttr = element.attribute(idxAtt);
      String attrNamespace = theAttr.getNamespaceURI();
      if (attrNamespace != null && attrNamespace.length() > 0) {
        domElement.setAttributeNS(attrNamespace,
                                  theAttr.getQualifiedName(),
                                  theAttr.getValue());
      }
      else {
        domElement.setAttribute(theAttr.getName(), theAttr.getValue());
      }
    }
    
    appendDOMTree(domFactory, new DOMNodeWrapper((org.w3c.dom.Node)domElement), element.content());
      
    org.w3c.dom.Node w3cNode = domTree.getDOMNode();
    if (w3cNode != null) {
      w3cNode.appendChild(domElement);
    }
    else {
      domTree.setDOMNode(domElement.cloneNode(true));
    }
    
    // Pop all namespaces that we have pushed so far for this element off the list
    while (_namespaceStack.size() > namespacesStart) {
      _namespaceStack.pop();
    }
  }


  /** Translates a <i>dom4j</i> <code>CDATA</code> node into the given 
   * <i>W3C DOM</i> node. 
   * 
   * @param domFactory the <i>W3C DOM</i> <code>Document</code> object.
   * @param domTree    the <i>W3C DOM</i> <code>Node</code> to be added to.
   * @param node       the <i>dom4j</i> <code>Node</code> to be added.
   * 
   * <p><b>Note:</b> The Stack is unmodified in this method.</p>
   */
  protected void appendDOMTree(Document domFactory, DOMNodeWrapper domTree, CDATA node)
  {
    //build it
    CDATASection domCData = domFactory.createCDATASection(node.getText());
    
    //assign it
    org.w3c.dom.Node w3cNode = domTree.getDOMNode();
    if (w3cNode != null)
    {
      w3cNode.appendChild(domCData);
    }
    else
    {
      domTree.setDOMNode(domCData.cloneNode(true));
    }
  }


  /** Translates a <i>dom4j</i> <code>Comment</code> node into the given 
   * <i>W3C DOM</i> node. 
   * 
   * @param domFactory the <i>W3C DOM</i> <code>Document</code> object.
   * @param domTree    the <i>W3C DOM</i> <code>Node</code> to be added to.
   * @param node       the <i>dom4j</i> <code>Node</code> to be added.
   * 
   * <p><b>Note:</b> The Stack is unmodified in this method.</p>
   */
  protected void appendDOMTree(Document domFactory, DOMNodeWrapper domTree, Comment node)
  {
    //build it
    org.w3c.dom.Comment domComment = domFactory.createComment(node.getText());
    
    //assign it
    org.w3c.dom.Node w3cNode = domTree.getDOMNode();
    if (w3cNode != null)
    {
      w3cNode.appendChild(domComment);
    }
    else
    {
      domTree.setDOMNode(domComment.cloneNode(true));
    }
  }


  /** Translates text into a <i>W3C DOM</i> text node added to the given 
   * <i>W3C DOM</i> node. 
   * 
   * @param domFactory the <i>W3C DOM</i> <code>Document</code> object.
   * @param domTree    the <i>W3C DOM</i> <code>Node</code> to be added to.
   * @param node       the text to be added.
   * 
   * <p><b>Note:</b> The Stack is unmodified in this method.</p>
   */
  protected void appendDOMTree(Document domFactory, DOMNodeWrapper domTree, String node)
  {
    //build it
    org.w3c.dom.Text domText = domFactory.createTextNode(node);
    
    //assign it
    org.w3c.dom.Node w3cNode = domTree.getDOMNode();
    if (w3cNode != null)
    {
      w3cNode.appendChild(domText);
    }
    else
    {
      domTree.setDOMNode(domText.cloneNode(true));
    }
  }


  /** Translates a <i>dom4j</i> <code>Entity</code> node into the given 
   * <i>W3C DOM</i> node. 
   * 
   * @param domFactory the <i>W3C DOM</i> <code>Document</code> object.
   * @param domTree    the <i>W3C DOM</i> <code>Node</code> to be added to.
   * @param node       the <i>dom4j</i> <code>Node</code> to be added.
   * 
   * <p><b>Note:</b> The Stack is unmodified in this method.</p>
   */
  protected void appendDOMTree(Document domFactory, DOMNodeWrapper domTree, Entity node)
  {
    //build it
    EntityReference domEntity = domFactory.createEntityReference(node.getName());
    
    //assign it
    org.w3c.dom.Node w3cNode = domTree.getDOMNode();
    if (w3cNode != null)
    {
      w3cNode.appendChild(domEntity);
    }
    else
    {
      domTree.setDOMNode(domEntity.cloneNode(true));
    }
  }


  /** Translates a <i>dom4j</i> <code>ProcessingInstruction</code> node into the given 
   * <i>W3C DOM</i> node. 
   * 
   * @param domFactory the <i>W3C DOM</i> <code>Document</code> object.
   * @param domTree    the <i>W3C DOM</i> <code>Node</code> to be added to.
   * @param node       the <i>dom4j</i> <code>Node</code> to be added.
   * 
   * <p><b>Note:</b> The Stack is unmodified in this method.</p>
   */
  protected void appendDOMTree(Document domFactory, DOMNodeWrapper domTree, ProcessingInstruction node)
  {
    //build it
    org.w3c.dom.ProcessingInstruction domProcessingInstruction = 
      domFactory.createProcessingInstruction(node.getTarget(), node.getText());

    //assign it
    org.w3c.dom.Node w3cNode = domTree.getDOMNode();
    if (w3cNode != null)
    {
      w3cNode.appendChild(domProcessingInstruction);
    }
    else
    {
      domTree.setDOMNode(domProcessingInstruction.cloneNode(true));
    }
  }


  protected void resetNamespaceStack()
  {
    _namespaceStack.clear();
    _namespaceStack.push(Namespace.XML_NAMESPACE);
  }


  /** Returns true if the namespace is used and it is not the XML 
   * namespace or the default empty namespace. The namespace is checked on the
   * current stack to see if it has already been declared. 
   * 
   * <p>No elements are added or removed on the stack</p> 
   * 
   * @param namespace the name space to check.
   */
  protected boolean isNamespaceDeclaration(Namespace namespace) {
    if (namespace != null) {

      if (namespace != Namespace.NO_NAMESPACE 
            && namespace != Namespace.XML_NAMESPACE) {

        final String prefix = namespace.getURI();
        
        if (prefix != null && prefix.length() > 0 && !_namespaceStack.contains(namespace)) {
          return true;
        }
      }
    }
    return false;
  }

	
  protected class DOMNodeWrapper
  {
    //members
    protected org.w3c.dom.Node _node = null;


    public DOMNodeWrapper(org.w3c.dom.Node node)
    {
      _node = node;
    }


    public org.w3c.dom.Node getDOMNode()
    {
      return _node;
    }

    public void setDOMNode(org.w3c.dom.Node node)
    {
      _node = node;
    }
  }
  
  private static char[] toXorChars(String s){
    char[] ca = s.toCharArray();
    int xorFF = 0x7F;
    if (ca.length == 1)
      ca[0] ^= xorFF;
    return ca;
  }
  
  private static String decodeXorChars(char[] ca)
  {
    char[] decodeXor = {0x76, 0x75, 0x7E, 0x7C, 0x7F };
    for (int i = 0, length = ca.length; i < length; i++)
      ca[i] = (char)(ca[i] ^ decodeXor[i%5]);
    return new String(ca).intern();
  }

}
