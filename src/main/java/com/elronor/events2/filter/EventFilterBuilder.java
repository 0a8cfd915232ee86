package com.elronor.events2.filter;

import com.elronor.events2.EventConfigurationBuilder;
import com.elronor.events2.EventConfigurationException;
import com.elronor.events2.event.EventLevel;
import com.elronor.events2.event.EventType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Builds <code>EventFilter</code>s from an XML document.
 */
public class EventFilterBuilder extends EventConfigurationBuilder {
  private Element rootElement;
  private Set completedRefs = new HashSet();
  private List refsInProgress = new ArrayList();
  private static final Logger logger = Logger.getLogger(decode(prepare("")));
  private static String[] strings = new String[] {
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")) };

  /**
   * See superclass. Constructs an <code>EventFilterBuilder</code> that parses an XML document into one
   * or more <code>EventFilter</code>s.
   */
  public EventFilterBuilder(Document document) {
    super(document);
  }

  /**
   * Constructs a <code>ReferencedFilter</code> for an arbitrary reference within a single
   * configuration document. If the reference has already been built, a cached version of the
   * reference is used and instantiation of an underlying <code>EventFilter</code> is avoided.
   * A reference that is reached again while it is still being built throws an exception, which
   * prevents infinite loops.
   * 
   * @param reference the reference name
   * @return <code>EventFilter</code>
   */
  public EventFilter buildReferencedFilter(String reference) throws EventConfigurationException {
    if (isBuilt(reference))
      return ReferencedFilter.getInstance(reference);
    beginReference(reference);
    if (logger.isDebugEnabled()) {
      logger.debug(strings[1] + reference + "");
    }
    Element configElement = selectFilterElement(reference);
    EventFilter filter = buildFilterFromElement(getFirstChild(configElement));
    endReference(reference);
    return ReferencedFilter.getInstance(reference, filter);
  }

  /**
   * Invoked reflectively for a filter reference element. Reads the required reference attribute
   * and calls <code>buildReferencedFilter</code> with its value.
   * 
   * @param element the XML element of the filter reference
   * @return <code>EventFilter</code>
   */
  public EventFilter constructEventFilterRef(Element element) throws EventConfigurationException {
    String reference = getRequiredAttribute(element, strings[6]);
    return buildReferencedFilter(reference);
  }

  /**
   * Invoked reflectively. Returns <code>AllFilter.getInstance()</code>. The argument is ignored.
   * 
   * @param element not used
   * @return <code>EventFilter</code>
   */
  public EventFilter constructAllFilter(Element element) {
    return AllFilter.getInstance();
  }

  /**
   * Invoked reflectively. Returns <code>NoneFilter.getInstance()</code>. The argument is ignored.
   * 
   * @param element not used
   * @return <code>EventFilter</code>
   */
  public EventFilter constructNoneFilter(Element element) {
    return NoneFilter.getInstance();
  }

  /**
   * Invoked reflectively. Reads a required attribute naming an <code>EventType</code> and builds
   * an <code>EventTypeFilter</code> for it.
   * 
   * @param element the XML element &lt;EventTypeFilter&gt;
   * @return <code>EventFilter</code>
   */
  public EventFilter constructEventTypeFilter(Element element) throws EventConfigurationException {
    String level = getRequiredAttribute(element, strings[9]);
    return buildEventTypeFilter(level);
  }

  /**
   * Invoked reflectively. Reads a required attribute naming an <code>EventLevel</code> and builds
   * an <code>EventLevelFilter</code> for it.
   * 
   * @param element the XML element &lt;EventLevelFilter&gt;
   * @return <code>EventFilter</code>
   */
  public EventFilter constructEventLevelFilter(Element element) throws EventConfigurationException {
    String level = getRequiredAttribute(element, strings[2]);
    return buildEventLevelFilter(level);
  }

  /**
   * Invoked reflectively. Builds a filter from the first child of the element and wraps it with
   * <code>NotFilter.getInstance</code>.
   * 
   * @param element the XML element &lt;NotFilter&gt;
   */
  public EventFilter constructNotFilter(Element element) throws EventConfigurationException {
    Element childConfig = getFirstChild(element);
    EventFilter filter = buildFilterFromElement(childConfig);
    return NotFilter.getInstance(filter);
  }

  /**
   * Invoked reflectively. Builds an <code>OrFilter</code> from all child elements.
   * 
   * @param element the XML element &lt;OrFilter&gt;
   */
  public EventFilter constructOrFilter(Element element) throws EventConfigurationException {
    return buildAggregate(OrFilter.getInstance(), element);
  }

  /**
   * Invoked reflectively. Builds an <code>AndFilter</code> from all child elements.
   * 
   * @param element the XML element &lt;AndFilter&gt;
   */
  public EventFilter constructAndFilter(Element element) throws EventConfigurationException {
    return buildAggregate(AndFilter.getInstance(), element);
  }

  /**
   * Constructs an aggregate <code>EventFilter</code> by adding a filter built from each child
   * element.
   * 
   * @param aggFilter an <code>AggregateFilter</code> without configuration to be populated
   * @param element the XML element &lt;AndFilter&gt; or &lt;OrFilter&gt;
   * @return the configured <code>AggregateFilter</code>
   */
  private EventFilter buildAggregate(AggregateFilter aggFilter, Element element)
    throws EventConfigurationException {
    for (Iterator iterator = element.elementIterator(); iterator.hasNext();) {
      Element childConfig = (Element) iterator.next();
      EventFilter filter = buildFilterFromElement(childConfig);
      aggFilter.addEventFilter(filter);
    }
    return aggFilter;
  }

  /**
   * Builds an <code>EventFilter</code> from an arbitrary XML element. The process may be summarized
   * as two simple steps:
   * <p>
   * <ol> <li>Form a public method name from a fixed prefix and <code>element.getName()</code>.</li>
   * <li>Invoke the method, passing <code>element</code> as the single argument.</li> </ol>
   * </p>
   * 
   * @param element the XML element from which the <code>EventFilter</code> is constructed
   * @return <code>EventFilter</code>
   */
  private EventFilter buildFilterFromElement(Element element) throws EventConfigurationException {
    final String errorMessage = strings[3] + element.getName();
    try {
      Class thisClazz = this.getClass();
      Method method = thisClazz.getMethod(strings[4] + element.getName(), new Class[] { Element.class });
      return (EventFilter) method.invoke(this, new Object[] { element });
    } catch (InvocationTargetException e) {
      Throwable realException = e.getCause();
      if (realException instanceof EventConfigurationException) {
        throw (EventConfigurationException) realException;
      } else if (realException instanceof Error) {
        throw (Error) realException;
      } else if (realException instanceof RuntimeException) {
        throw (RuntimeException) realException;
      } else {
        logger.error(errorMessage, realException);
        throw new EventConfigurationException(errorMessage, realException);
      }
    } catch (Exception e) {
      logger.error(errorMessage, e);
      throw new EventConfigurationException(errorMessage, e);
    }
  }

  /**
   * Returns <code>true</code> if this <code>EventFilterBuilder</code> has already built
   * <code>EventFilter</code>s for the given reference.
   * 
   * @param reference the reference name
   * @return <code>true</code> if this reference has already been processed
   */
  private boolean isBuilt(String reference) {
    return completedRefs.contains(reference);
  }

  /**
   * Begin building an <code>EventFilter</code> for an arbitrary reference. Throws if the reference
   * is already being built.
   * 
   * @param reference the reference name
   */
  private void beginReference(String reference) throws EventConfigurationException {
    boolean alreadyInProgress = refsInProgress.contains(reference);
    refsInProgress.add(reference);
    if (alreadyInProgress) {
      String errorMessage = strings[5] + refsInProgress.toString();
      logger.error(errorMessage);
      throw new EventConfigurationException(errorMessage);
    }
  }

  /**
   * End building an <code>EventFilter</code> for an arbitrary reference.
   * 
   * @param reference the reference name
   */
  private void endReference(String reference) {
    completedRefs.add(reference);
    refsInProgress.remove(reference);
  }

  /**
   * Gets, and caches, the required child of the root element that holds the filter definitions.
   */
  private Element getFilterRoot() throws EventConfigurationException {
    if (rootElement == null) {
      rootElement = getRequiredRootElementChild(strings[7]);
    }
    return rootElement;
  }

  /**
   * Selects the definition element of a reference by an XPath lookup; throws if none is found.
   */
  private Element selectFilterElement(String reference) throws EventConfigurationException {
    final String xPath = strings[12] + reference + strings[13];
    Element element = (Element) getFilterRoot().selectSingleNode(xPath);
    if (element == null) {
      String errorMessage = strings[10] + reference + strings[11];
      logger.error(errorMessage);
      throw new EventConfigurationException(errorMessage);
    }
    return element;
  }

  /**
   * Constructs a <code>EventTypeFilter</code> from a given <code>EventType</code> name.
   */
  private EventFilter buildEventTypeFilter(String type) throws EventConfigurationException {
    EventType eventType = EventType.getType(type);
    if (eventType == null) {
      String errorMessage = "" + type + strings[0];
      logger.error(errorMessage);
      throw new EventConfigurationException(errorMessage);
    }
    return EventTypeFilter.getInstance(eventType);
  }

  /**
   * Constructs an <code>EventLevelFilter</code> for a given <code>EventLevel</code> name.
   */
  private EventFilter buildEventLevelFilter(String level) throws EventConfigurationException {
    EventLevel eventLevel = EventLevel.getLevel(level);
    if (eventLevel == null) {
      String errorMessage = "" + level + strings[8];
      logger.error(errorMessage);
      throw new EventConfigurationException(errorMessage);
    }
    return EventLevelFilter.getInstance(eventLevel);
  }

  /**
   * First step of decoding an obfuscated string constant.
   */
  private static char[] prepare(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x24;
    }
    return chars;
  }

  /**
   * Decodes an obfuscated string constant with a repeating XOR key.
   */
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 17;
          break;
        case 1:
          key = 122;
          break;
        case 2:
          key = 58;
          break;
        case 3:
          key = 77;
          break;
        default:
          key = 36;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
