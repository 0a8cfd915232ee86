/*
 * Moves the source list's selected items into the destination list on a button action. Both models
 * must be SortedSetListModel: the selection is removed from the source, added in sorted position
 * to the destination, both selections are cleared and the current preview is refreshed.
 */
package com.elronor.util.file.logviewer.sharedcomponents;

import com.elronor.util.file.logviewer.ComponentManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Collections;

import javax.swing.JList;

public class MoveSelection implements ActionListener {
	
	private JList sourceList;
	private JList destinationList;

	public MoveSelection(JList sourceList, JList destinationList) {
		this.sourceList = sourceList;
		this.destinationList = destinationList;
	}
	
	public void actionPerformed(ActionEvent e) {
		// Removal runs first because its result is the collection that gets added to the
		// destination.
		setFiles(getFiles());
		
		// After removal the old selection indices point at different rows, so both selections are
		// reset.
		sourceList.clearSelection();
		destinationList.clearSelection();
		
		ComponentManager.getCurrentPreviewManager().update();
	}

	/**
	 * Returns the removed items, or an empty list when there is no source list.
	 */
	private Collection getFiles() {
		if (sourceList == null) {
			return Collections.EMPTY_LIST;
		}

		int[] indices = sourceList.getSelectedIndices();
		
		SortedSetListModel model = (SortedSetListModel) sourceList.getModel();
		return model.removeAll(indices);
	}

	private void setFiles(Collection selected) {
		if (destinationList == null) {
			return;
		}

		SortedSetListModel model = (SortedSetListModel)destinationList.getModel();
		model.addAll(selected);
	}
}
