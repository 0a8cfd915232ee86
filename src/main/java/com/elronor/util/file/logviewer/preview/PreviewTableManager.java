package com.elronor.util.file.logviewer.preview;

import com.elronor.util.file.logviewer.Constants;
import com.elronor.util.file.logviewer.category.CategoryColumnPopupMenu;
import com.elronor.util.file.logviewer.level.LevelColumnPopupMenu;
import com.elronor.util.file.logviewer.thread.ThreadColumnPopupMenu;
import com.elronor.util.file.logviewer.time.TimeColumnPopupMenu;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Manages everything to do with the preview table.
 */
class PreviewTableManager {
  /**
   * Installs the sorted model, and the per-column renderers and editors, on the preview table.
   */
  private JTable previewTable;
  private PreviewTableModel dataModel;
  
  /**
   * Provides editing capabilities to Text in the column.
   */
  private class TextCellEditor extends AbstractCellEditor implements TableCellEditor {
    private JTextArea textArea = new JTextArea();
    private Object value;
    
    /**
     * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(JTable, Object, boolean, int, int)
     */
    public Component getTableCellEditorComponent(
        JTable table,
        Object value,
        boolean isSelected,
        int row,
        int column) {
      // getCellEditorValue() returns this value unchanged, so text typed into the area is never
      // written back to the model.
      this.value = value;
      // The cast expects a String; this editor is set on columns 0, 2, 3, 4 and the message
      // column.
      textArea.setText((String)value);
      textArea.setForeground(Color.BLUE);
      textArea.setBackground(Color.WHITE);
      textArea.setBorder(BorderFactory.createLineBorder(Color.BLUE, 1));
      return textArea;
    }
  
    public Object getCellEditorValue() {
      return value;
    }
  }

  /**
   * Provides editing capabilities to a Date in a column.
   */
  private class DateCellEditor extends AbstractCellEditor implements TableCellEditor {
    private JTextArea textArea = new JTextArea();
    private Object value;
    
    /**
     * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(JTable, Object, boolean, int, int)
     */
    public Component getTableCellEditorComponent(
        JTable table,
        Object value,
        boolean isSelected,
        int row,
        int column) {
      this.value = value;
      textArea.setText(Constants.DEFAULT_DATE_FORMATER.format((Date)value));
      textArea.setForeground(Color.BLUE);
      textArea.setBackground(Color.WHITE);
      textArea.setBorder(BorderFactory.createLineBorder(Color.BLUE, 1));
      return textArea;
    }
  
    public Object getCellEditorValue() {
      return value;
    }
  }
  
  /**
   * Expands the size of a row in a table.
   */
  private class RowHeightSetter implements Runnable {
    private JTable table;
    private int rowNum;
    private int height;
    
    public RowHeightSetter(JTable table, int row, int height) {
      this.table = table;
      this.rowNum = row;
      this.height = height;
    }
    
    public void run() {
      table.setRowHeight(rowNum, height);
    }
  }
  
  /**
   * Renders text cell in a column via a TextArea so
   * that line-breaks can be displayed.
   */
  private class MessageRenderer extends TextAreaTableCellRenderer implements TableCellRenderer {
    public MessageRenderer() {
      super();
    }
    
    /**
     * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(JTable, Object, boolean, boolean, int, int)
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
  
      // modify table row to show all of the lines
      int height = (int)getPreferredSize().getHeight();
      // A setter is queued only when the height differs, so a row that already fits queues none.
      if (height != table.getRowHeight(row)) {
        SwingUtilities.invokeLater(new RowHeightSetter(table, row, height));
      }
      return this;
    }  
  }
  
  /**
   * Renders a date cell in a column via a TextArea.
   */
  private class DateRenderer extends TextAreaTableCellRenderer {
    public DateRenderer() {
      super();
    }
    
    protected void setValue(Object value) {
      // Null shows as empty text. Any other value must be something the shared date formatter
      // accepts.
      super.setValue(value == null ? "" : Constants.DEFAULT_DATE_FORMATER.format(value));
    }
  }
  
  public PreviewTableManager(JTable previewTable) {
    // data
    this.previewTable = previewTable;
    dataModel = new PreviewTableModel();
    TableSorter sorter = new TableSorter(dataModel);
    // The table sees the sorter, not dataModel directly.
    previewTable.setModel(sorter);
    sorter.setTableHeader(previewTable.getTableHeader());
    previewTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

    // display
    TextCellEditor textEditor = new TextCellEditor();
    DateCellEditor dateEditor = new DateCellEditor();
    TextAreaTableCellRenderer textRenderer = new TextAreaTableCellRenderer();
    DateRenderer dateRenderer = new DateRenderer();
    MessageRenderer messageRenderer = new MessageRenderer();
    // These column indices must match the header order in PreviewTableModel, where column 1 holds
    // the Date. One renderer or editor instance is shared by all columns of its kind.
    for (int i = 0; i < dataModel.getColumnCount(); i++) {
      TableColumn col = previewTable.getColumnModel().getColumn(i);
      switch (i) {
        case 0: 
          col.setCellRenderer(textRenderer); col.setCellEditor(textEditor); 
          break;
        case 1: 
          col.setCellRenderer(dateRenderer); col.setCellEditor(dateEditor);
          break;
        case 2: 
          col.setCellRenderer(textRenderer); col.setCellEditor(textEditor);
          break;
        case 3: 
          col.setCellRenderer(textRenderer); col.setCellEditor(textEditor);
          break;
        case 4: 
          col.setCellRenderer(textRenderer); col.setCellEditor(textEditor);
          break;
        case PreviewManager.MESSAGE_COLUMN: 
          col.setCellRenderer(messageRenderer); col.setCellEditor(textEditor);
          break;
      }
    }

    previewTable.addMouseListener(new TimeColumnPopupMenu(previewTable));
    previewTable.addMouseListener(new ThreadColumnPopupMenu(previewTable));
    previewTable.addMouseListener(new LevelColumnPopupMenu(previewTable));
    previewTable.addMouseListener(new CategoryColumnPopupMenu(previewTable));
  }

  /**
   * Sets the visible data. 
   * @param selectedLineData from which data should be taken
   */
  public void setData(ArrayList selectedLineData) {
    // populate the table
    dataModel.setData(selectedLineData);
    
    // force the table to redraw
    previewTable.repaint();
    // Selecting all and then clearing leaves no row selected after the data is replaced.
    previewTable.selectAll();
    previewTable.clearSelection();
  }
}
