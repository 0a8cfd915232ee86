package com.elronor.util.file.logviewer.preview;

import java.awt.Color;
import java.awt.Component;
import java.io.Serializable;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * A table cell renderer class that uses a JTextArea rather than a JLabel
 * in order to be able to display line-breaks if necessary.
 */
public class TextAreaTableCellRenderer extends JTextArea implements TableCellRenderer, Serializable {
  //--------------- static fields
  protected static Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);
  /**
   * Shared by every renderer instance.
   */
  protected static Border selectedBorder = BorderFactory.createLineBorder(Color.YELLOW, 1);
  
  //------------------
  //--------------- constructor
  //------------------
  
  public TextAreaTableCellRenderer() {  
    super();
    // Opaque, so the background set in getTableCellRendererComponent() is actually painted.
    setOpaque(true);
    setBorder(noFocusBorder);
  }

  //------------------
  //--------------- TableCellRenderer interface
  //------------------
  
  /**
   * The column parameter is used to widen the column to fit the data.
   */
  public Component getTableCellRendererComponent(
      JTable table,
      Object value,
      boolean isSelected,
      boolean hasFocus,
      int row,
      int column
  ) {
    // setValue() is the hook subclasses override; DateRenderer formats dates through it.
    setValue(value);
  
    if (isSelected) 
      {                                         // selected row
        super.setForeground(Color.BLUE);
        super.setBackground(Color.WHITE);
      }
    else 
      {                                         // unselected row
        super.setForeground(Color.BLACK);
        super.setBackground(Color.WHITE);
      }
    
    if (hasFocus) 
      // focused cell
      setBorder(selectedBorder);
    else
      // unfocused cell
      setBorder(noFocusBorder);
  
    // modify table column width to show all of the data
    int width = (int)getPreferredSize().getWidth();
    if (width > table.getColumnModel().getColumn(column).getPreferredWidth()) {
      new ColumnWidthSetter(table, column, width).start();
    }
    return this;
  }
  
  protected void setValue(Object value) {
    setText((value == null) ? "" : value.toString());
  }
}
