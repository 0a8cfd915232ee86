/*
 * Moves the source list's selected items into the destination list, then marks the manager's tab
 * in use while the destination model still holds any item and not in use once it is empty.
 */
package com.elronor.util.file.logviewer.sharedcomponents;

import com.elronor.util.file.logviewer.ComponentManager;

import java.awt.event.ActionEvent;

import javax.swing.JList;

public class Deselect extends MoveSelection {

	private String managerTitle;
	private SortedSetListModel model;

	public Deselect(JList leftFileList, JList rightFiles, String managerTitle) {
		super(leftFileList, rightFiles);
		
		// The destination model is cached here, so later checks read the list items are moved
		// into.
		model = (SortedSetListModel) rightFiles.getModel();
		this.managerTitle = managerTitle;
	}

	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
		
		if (model.getSize() == 0) {
			ComponentManager.setCurrentManagerTabNotInUse(managerTitle);
		}
		else {
			ComponentManager.setCurrentManagerTabInUse(managerTitle);
		}
	}
}
