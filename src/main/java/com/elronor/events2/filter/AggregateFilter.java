package com.elronor.events2.filter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Performs some standard behavior for <code>EventFilter</code>s composed of other
 * <code>EventFilter</code>s.
 */
public abstract class AggregateFilter extends AbstractEventFilter {
  private List filters;
  private static final Logger logger = Logger.getLogger(decode(prepare("")));
  private static String[] strings = new String[] { decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")) };

  /**
   * Constructs an <code>AggregateFilter</code> with an empty collection of <code>EventFilter</code>s.
   */
  protected AggregateFilter() {
    filters = new ArrayList();
  }

  /**
   * Adds a <code>EventFilter</code> to the collection of other filters.
   * 
   * @param eventFilter the <code>EventFilter</code> to add
   */
  public boolean addEventFilter(EventFilter eventFilter) {
    if (eventFilter == null) {
      String errorMessage = strings[1] + getName();
      logger.error(errorMessage);
      throw new IllegalArgumentException(errorMessage);
    }
    if (filters.contains(eventFilter))
      return false;
    if (logger.isDebugEnabled()) {
      logger.debug(strings[0] + eventFilter + strings[2] + getName());
    }
    return filters.add(eventFilter);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean equals(Object object) {
    if (object == null)
      return false;
    if (this == object)
      return true;
    if (!getClass().equals(object.getClass()))
      return false;
    AggregateFilter aggFilter = (AggregateFilter) object;
    return filters.equals(aggFilter.filters);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode() {
    return filters.hashCode();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    return getName() + filters.toString();
  }

  /**
   * Gets all <code>EventFilter</code>s aggregated by this <code>EventFilter</code>.
   * 
   * @return the <code>List</code> of filters
   */
  public List getEventFilters() {
    return filters;
  }

  /**
   * Gets an <code>Iterator</code> for the <code>EventFilter</code>s aggregated by this
   * <code>EventFilter</code>. This method is equivalent to <code>getEventFilters().iterator()</code>
   * 
   * @return an <code>Iterator</code> over the filters
   */
  public Iterator getEventFilterIterator() {
    return filters.iterator();
  }

  /**
   * First step of decoding an obfuscated string constant.
   */
  private static char[] prepare(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x7d;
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
          key = 7;
          break;
        case 1:
          key = 26;
          break;
        case 2:
          key = 79;
          break;
        case 3:
          key = 122;
          break;
        default:
          key = 125;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
