package com.elronor.util.file.logviewer.preview.searchactionlisteners;

import com.elronor.util.file.logviewer.preview.PreviewManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Moves the selection to the previous matching entry above the current selection.
 */
public class FindPreviousActionListener implements ActionListener
{
	private JTextField findBox;
	private JCheckBox caseSensitive;
	private JTable previewTable;

	public FindPreviousActionListener(JTextField findBox, JCheckBox caseSensitive, JTable previewTable)
	{
		this.findBox = findBox;
		this.caseSensitive = caseSensitive;
		this.previewTable = previewTable;
	}

	public void actionPerformed(ActionEvent e)
	{
		String findText = findBox.getText();
		int nextMatchingRow = getNextMatchingRow(getStartRow(), findText);
		
		// if no match, return
		if (nextMatchingRow<0) return;
		
		// else, select the cell
		previewTable.changeSelection(nextMatchingRow,PreviewManager.MESSAGE_COLUMN,false,false);
		previewTable.editCellAt(nextMatchingRow,PreviewManager.MESSAGE_COLUMN);
		
		// and set the caret position
		JTextArea textArea = (JTextArea) previewTable.getEditorComponent();
		int nextMatchingIndex = getNextMatchingIndex(nextMatchingRow,findText);
		textArea.setCaretPosition(nextMatchingIndex);
		textArea.moveCaretPosition(nextMatchingIndex + findText.length());
		textArea.grabFocus();
	}

	/**
	 * @return The row directly	above the current selection,
	 *         or the first row if the first row or no row is selected.
	 */
	private int getStartRow()
	{
		// No selection gives -1 - 1 = -2, and row 0 selected gives -1. Both map to 0, so only row
		// 0 is checked.
		int rowAboveSelected = previewTable.getSelectedRow() - 1;
		if (rowAboveSelected < 0) return 0;
		if (rowAboveSelected >= previewTable.getRowCount()) return 0;
		return rowAboveSelected;
	}

	/**
	 * Iterates up the table looking for a row
	 * @param startRow The row to start searching at
	 * @param findText The text to find
	 * @return The index of the next matching row, -1 if no match
	 */
	private int getNextMatchingRow(int startRow, String findText)
	{
		// Scans upward to row 0 and does not wrap to the bottom.
		for (int row=startRow;row>=0;row--)
			if (getNextMatchingIndex(row,findText) >= 0)
				return row;

		// no rows match
		return -1;
	}

	/**
	 * Returns the offset of the first occurrence in the message column, or -1, with the same case rule used
	 * for the caret. An empty find text matches every row.
	 */
	private int getNextMatchingIndex(int row, String findText)
	{
		String entry = (String)previewTable.getValueAt(row,PreviewManager.MESSAGE_COLUMN);
		if (caseSensitive.isSelected())
			return entry.indexOf(findText);
		else
			return entry.toLowerCase().indexOf(findText.toLowerCase());
	}

}
