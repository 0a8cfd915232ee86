/*
 * Turns the text typed in a field into a new entry in the filter list's sorted-set model, then
 * marks the filter tab as in use. Null, empty or blank text adds nothing and leaves the tab state
 * as it was.
 */
package com.elronor.util.file.logviewer.filter.actionlisteners;

import com.dalrolia.util.StringUtil;
import com.elronor.util.file.logviewer.ComponentManager;
import com.elronor.util.file.logviewer.filter.FilterManager;
import com.elronor.util.file.logviewer.sharedcomponents.SortedSetListModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JList;
import javax.swing.JTextField;

public class Add implements ActionListener
{
	private final JList filterList;
	private final JTextField newFilterField;

	public Add( JTextField newFilterField, JList filterList )
	{
		this.filterList = filterList;
		this.newFilterField = newFilterField;
	}

	public void actionPerformed( ActionEvent ae )
	{
		String newFilter = newFilterField.getText();
		// The field is cleared before the blank check, so blank input is also wiped from the
		// field.
		newFilterField.setText(""); 
		
		if( StringUtil.isNullEmptyOrBlank( newFilter ) )
		{
			return;
		}

		((SortedSetListModel)filterList.getModel()).add( newFilter );
		// This is reached only after a non-blank filter has been added.
		ComponentManager.setCurrentManagerTabInUse( FilterManager.TITLE );
	}
}
