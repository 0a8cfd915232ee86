/*
 * Removes the files selected in one file list from that list's model and asks the parser manager
 * to drop the parse results stored under those files' names. The model's removeAll hands back the
 * removed entries, which are read as File objects, and only their names reach dropParseResults.
 */
package com.elronor.util.file.logviewer.file.actionlisteners;

import com.elronor.util.file.logviewer.file.FileListModel;
import com.elronor.util.file.logviewer.parse.ParserManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.JList;

public class DropSelection implements ActionListener
{
	private JList sourceList;

	public DropSelection(JList sourceList)
	{
		this.sourceList = sourceList;
	}

	public void actionPerformed( ActionEvent ae )
	{
		Collection files = getFiles();
		if( files == null )
		{
			return; //no files to select
		}
		// getFiles has already read the selected indices, so clearing the selection here cannot
		// change which files were removed.
		sourceList.clearSelection();

		Iterator iter = files.iterator();
		// Sized to the file count because each file gives exactly one name.
		ArrayList fileNames = new ArrayList( files.size() ); 
		while(iter.hasNext())
		{
			fileNames.add( ((File)iter.next()).getName() );
		}

		ParserManager.getInstance().dropParseResults( fileNames );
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
}
