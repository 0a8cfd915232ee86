/*
 * Lets the user pick several files in a chooser that opens at the settings' default directory,
 * then hands the new ones to parsing and to the file managers. Files that already have parse
 * results under the same name are dropped first. The rest are parsed on a background thread, which
 * is started before the event thread clears both lists' selections and updates the managers, so
 * parsing runs alongside those updates. Cancelling the dialog, or choosing only files that were
 * already parsed, ends the action with no change.
 */
package com.elronor.util.file.logviewer.file.actionlisteners;

import com.elronor.util.file.logviewer.ComponentManager;
import com.elronor.util.file.logviewer.LogViewer;
import com.elronor.util.file.logviewer.file.FileManager;
import com.elronor.util.file.logviewer.parse.ParserManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JFileChooser;
import javax.swing.JList;

public class Add implements ActionListener
{
	private JList selectedList;
	private JList deselectedList;
	
	public Add(JList selectedList, JList deselectedList)
	{
		this.selectedList = selectedList;
		this.deselectedList = deselectedList;
	}
	
	public void actionPerformed( ActionEvent ae )
	{
		Collection files = getFiles();
		// getFiles returns null when the dialog is cancelled and an empty list when every chosen
		// file already has results.
		if( files == null || files.isEmpty() )
		{
			return; //no files to select
		}

		startParserThread( files );
		selectedList.clearSelection();
		deselectedList.clearSelection();
		// Every other file manager gets the same files as deselected, while only the current
		// manager gets them as added.
		Iterator otherManagers = ComponentManager.getOtherFileManagers().iterator();
		while(otherManagers.hasNext())
		{
			((FileManager)otherManagers.next()).addDeselectedFiles( files );
		}
		ComponentManager.getCurrentFileManager().addFiles( files );
	}
	
	private Collection getFiles()
	{
		File initDir = ComponentManager.getCurrentSettingsManager().getDefaultDir();
		JFileChooser chooser = new JFileChooser(initDir);
		chooser.setDialogTitle("Select log4j files:");
		chooser.setMultiSelectionEnabled(true);
		int retVal = chooser.showOpenDialog( LogViewer.getInstance() );

		if (retVal == JFileChooser.APPROVE_OPTION)
		{
			// The array view from Arrays.asList has a fixed size and cannot remove elements, so it
			// is copied into a LinkedList before the filtering loop below.
			LinkedList files = new LinkedList( Arrays.asList( chooser.getSelectedFiles() ) );
			
			for (Iterator iterator = files.iterator(); iterator.hasNext();)
			{
				File file = (File) iterator.next();
				// Only the bare file name is matched, so a second app.log picked from another
				// directory is skipped once any app.log has results.
				if( ParserManager.getInstance().hasParseResults( file.getName() ) )
				{
					iterator.remove(); //already have results
				}
			}

			return files;
		}

		return null;
	}

	private void startParserThread( final Collection files )
	{
		Thread thread = new Thread()
		{
			public void run()
			{
				ParserManager.getInstance().parse( files );
			}
		};
		thread.setName("ParserThread");
		// As a daemon, this thread does not keep the JVM running if the window closes mid-parse.
		thread.setDaemon( true );
		thread.start();
	}
}
