/*
 * Moves the selected items of the deselected-side list back into the other list, then marks the
 * manager's tab in use while the source list still holds any item and not in use once it is empty.
 */
package com.elronor.util.file.logviewer.sharedcomponents;

import com.elronor.util.file.logviewer.ComponentManager;

import java.awt.event.ActionEvent;

import javax.swing.JList;

public class Select extends MoveSelection {

	private String managerTitle;
	private SortedSetListModel model;

	public Select(JList fileNameList, JList selectedFiles, String managerTitle) {
		super(fileNameList, selectedFiles);
		// The source model is cached, so the tab check reads the list items are taken from.
		model = (SortedSetListModel) fileNameList.getModel();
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
