package com.elronor.util.file.logviewer.category;

import com.elronor.util.file.logviewer.ComponentManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;

/**
 * Shows a Keep/Remove popup on right-click over column 4 of the preview table. The chosen action
 * is applied to the category in the clicked cell.
 */
public class CategoryColumnPopupMenu extends MouseAdapter {
    private JTable previewTable;
    private static final String KEEP = "Keep";
    private static final String REMOVE = "Remove";
    private JPopupMenu popup = new JPopupMenu();
    private int row, column;

    public CategoryColumnPopupMenu (JTable previewTable) {
        this.previewTable = previewTable;

        JMenuItem menuItem;
        PopupActionListener actionListener = new PopupActionListener();
        popup.add(menuItem = new JMenuItem(KEEP));
        menuItem.addActionListener(actionListener);
        popup.add(menuItem = new JMenuItem(REMOVE));
        menuItem.addActionListener(actionListener);
        popup.setBorder(new BevelBorder(BevelBorder.RAISED));
    }

    public void mousePressed(MouseEvent e) {
        column = previewTable.columnAtPoint(e.getPoint());
        // Only column 4 gets the popup. Row and column are kept in fields so the listener later
        // reads the cell that was clicked.
        if (column == 4) {
            if (e.getButton() == MouseEvent.BUTTON3) {
                row = previewTable.rowAtPoint(e.getPoint());
                popup.show(previewTable, e.getX(), e.getY());
            }
        }
    }

    private class PopupActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // The cell value is cast to String, so column 4 must hold category strings.
            Object value = previewTable.getValueAt(row, column);
            if (e.getActionCommand() == KEEP) {
                ComponentManager.getCurrentCategoryManager().retain(
                        (String) value);
            } else if (e.getActionCommand() == REMOVE) {
                ComponentManager.getCurrentCategoryManager().remove(
                        (String) value);
            }
        }
    }
}
