package com.elronor.util.file.logviewer.preview;

import com.elronor.util.file.logviewer.parse.LineData;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for the preview table.
 */
public class PreviewTableModel extends AbstractTableModel {
  private String[] headers = {
    "File", "Time", "Thread", "Level", "Category", "Message"};
  private ArrayList selectedLineData = new ArrayList();
  
  public String getColumnName(int columnIndex) {
    return headers[columnIndex];
  }

  public int getColumnCount() {
    return headers.length;
  }

  public int getRowCount() {
    return selectedLineData.size();
  }

  /**
   * For individual objects based on cell coordinates.
   * Allows a pretty way to get access to data. 
   * @see javax.swing.table.TableModel#getValueAt(int, int)
   */
  public Object getValueAt(int rowIndex, int columnIndex) {
    LineData data = getLineData(rowIndex);
    // Rows past the end of the list show as empty strings instead of throwing. Negative indices
    // are not checked.
    if (data == null)
      return "";
    
    switch (columnIndex) {
      case 0:
        return data.getFilename();
      case 1: 
        return data.getDate(); 
      case 2:
        return data.getThread();
      case 3:
        return data.getLevel();
      case 4:
        return data.getCategory();
      case PreviewManager.MESSAGE_COLUMN:
        return data.getMessage();
    }
    return "";
  }

  private LineData getLineData(int rowIndex) {
    if (rowIndex >= selectedLineData.size())
      return null; // row out of range; return nothing
    return (LineData)selectedLineData.get(rowIndex);
  }

  public boolean isCellEditable(int rowIndex, int columnIndex) {
    // Only the Time column is read-only.
    return columnIndex == 1 ? false : true;
  }

  /**
   * Sets the visible data. 
   * @param selectedLineData from which data should be taken
   */
  public void setData(ArrayList selectedLineData) {
    // Stores the caller's list itself, so getData() returns that same list and later changes to it
    // show in the table.
    this.selectedLineData = selectedLineData;
    fireTableDataChanged();
  }

  /** @return the data in the table */
  public ArrayList getData() {
    return selectedLineData;
  }
}
