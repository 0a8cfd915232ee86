/*
 * Empties the filter list's sorted-set model, refreshes the preview and marks the filter tab as
 * not in use.
 */
package com.elronor.util.file.logviewer.filter.actionlisteners;

import com.elronor.util.file.logviewer.ComponentManager;
import com.elronor.util.file.logviewer.filter.FilterManager;
import com.elronor.util.file.logviewer.sharedcomponents.SortedSetListModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JList;

public class Clear implements ActionListener
{
	private final JList filterList;

	public Clear( JList filterList )
	{
		this.filterList = filterList;
	}

	public void actionPerformed( ActionEvent ae )
	{
		((SortedSetListModel) filterList.getModel()).clear();
		// The preview is refreshed after the model is cleared, so it sees no filters.
		ComponentManager.getCurrentPreviewManager().update();
		ComponentManager.setCurrentManagerTabNotInUse( FilterManager.TITLE );
	}
}
