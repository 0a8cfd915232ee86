/*
 * Raises one JTable column's preferred width on its own thread, started by
 * TextAreaTableCellRenderer when rendered content is wider than the column.
 */
package com.elronor.util.file.logviewer.preview;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/** Widens the preferred width of a table column. */
class ColumnWidthSetter extends Thread {
  private JTable table;
  private int columnNum;
  private int width;

  public ColumnWidthSetter(JTable table, int columnNum, int width) {
    this.table = table;
    this.columnNum = columnNum;
    this.width = width;
  }
  
  public void run() {
    TableColumn col = table.getColumnModel().getColumn(columnNum);
    // The check is repeated here because the width may have grown since the thread was started; a
    // smaller width leaves the column unchanged.
    if (width > col.getPreferredWidth())
      col.setPreferredWidth(width);
  }
}
