package com.elronor.util.file.logviewer.preview;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Table model that shows the rows of another model sorted by one column. A click on a column
 * header sorts by that column, ascending first, then descending, then unsorted.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {
  private TableModel tableModel;
  /** viewToModel[viewRow] is the model row shown at viewRow. */
  private volatile Integer[] viewToModel = new Integer[0];
  private int sortColumn = -1;
  private boolean ascending = true;

  public TableSorter(TableModel tableModel) {
    this.tableModel = tableModel;
    tableModel.addTableModelListener(this);
    sort();
  }

  public TableModel getTableModel() {
    return tableModel;
  }

  public void setTableHeader(final JTableHeader tableHeader) {
    tableHeader.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        int column = tableHeader.getColumnModel().getColumnIndexAtX(e.getX());
        if (column < 0) return;
        sortBy(tableHeader.getColumnModel().getColumn(column).getModelIndex());
      }
    });
  }

  /** Cycles the given column through ascending, descending and unsorted. */
  public void sortBy(int column) {
    if (column != sortColumn) {
      sortColumn = column;
      ascending = true;
    } else if (ascending) {
      ascending = false;
    } else {
      sortColumn = -1;
    }
    sort();
    fireTableDataChanged();
  }

  /** Builds a new row map and then swaps it in, as the model may change outside the event thread. */
  private void sort() {
    Integer[] rows = new Integer[tableModel.getRowCount()];
    for (int i = 0; i < rows.length; i++) {
      rows[i] = i;
    }
    if (sortColumn >= 0) {
      // A stable sort, so equal values keep the order of the underlying model.
      Arrays.sort(rows, new Comparator<Integer>() {
        public int compare(Integer a, Integer b) {
          int result = compareValues(tableModel.getValueAt(a, sortColumn), tableModel.getValueAt(b, sortColumn));
          return ascending ? result : -result;
        }
      });
    }
    viewToModel = rows;
  }

  private static int compareValues(Object a, Object b) {
    if (a == null || b == null) {
      return a == null ? (b == null ? 0 : -1) : 1;
    }
    if (a instanceof Comparable && a.getClass() == b.getClass()) {
      return ((Comparable) a).compareTo(b);
    }
    return a.toString().compareTo(b.toString());
  }

  public void tableChanged(TableModelEvent e) {
    sort();
    fireTableDataChanged();
  }

  private int modelRow(int row) {
    Integer[] rows = viewToModel;
    return row < rows.length ? rows[row] : row;
  }

  public int getRowCount() {
    return viewToModel.length;
  }

  public int getColumnCount() {
    return tableModel.getColumnCount();
  }

  public String getColumnName(int column) {
    return tableModel.getColumnName(column);
  }

  public Class getColumnClass(int column) {
    return tableModel.getColumnClass(column);
  }

  public boolean isCellEditable(int row, int column) {
    return tableModel.isCellEditable(modelRow(row), column);
  }

  /** Null for a row the model no longer has (it was replaced while the table painted). */
  public Object getValueAt(int row, int column) {
    int modelRow = modelRow(row);
    return modelRow < tableModel.getRowCount() ? tableModel.getValueAt(modelRow, column) : null;
  }

  public void setValueAt(Object value, int row, int column) {
    tableModel.setValueAt(value, modelRow(row), column);
  }
}
