/*
 * Holds an ordered list of arbitrary objects for a Swing list, keeping insertion order and
 * allowing duplicates. Each mutator changes the backing ArrayList first and then fires the
 * matching interval event, so attached views redraw only the affected rows.
 */
package com.elronor.util.file.logviewer.sharedcomponents;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractListModel;

public class BasicListModel extends AbstractListModel {
	
	private ArrayList data = new ArrayList();
	
	public int getSize() {
		return data.size();
	}
	
	/**
	 * Indices at or past the end return null instead of throwing.
	 */
	public Object getElementAt(int index) {
		if (index >= data.size()) {
			return null;
		}
		return data.get(index);
	}
	
	public void add(Object element) {
		data.add(element);
		fireIntervalAdded(this, data.size()-1, data.size()-1);
	}

	public Collection getAll() {
		return new ArrayList(data);
	}

	public Collection removeAll(int[] indeces) {
		int startingSize = data.size() - 1;

		Collection ret = new ArrayList(indeces.length);
		// Removal runs from the last index to the first so earlier indices still point at the same
		// items; this expects ascending indices, the order JList.getSelectedIndices gives.
		for (int i=indeces.length-1; i >= 0; i--) {
			ret.add(data.remove(indeces[i]));
		}
		
		int newEndOfRange = data.size()-1;
		// Example: five items with indices {1,3} give startingSize 4 and newEndOfRange 2, so rows
		// 3..4 are reported removed and rows 0..2 changed.
		if (newEndOfRange < startingSize) {
			fireIntervalRemoved(this, newEndOfRange+1, startingSize);
			fireContentsChanged(this, 0, newEndOfRange);
		}
		
		return ret;
	}

	public void addAll(Collection fileNames) {
		if (fileNames.isEmpty()) {
			return;
		}
		
		int index0 = data.size();
		data.addAll(fileNames);
		fireIntervalAdded(this, index0, data.size()-1);
	}

	public void moveUp(int i) {
		if (i <= 0) {
			return;
		}
		Object tmp = data.get(i-1);
		data.set(i-1, data.get(i));
		data.set(i, tmp);
		fireContentsChanged(this, i-1, i);
	}

	public void moveDown(int i) {
		if (i >= data.size()-1) {
			return;
		}
		Object tmp = data.get(i+1);
		data.set(i+1, data.get(i));
		data.set(i, tmp);
		fireContentsChanged(this, i, i+1);
	}

	public Object remove(int i) {
		Object ret = data.remove(i);
		
		fireIntervalRemoved(this, i, i);
		
		return ret;
	}
}
