/*
 * Removes the selected filters from the sorted-set model, clears the selection and refreshes the
 * preview. It then sets the filter tab's in-use state from how many filters remain.
 */
package com.elronor.util.file.logviewer.filter.actionlisteners;

import com.elronor.util.file.logviewer.ComponentManager;
import com.elronor.util.file.logviewer.filter.FilterManager;
import com.elronor.util.file.logviewer.sharedcomponents.SortedSetListModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JList;

public class RemoveSelection implements ActionListener
{
	private final JList filterList;

	public RemoveSelection( JList filterList )
	{
		this.filterList = filterList;
	}

	public void actionPerformed( ActionEvent ae )
	{
		SortedSetListModel model = (SortedSetListModel) filterList.getModel();
		// The indices are read here, before clearSelection on the next line empties them.
		model.removeAll( filterList.getSelectedIndices() );
		filterList.clearSelection();
		ComponentManager.getCurrentPreviewManager().update();
		// For example, removing 2 of 3 filters leaves a size of 1 and the tab stays in use, while
		// removing all 3 leaves 0 and marks it not in use.
		if( model.getSize() == 0 )
		{
			ComponentManager.setCurrentManagerTabNotInUse( FilterManager.TITLE );
		}
		else
		{
			ComponentManager.setCurrentManagerTabInUse( FilterManager.TITLE );
		}
	}
}
