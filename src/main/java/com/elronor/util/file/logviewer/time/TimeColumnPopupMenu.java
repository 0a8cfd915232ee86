/*
 * Gives a preview table's second column a right-click menu that makes the clicked cell's date the
 * selected start or end time. mousePressed stores the clicked row and column and shows the menu;
 * the menu's listener later reads the value at that stored cell and passes it to the current time
 * manager.
 */
package com.elronor.util.file.logviewer.time;

import com.elronor.util.file.logviewer.ComponentManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;

public class TimeColumnPopupMenu extends MouseAdapter {
	private static final String SET_START = "Set as start time";
	private static final String SET_END = "Set as end time";
	private JTable previewTable = null;
	private JPopupMenu popup = new JPopupMenu();
	private int column;
	private int row;

	public TimeColumnPopupMenu(JTable table) {
		this.previewTable = table;
		PopupActionListener listener = new PopupActionListener();
		popup.add(new JMenuItem(SET_START)).addActionListener(listener);
		popup.add(new JMenuItem(SET_END)).addActionListener(listener);
		popup.setBorder(new BevelBorder(BevelBorder.RAISED));
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// Column is stored on every press, but row changes only on a right-click in column index
		// 1, the case that opens the menu.
		column = previewTable.columnAtPoint(e.getPoint());
		// if we right clicked in the second column, then popup a menu
		if (column == 1 && e.getButton() == MouseEvent.BUTTON3) {
			row = previewTable.rowAtPoint(e.getPoint());
			popup.show(previewTable, e.getX(), e.getY());
		}
	}

	private class PopupActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// The cast assumes column 1 holds Date values.
			Date date = (Date) previewTable.getValueAt(row, column);
			if (e.getActionCommand() == SET_START) {
				ComponentManager.getCurrentTimeManager().setSelectedStart(date);
			} else if (e.getActionCommand() == SET_END) {
				ComponentManager.getCurrentTimeManager().setSelectedEnd(date);
			}
		}
	}
}
