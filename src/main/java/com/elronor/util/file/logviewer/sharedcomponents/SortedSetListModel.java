/*
 * A Swing list model that keeps its items sorted by natural ordering and without repeats when
 * items are added one by one. Single and bulk inserts place items by binary search, index-based
 * retain and remove move items out and return them, and whole-list operations replace or copy the
 * backing LinkedList. Every change fires interval events so attached JLists redraw; items must be
 * mutually Comparable.
 */
package com.elronor.util.file.logviewer.sharedcomponents;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.AbstractListModel;

public class SortedSetListModel extends AbstractListModel {
	
	/**
	 * Kept in ascending order, which every binarySearch call here depends on.
	 */
	private LinkedList data = new LinkedList();
	
	public int getSize() {
		return data.size();
	}

	public Object getElementAt(int index) {
		return data.get(index);
	}

	public void add(Object element) {
		// A negative result is -(insertion point)-1; an existing item gives a non-negative index
		// and is not added again.
		int index = Collections.binarySearch(data, element);
		if (index < 0) {
			// Turns the negative result back into the insertion point, e.g. -3 becomes -2 and then
			// 2.
			index++;
			index *= -1;
			data.add(index, element);
			int endIndex = data.size()-1;
			// The list grows by one at the end and the insertion row changes content, so both
			// events are fired.
			fireIntervalAdded(this, endIndex, endIndex);
			fireContentsChanged(this, index, index);
		}
	}

	public void addAll(Collection fileNames) {
		if (fileNames.isEmpty()) {
			return;
		}

		// An empty model takes the whole collection and sorts it once instead of searching for
		// each item.
		if (data.isEmpty()) {
			data.addAll(fileNames);
			Collections.sort(data);
			fireIntervalAdded(this, 0, data.size()-1);
		}
		else {
			int lastIndex = data.size() - 1;
			boolean addedSomething = privateAddAll(fileNames);
			if (addedSomething) {
				int newLastIndex = data.size()-1;
				// Items may land anywhere in the old range, so all old rows are reported changed
				// and the grown tail as added.
				fireContentsChanged(this, 0, lastIndex);
				fireIntervalAdded(this, lastIndex+1, newLastIndex);
			}
		}
	}

	private boolean privateAddAll(Collection fileNames) {
		boolean addedSomething = false;
		
		Iterator iterator = fileNames.iterator();
		while (iterator.hasNext()) {
			Object next = iterator.next();
			int index = Collections.binarySearch(data, next);
			if (index < 0) {
				index++;
				index *= -1;
				data.add(index, next);
				addedSomething = true;
			}
		}
		return addedSomething;
	}

	public Object remove(int i) {
		// Out-of-range indices return null instead of throwing.
		if (i >= data.size()) {
			return null;
		}
		
		Object ret = data.remove(i);
		fireIntervalRemoved(this, i, i);
		return ret;
	}

	public HashSet getAll() {
		return new HashSet(data);
	}

	/**
	 * Keeps only items also in c; events fire only when something was removed.
	 */
	public void retainAll(Collection c) {
		int startingSize = data.size()-1;
		if (data.retainAll(c)) {
			int newSize = data.size()-1;
			fireContentsChanged(this, 0, newSize);
			fireIntervalRemoved(this, newSize+1, startingSize);
		}
	}

	/**
	 * Keeps the items at the given ascending indices and returns all others. Example: [a,b,c,d]
	 * with {0,2} removes c then a, so data becomes [c,a], sorted to [a,c], ret is [b,d], rows 2..3
	 * are reported removed and 0..1 changed.
	 */
	public Collection retainAll(int[] indeces) {
		int startingSize = data.size() - 1;
		
		LinkedList ret = data;
		// The old list becomes the returned collection of removed items and a fresh list collects
		// the kept ones.
		data = new LinkedList();

		for (int i=indeces.length-1; i >= 0; i--) {
			Object toKeep = ret.remove(indeces[i]);
			data.add(toKeep);
		}
		// now the only things left in ret are the things that should have been removed
		
		Collections.sort(data);
		
		int newEndOfRange = data.size()-1;
		fireIntervalRemoved(this, newEndOfRange+1, startingSize);
		fireContentsChanged(this, 0, newEndOfRange);
		
		return ret;
	}

	public Collection removeAll(int[] indeces) {
		int startingSize = data.size() - 1;

		Collection ret = new ArrayList(indeces.length);
		// Removal goes from the highest index down so lower indices stay valid.
		for (int i=indeces.length-1; i >= 0; i--) {
			ret.add(data.remove(indeces[i]));
		}
		
		int newEndOfRange = data.size()-1;
		if (newEndOfRange < startingSize) {
			fireIntervalRemoved(this, newEndOfRange+1, startingSize);
			fireContentsChanged(this, 0, newEndOfRange);
		}
		
		return ret;
	}

	public void clear() {
		if (data.isEmpty()) {
			return;
		}

		// The last index is taken before clearing since it is needed for the removal event.
		int size = data.size()-1;
		data.clear();
		fireIntervalRemoved(this, 0, size);
	}

	public void set(HashSet all) {
		// Clearing first lets addAll take its empty-model path and sort the new set in one pass.
		clear();
		addAll(all);
	}

	/**
	 * The new model gets a shallow clone of the list, sharing the items, and starts with no
	 * listeners of its own.
	 */
	public SortedSetListModel copy() {
		SortedSetListModel ret = new SortedSetListModel();

		ret.data = (LinkedList)data.clone();
		
		return ret;
	}

	public boolean remove(Object item) {
		// The position is looked up before removal because the event needs the row the item had.
		int index = data.indexOf(item);
		boolean ret = data.remove(item);
		if (ret) {
			fireIntervalRemoved(this, index, index);
		}
		return ret;
	}

	/**
	 * Keeps only item and returns every other element, or all of them when item was absent.
	 */
	public Collection retain(Object item) {
		// The old last index is kept to report the rows that disappear.
		int startingSize = data.size() - 1;
		boolean removed = data.remove(item);
		
		Collection ret = data;
		
		data = new LinkedList();		
		if (removed) {
			data.add(item);
		}

		int newEndOfRange = data.size()-1;
		// Example: five items with item present leave one, so rows 1..4 are reported removed and
		// row 0 changed; if absent, all five rows are removed and no change fires.
		if (startingSize > newEndOfRange) {
			fireIntervalRemoved(this, newEndOfRange+1, startingSize);
		}
		if (newEndOfRange >= 0) {
			fireContentsChanged(this, 0, newEndOfRange);
		}

		return ret;
	}
}
