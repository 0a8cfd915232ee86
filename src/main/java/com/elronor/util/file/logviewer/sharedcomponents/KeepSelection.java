/*
 * Moves every unselected item of the source list into the destination list, leaving only the
 * selection behind. It then clears both selections, refreshes the current preview, and marks the
 * manager's tab in use while the destination list holds any item.
 */
package com.elronor.util.file.logviewer.sharedcomponents;

import com.elronor.util.file.logviewer.ComponentManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Collections;

import javax.swing.JList;

public class KeepSelection implements ActionListener {

	/**
	 * Passed to ComponentManager to flag that manager's tab as in use or not.
	 */
	private String managerTitle; // from which manager is this action being taken
	private JList sourceList;
	private JList destinationList;
	
	public KeepSelection(JList sourceFiles, JList destFiles, String title) {
		sourceList = sourceFiles;
		destinationList = destFiles;
		managerTitle = title;
	}

	public void actionPerformed(ActionEvent e) {
		// The source must be narrowed before the destination is filled, because the narrowing call
		// is what hands back the items to move.
		addToDestination(getUnselected());
		
		// Selections are cleared because the row indices no longer match the same items after both
		// lists change.
		sourceList.clearSelection();
		destinationList.clearSelection();
		
		ComponentManager.getCurrentPreviewManager().update();
		
		SortedSetListModel model = (SortedSetListModel) destinationList.getModel();
		if (model.getSize() == 0) {
			ComponentManager.setCurrentManagerTabNotInUse(managerTitle);
		}
		else {
			ComponentManager.setCurrentManagerTabInUse(managerTitle);
		}
	}

	/**
	 * SortedSetListModel.retainAll(int[]) keeps the chosen rows and returns the rest, so the
	 * result is the unselected items.
	 */
	private Collection getUnselected() {
		if (sourceList == null) {
			return Collections.EMPTY_LIST;
		}

		int[] indices = sourceList.getSelectedIndices();
		
		SortedSetListModel model = (SortedSetListModel) sourceList.getModel();
		return model.retainAll(indices);
	}

	private void addToDestination(Collection selected) {
		if (destinationList == null) {
			return;
		}

		((SortedSetListModel)destinationList.getModel()).addAll(selected);
	}	
}
