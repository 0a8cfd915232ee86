/*
 * Moves the selected files from the source list model to the destination list model. The source
 * model's removeAll takes the selected indices, and the collection it returns is added to the
 * destination model. Both selections are then cleared and the preview is refreshed. The indices
 * have to be read before clearSelection runs.
 */
package com.elronor.util.file.logviewer.file.actionlisteners;

import com.elronor.util.file.logviewer.ComponentManager;
import com.elronor.util.file.logviewer.file.FileListModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Collections;

import javax.swing.JList;

public class MoveSelection implements ActionListener
{
	private JList sourceList;
	private JList destinationList;

	public MoveSelection(JList sourceList, JList destinationList)
	{
		this.sourceList = sourceList;
		this.destinationList = destinationList;
	}

	public void actionPerformed( ActionEvent ae )
	{
		setFiles( getFiles() );
		sourceList.clearSelection();
		destinationList.clearSelection();
		ComponentManager.getCurrentPreviewManager().update();
	}
	
	private Collection getFiles()
	{
		if( sourceList == null )
		{
			return Collections.EMPTY_LIST;
		}

		int[] selectedIndices = sourceList.getSelectedIndices();
		return ((FileListModel)sourceList.getModel()).removeAll( selectedIndices );
	}

	/**
	 * With no destination list, the removed files are discarded, because the source model has
	 * already dropped them.
	 */
	private void setFiles(Collection files)
	{
		if( destinationList == null )
		{
			return;
		}
		
		((FileListModel)destinationList.getModel()).addAll( files );
	}
}
