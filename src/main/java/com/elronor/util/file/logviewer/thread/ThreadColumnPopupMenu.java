/*
 * Shows a Keep/Remove popup on right-clicks in the preview table's third column and applies the
 * chosen item to the current thread manager. The press handler records the clicked cell, and the
 * menu listener later reads that cell's value as the thread name to keep or remove.
 */
package com.elronor.util.file.logviewer.thread;

import com.elronor.util.file.logviewer.ComponentManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;

public class ThreadColumnPopupMenu extends MouseAdapter {

	private final static String KEEP = "Keep";
	private final static String REMOVE = "Remove";
	private JPopupMenu popup;
	private JTable previewTable;
	/**
	 * Row and column are saved at press time because the menu action runs later, after the popup
	 * is shown.
	 */
	private int row;
	private int column;

	public ThreadColumnPopupMenu(JTable previewTable) {
		popup = new JPopupMenu();
		this.previewTable = previewTable;

		// One listener serves both items and tells them apart by their action command.
		PopupActionListener listener = new PopupActionListener();

		JMenuItem menuItem = new JMenuItem(KEEP);
		popup.add(menuItem);
		menuItem.addActionListener(listener);
		menuItem = new JMenuItem(REMOVE);
		popup.add(menuItem);
		menuItem.addActionListener(listener);

		popup.setBorder(new BevelBorder(BevelBorder.RAISED));
	}

	public void mousePressed(MouseEvent e) {
		column = previewTable.columnAtPoint(e.getPoint());
		// Only column index 2 and the third mouse button, usually the right one, open the menu.
		if (column == 2) {
			if (e.getButton() == MouseEvent.BUTTON3) {
				row = previewTable.rowAtPoint(e.getPoint());
				popup.show(previewTable, e.getX(), e.getY());
			}
		}
	}

	private class PopupActionListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			// The cell value is cast to String, so that column must hold strings.
			String threadValue = (String) previewTable.getValueAt(row, column);

			// A JMenuItem with no command set reports its label as the command, and the label here
			// is this same constant, so the identity check matches.
			if (e.getActionCommand() == KEEP) {
				// Keep moves every other present thread name to the deselected list.
				ComponentManager.getCurrentThreadManager().retain(threadValue);
			}
			else if (e.getActionCommand() == REMOVE) {
				ComponentManager.getCurrentThreadManager().remove(threadValue);
			}
		}
	}
}
