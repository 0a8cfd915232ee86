package com.elronor.util.file.logviewer.preview.searchactionlisteners;

import com.elronor.util.file.logviewer.preview.PreviewManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Moves the selection to the next matching entry below the current selection,
 *         starting over at the top when the last row is selected.
 */
public class FindNextActionListener implements ActionListener
{
	private JTextField findBox;
	private JCheckBox caseSensitive;
	private JTable previewTable;

	public FindNextActionListener(JTextField findBox, JCheckBox caseSensitive, JTable previewTable)
	{
		this.findBox = findBox;
		this.caseSensitive = caseSensitive;
		this.previewTable = previewTable;
	}

	public void actionPerformed(ActionEvent e)
	{
		String findText = findBox.getText();
		// With no selection getSelectedRow returns -1, so the search begins at row 0.
		int nextMatchingRow = getNextMatchingRow(getStartRow(), findText);
		
		// if no match, return
		if (nextMatchingRow<0) return;
		
		// else, select the cell
		previewTable.changeSelection(nextMatchingRow,PreviewManager.MESSAGE_COLUMN,false,false);
		// The editor component only exists while the cell is being edited, so editCellAt must run
		// before getEditorComponent. The cast relies on the message column being edited in a JTextArea.
		previewTable.editCellAt(nextMatchingRow,PreviewManager.MESSAGE_COLUMN);
		
		// and set the caret position
		JTextArea textArea = (JTextArea) previewTable.getEditorComponent();
		// The offset is recomputed with the same case rule used to find the row, so the caret
		// lands on the text that matched.
		int nextMatchingIndex = getNextMatchingIndex(nextMatchingRow,findText);
		textArea.setCaretPosition(nextMatchingIndex);
		// Setting the caret and then moving it selects the match. For example, "error" found at
		// offset 7 selects 7 to 12.
		textArea.moveCaretPosition(nextMatchingIndex + findText.length());
		textArea.grabFocus();
	}

	/**
	 * @return The row directly	below the current selection,
	 *         or the first row if the last row is selected.
	 */
	private int getStartRow()
	{
		int rowAfterSelected = previewTable.getSelectedRow() + 1;
		if (rowAfterSelected < 0) return 0;
		// Selecting the last row wraps the next search back to the top.
		if (rowAfterSelected >= previewTable.getRowCount()) return 0;
		return rowAfterSelected;
	}

	/**
	 * Iterates down the table looking for a row
	 * @param startRow The row to start searching at
	 * @param findText The text to find
	 * @return The index of the next matching row, -1 if no match
	 */
	private int getNextMatchingRow(int startRow, String findText)
	{
		// A single search stops at the last row and does not wrap. Wrapping only comes from
		// getStartRow on the next press.
		for (int row=startRow;row<previewTable.getRowCount();row++)
			if (getNextMatchingIndex(row,findText) >= 0)
				return row;

		// no rows match
		return -1;
	}

	/**
	 * Returns the offset of the first occurrence in the message column, or -1. An empty find text returns 0,
	 * so every row matches. Cell values are expected to be non-null Strings.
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
