package com.elronor.xml.tree;

import com.elronor.util.StringConstant;

import java.util.Iterator;
import java.util.TreeMap;

/**
 * A sequence map maintains an ordered map of element names.
 *
 * <p>
 * A sequence map is similar to a regular {@link java.util.Map Map} but maintains
 * a sequence number for each key which indicates that key's position within
 * the entire map.  
 */
public class SequenceMap
{
  /** 
   * The underlying data structure.
   * 
   */
  private TreeMap sequences;

  /**
   * Creates a default sequence map.
   *
   */
  public SequenceMap()
  {
    sequences = new TreeMap();
  }

  /**
   * Adds the specified element name to the end of the sequence.
   * 
   * @param elementName The <code>Element</code> which to add to the sequence.
   *
   */
  public void addSequence(StringConstant elementName)
  {
    addSequence(elementName.getValue());
  }

  /**
   * Adds the specified element name to the end of the sequence.
   * 
   * @param elementName The element name which to add to the sequence.
   *
   */
  public void addSequence(String elementName)
  {
    // Determine the sequence to assign this element.
    //
    int maxSeq = -1;
    for (Iterator i = elementNameIterator(); i.hasNext();)
    {
      maxSeq = Math.max(maxSeq, getSequence((String)i.next()));
    }
    ++maxSeq;

    // Store the sequence of the element.
    //
    putSequence(elementName, maxSeq);
  }

  /**
   * Adds the specified element name to this sequence map at the specified sequence location.
   * 
   * @param elementName The element name which to add to this sequence map.
   * @param sequence The sequence number at which to add the element name.
   *
   * @return The previous sequence number of the element if it already existed in this sequence, or
   * <code>-1</code>.
   *
   */
  public int putSequence(StringConstant elementName, int sequence)
  {
    return putSequence(elementName.getValue(), sequence);
  }

  /**
   * Adds the specified element name to this sequence map at the specified sequence location.
   * 
   * @param elementName The element name which to add to this sequence map.
   * @param sequence The sequence number at which to add the element name.
   *
   * @return The previous sequence number of the element if it already existed in this sequence, or
   * <code>-1</code>.
   *
   */
  public int putSequence(String elementName, int sequence)
  {
    // Maintain element order.
    //
    Object oldSeq = sequences.put(elementName, new Integer(sequence));
    return toSequence(oldSeq);
  }

  /**
   * Removes the specified element type from this sequence map, whatever the sequence number may be.
   * 
   * @param elementName The element name which to remove from this sequence map.
   *
   * @return The previous sequence number of the element if it existed in this sequence, or
   * <code>-1</code>.
   */
  public int removeSequence(StringConstant elementName)
  {
    return removeSequence(elementName.getValue());
  }

  /**
   * Removes the specified element type from this sequence map, whatever the sequence number may be.
   * 
   * @param elementName The element name which to remove from this sequence map.
   *
   * @return The previous sequence number of the element if it existed in this sequence, or
   * <code>-1</code>.
   */
  public int removeSequence(String elementName)
  {
    return toSequence(sequences.remove(elementName));
  }

  /**
   * Returns the sequence number of the specified element type.
   * 
   * @param elementName The element name.
   *
   * @return Returns the sequence number assigned to the element name, or <code>-1</code> if no
   * sequence has been added.
   */
  public int getSequence(StringConstant elementName)
  {
    return getSequence(elementName.getValue());
  }

  /**
   * Returns the sequence number of the specified element type.
   * 
   * @param elementName The element name.
   *
   * @return Returns the sequence number assigned to the element name, or <code>-1</code> if no
   * sequence has been added.
   */
  public int getSequence(String elementName)
  {
    return toSequence(sequences.get(elementName));
  }

  /**
   * Returns the element name at the specified sequence number or <code>null</code> if no such
   * element exists.
   * 
   * @param sequence The sequence number of the element name.
   *
   * @return Returns the element name or <code>null</code> if no such element exists for the sequence
   * number.
   *
   */
  public String getElementNameAt(int sequence)
  {
    for (Iterator i = elementNameIterator(); i.hasNext();)
    {
      String elementName = (String)i.next();
      if (getSequence(elementName) == sequence)
      {
        return elementName;
      }
    }

    // The element was not found.
    //
    return null;
  }

  /**
   * Returns <code>true</code> if this sequence map contains the specified element name.
   *
   * @param elementName The element name for which to search.
   *
   * @return Returns <code>true</code> if this sequence map contains the specified element name.
   */
  public boolean containsElement(StringConstant elementName)
  {
    return containsElement(elementName.getValue());
  }

  /**
   * Returns <code>true</code> if this sequence map contains the specified element name.
   *
   * @param elementName The element name for which to search.
   *
   * @return Returns <code>true</code> if this sequence map contains the specified element name.
   */
  public boolean containsElement(String elementName)
  {
    return sequences.containsKey(elementName);
  }

  /**
   * Returns <code>true</code> if this sequence map contains at least one element with the specified
   * sequence number.
   *
   * @param sequence The sequence number for which to search.
   *
   * @return Returns <code>true</code> if this sequence map contains at least one element with the
   * specified sequence number.
   */
  public boolean containsSequence(int sequence)
  {
    return sequences.containsValue(new Integer(sequence));
  }

  /**
   * Returns the size of the sequence map.
   *
   * @return Returns the number of elements in this sequence map.
   */
  public int size()
  {
    return sequences.size();
  }

  /**
   * Returns an iterator over the element names in this sequence map.
   *
   * @return Returns an iterator over the element names in this sequence map.
   */
  public Iterator elementNameIterator()
  {
    return sequences.keySet().iterator();
  }

  /**
   * Converts the specified object to its sequence number.
   * 
   * @param object An object which is stored as the value of a sequence.
   *
   * @return Returns the sequence number of the specified object or <code>-1</code> if the specified
   * object is not of a recognizable sequence type.
   */
  private int toSequence(Object object)
  {
    return object == null || !(object instanceof Integer) ? -1 : ((Integer)object).intValue();
  }
}
