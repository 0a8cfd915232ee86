/*
 * Swing panel that reads a database's table list, lets the user tick tables, and writes either
 * their schema or their schema plus row data to files in a working directory. One shared instance
 * builds its components once and routes every button through actionPerformed. Fetching fills
 * tableCheckBoxes and enables the other buttons. Each export then reloads metadata over a fresh
 * connection and drops unticked tables; data export writes the schema file first, then one file of
 * serialized rows per table. Labels and messages come from the strings array by position.
 */
package com.elronor.persistence.util.exporter.ui.exportschema;

import com.elronor.jdbc.dbmaint.meta.ColumnMetaData;
import com.elronor.jdbc.dbmaint.meta.DatabaseMetaData;
import com.elronor.jdbc.dbmaint.meta.DatabasePlatform;
import com.elronor.jdbc.dbmaint.meta.TableMetaData;
import com.elronor.jdbc.dbmaint.meta.impl.DefaultObjectNameGenerator;
import com.elronor.persistence.util.GIDBUtil;
import com.elronor.persistence.util.exporter.DataMoverUtil;
import com.elronor.persistence.util.exporter.ui.dbinfo.DbInfo;
import com.elronor.persistence.util.exporter.ui.util.CheckBoxList;
import com.elronor.util.io.IoUtil;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * Acts as the listener for all five buttons, so a new button needs its own command constant and a
 * branch in actionPerformed.
 */
public class ExportSchema implements ActionListener {

  /**
   * Created lazily by getInstance; the private constructor keeps every caller on this one panel.
   */
  private static ExportSchema instance = null;
  private JPanel mainPanel;
  private JPanel tablesPanel;
  private JButton fetchButton;
  private JButton selectAllButton;
  private JButton deselectAllButton;
  private JButton exportSchemaButton;
  private JButton exportDataButton;
  private JFrame parentFrame;
  private JLabel statusLabel;
  private JPanel progressPanel;

  /**
   * One JCheckBox per fetched table, in metadata order; fetchTables replaces the whole list, and
   * each box's text is the table name that buildMetaData looks up.
   */
  ArrayList tableCheckBoxes = new ArrayList();

  /**
   * Command strings link each button to its branch in actionPerformed; each is computed once at
   * class load by passing a literal through toXorChars and then decodeChars.
   */
  private static final String fetchCommand = decodeChars(toXorChars(""));
  private static final String selectAllCommand = decodeChars(toXorChars(""));
  private static final String deselectAllCommand = decodeChars(toXorChars(""));
  private static final String exportSchemaCommand =
      decodeChars(toXorChars(""));
  private static final String exportDataCommand = decodeChars(toXorChars(""));

  /**
   * Texts looked up by index across the class (labels, status lines, dialog titles, file and
   * statement fragments); reordering entries changes what every call site shows.
   */
  private static String[] strings = new String[]{
      decodeChars(
      toXorChars("")),
  decodeChars(toXorChars("")),
  decodeChars(toXorChars("")),
  decodeChars(toXorChars("")),
  decodeChars(toXorChars("")),
  decodeChars(toXorChars("")),
  decodeChars(toXorChars("")),
  decodeChars(toXorChars("")),
  decodeChars(toXorChars("")),
  decodeChars(toXorChars("")),
  decodeChars(toXorChars("")),
  decodeChars(toXorChars("")),
  decodeChars(toXorChars("")),
  decodeChars(toXorChars("")),
  decodeChars(toXorChars("")),
  decodeChars(toXorChars("")),
  decodeChars(toXorChars("")),
  decodeChars(toXorChars("")),
  decodeChars(toXorChars("")),
  decodeChars(toXorChars("")),
  decodeChars(toXorChars("")),
  decodeChars(toXorChars("")),
  decodeChars(toXorChars("")),
  decodeChars(toXorChars("")),
  decodeChars(toXorChars("")),
  decodeChars(toXorChars("")),
  decodeChars(toXorChars("")),
  decodeChars(toXorChars("")),
  decodeChars(toXorChars("")),
  decodeChars(toXorChars(""))

  };

  /**
   * Synchronized so two threads calling at once cannot each build a panel; the first call also
   * builds the whole component tree.
   */
  public static synchronized ExportSchema getInstance() {

    if (instance == null) {
      instance = new ExportSchema();
    }

    return instance;
  }


  private ExportSchema() {
    // buildUi must run first because it creates the buttons wired below, which are null until
    // then.
    this.buildUi();
    fetchButton.setActionCommand(fetchCommand);
    fetchButton.addActionListener(this);
    selectAllButton.setActionCommand(selectAllCommand);
    selectAllButton.addActionListener(this);
    deselectAllButton.setActionCommand(deselectAllCommand);
    deselectAllButton.addActionListener(this);
    exportSchemaButton.setActionCommand(exportSchemaCommand);
    exportSchemaButton.addActionListener(this);
    exportDataButton.setActionCommand(exportDataCommand);
    exportDataButton.addActionListener(this);
    setStatus(strings[28]);
  }

  public void setParentFrame(JFrame name) {
    parentFrame = name;
  }

  /**
   * Compares the event's command with each constant in turn and runs the first match; unmatched
   * commands do nothing. For button clicks this runs on the Swing event thread, so the exports
   * block the UI until they return.
   */
  public void actionPerformed(ActionEvent event) {

    if (event.getActionCommand().equals(fetchCommand)) {
      fetchTables();
    } else if (event.getActionCommand().equals(selectAllCommand)) {
      setAllSelected(true);
    } else if (event.getActionCommand().equals(deselectAllCommand)) {
      setAllSelected(false);
    } else if (event.getActionCommand().equals(exportSchemaCommand)) {
      exportSchema();
    } else if (event.getActionCommand().equals(exportDataCommand)) {
      exportData();
    }
  }
  

  private void setAllSelected(boolean name) {
    JCheckBox box;

    // The update clause applies the flag to the box taken in the body, so each box is set once per
    // pass; with no fetched tables the loop does nothing.
    for (Iterator iterator = tableCheckBoxes.iterator(); iterator.hasNext(); box.setSelected(name)) {
      box = (JCheckBox) iterator.next();
    }

    // Repaints so the changed check marks show at once.
    mainPanel.repaint();
  }

  private void exportSchema() {

      setStatus(strings[11]);
      String workingDirectory = DataMoverUtil.getFileName(DbInfo.getInstance().getWorkingDir(), strings[13]);
      FileOutputStream fs = null;
      try {
         // Metadata is read afresh rather than reused from the fetch, so a table created since
         // fetching has no box and is kept, while unticked names are removed.
         DatabaseMetaData dbMetaData = buildMetaData();
         fs = new FileOutputStream(workingDirectory);
         dbMetaData.setTimestamp(Calendar.getInstance(TimeZone.getTimeZone(strings[12])).getTimeInMillis());
         // Object names are formatted before writing, so the file holds the generated names.
         dbMetaData.formatObjectNames(new DefaultObjectNameGenerator());
         dbMetaData.write(fs);
      } catch (Exception e) {
         // Any failure, including one from buildMetaData, becomes an error dialog; the final
         // status line is still set afterwards.
         JOptionPane.showMessageDialog(null, strings[10] + e.getMessage(), strings[14], JOptionPane.ERROR_MESSAGE);
      }finally {
         IoUtil.close(fs);
      }

      setStatus(strings[29]);
      
  }  

  private void exportData() {

    setStatus(strings[11]);

    String workingDirectory = DataMoverUtil.getFileName(DbInfo.getInstance().getWorkingDir(), strings[13]);
    FileOutputStream fs = null;
    Connection connection = null;
    try {
        DatabaseMetaData dbMetaData = buildMetaData();
        fs = new FileOutputStream(workingDirectory);
        dbMetaData.setTimestamp(Calendar.getInstance(TimeZone.getTimeZone(strings[12])).getTimeInMillis());
        dbMetaData.formatObjectNames(new DefaultObjectNameGenerator());
        // Writes the same schema file that exportSchema writes, before any table data.
        dbMetaData.write(fs);

        setStatus(strings[9]);

        // This connection serves every table's query and is closed only in the finally block,
        // after all tables are done.
        connection = DbInfo.getInstance().getConnection();
        Collection tableList = dbMetaData.getTables();
        Iterator tableIterator = tableList.iterator();
        // Progress bar range runs from zero to the number of selected tables.
        JProgressBar tableCt = new JProgressBar(0, tableList.size());
        progressPanel.add(tableCt, new GridConstraints(0,0, 1,1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        tableCt.setValue(0);
        tableCt.setStringPainted(true);

        // Painting immediately is needed because this runs on the event thread, where an ordinary
        // repaint would wait until the handler returns.
        progressPanel.paintImmediately(0, 0, progressPanel.getWidth(), progressPanel.getHeight());
        for (int i=0; tableIterator.hasNext(); i++) {
          TableMetaData tmd = (TableMetaData)tableIterator.next();
          // exportTableData reports its own errors in dialogs, so one failing table does not stop
          // the remaining ones.
          exportTableData(tmd, connection, DbInfo.getInstance().getWorkingDir());
          tableCt.setValue(i);
        }
        
        // Takes the progress bar back out so the next export adds a fresh one.
        progressPanel.remove(tableCt);

    } catch (Exception e) {
        JOptionPane.showMessageDialog(null, strings[10] + e.getMessage(), strings[14], JOptionPane.ERROR_MESSAGE);
    }finally {
        GIDBUtil.close(connection);
        IoUtil.close(fs);
    }

    setStatus(strings[15]);
  }

  /**
   * Returns null when loadMetaData failed. Otherwise removes each table whose box is unticked,
   * matched by box text: boxes A ticked and B unticked leave only A, plus any table without a box.
   */
  private DatabaseMetaData buildMetaData() {

    DatabaseMetaData dbMetaData = loadMetaData();
    if (dbMetaData == null) {
        return null;
    }

    JCheckBox tableBox;
    TableMetaData tmd;

    for (Iterator iterator = tableCheckBoxes.iterator(); iterator.hasNext();) {
      tableBox = (JCheckBox) iterator.next();
      if (!tableBox.isSelected()) {
        tmd = dbMetaData.getTable(tableBox.getText());
        dbMetaData.removeTable(tmd);
      }
    }
    return dbMetaData;
  }

  /**
   * Only replaces the list when DbInfo accepts the current settings; otherwise just the status
   * lines change.
   */
  private void fetchTables() {
    setStatus(strings[0]);

    if (DbInfo.getInstance().validateSettings()) {
        // Clears the old list component before adding the new one, so repeated fetches do not
        // stack lists.
        tablesPanel.removeAll();
        DatabaseMetaData dbMetaData = loadMetaData();
        Iterator tableItr = dbMetaData.getTables().iterator();
        tableCheckBoxes = new ArrayList();

        while (tableItr.hasNext()) {
          TableMetaData tmd = (TableMetaData) tableItr.next();
          JCheckBox table = new JCheckBox(tmd.getName());
          tableCheckBoxes.add(table);
        }

        // CheckBoxList takes an array, so the list is copied into one; both refer to the same box
        // objects, keeping selections visible to buildMetaData.
        JCheckBox tables[] = (JCheckBox[]) tableCheckBoxes.toArray(new JCheckBox[0]);
        CheckBoxList list = new CheckBoxList();
        list.setListData(tables);
        tablesPanel.add(list);

        // The other buttons stay disabled from buildUi until a fetch gets this far.
        exportSchemaButton.setEnabled(true);
        exportDataButton.setEnabled(true);
        selectAllButton.setEnabled(true);
        deselectAllButton.setEnabled(true);
        // setParentFrame must have been called before a successful fetch, since the frame is
        // repainted here.
        parentFrame.repaint();
    }

    // Shown whether or not the settings passed validation.
    setStatus(strings[1]);
  }

  private DatabaseMetaData loadMetaData() {
    Connection connection = null;
    DatabaseMetaData dbMetaData = null;
    try {
        connection = DbInfo.getInstance().getConnection();
        // The platform is chosen from the connection itself, and its task manager reads the
        // metadata in that platform's way.
        DatabasePlatform platform = DatabasePlatform.getDatabasePlatform(connection);
        dbMetaData = platform.getTaskManager().getDatabaseMetaData(connection);
    } catch (SQLException e) {
        // On SQLException the user sees a dialog and null is returned; the connection is closed in
        // either case.
        JOptionPane.showMessageDialog(null, strings[8] + e.getMessage(), strings[7], JOptionPane.ERROR_MESSAGE);
    }finally {
        GIDBUtil.close(connection);
    }
    return dbMetaData;
  }

  private void exportTableData(com.elronor.jdbc.dbmaint.meta.TableMetaData tmd, Connection connection, String workingDirectory) {
    setStatus(strings[26] + tmd.getName());

    // One output file per table, named from the table name plus strings[24] inside the given
    // directory.
    String filename = DataMoverUtil.getFileName(workingDirectory, tmd.getName() + strings[24]);
    FileOutputStream fs = null;
    PreparedStatement pstmt = null;
    ResultSet rset = null;
    try {
        fs = new FileOutputStream(filename);
        // On success, closing objOut also closes fs, as ObjectOutputStream.close closes its
        // underlying stream.
        ObjectOutputStream objOut = new ObjectOutputStream(fs);
        // The statement text is strings[25] followed directly by the table name.
        pstmt = connection.prepareStatement(strings[25] + tmd.getName());
        rset = pstmt.executeQuery();
        Collection columnList = tmd.getColumns();
        ColumnMetaData cmd;
        String clzName;

        while (rset.next()) {
            // Each row becomes one list whose values follow the metadata's column order, not the
            // result set's.
            ArrayList row = new ArrayList();
            for (Iterator iterator = columnList.iterator(); iterator.hasNext();) {
                cmd = (ColumnMetaData) iterator.next();
                Object obj = rset.getObject(cmd.getName());
                if (obj != null) {
                    clzName = obj.getClass().getName();
                    // The driver value's class name is lowercased and searched for the marker in
                    // strings[16]; only a hit at index 2 or later counts, so a name that starts
                    // with the marker is not converted.
                    if (clzName.toLowerCase().indexOf(strings[16]) > 1) {
                      // LOB values are replaced by their full contents, read while the result set
                      // is still open.
                      obj = clobToString(obj);
                    } else if (clzName.toLowerCase().indexOf(strings[27]) > 1) {
                      obj = blobToBytes(obj);
                    }
                }
                row.add(obj);
            }
            objOut.writeObject(row);
            // Resetting after each row clears the stream's handle table, so later rows are written
            // in full instead of as back-references and written rows are not retained.
            objOut.reset();
        }

        objOut.close();

    } catch (SQLException e) {
        // Each failure kind gets its own dialog naming the table; the method then returns and the
        // caller moves to the next table.
        JOptionPane.showMessageDialog(null, strings[17] + tmd.getName() + strings[23] + e.getMessage(), strings[19], JOptionPane.ERROR_MESSAGE);
    } catch (FileNotFoundException e) {
        JOptionPane.showMessageDialog(null, strings[18] + tmd.getName() + strings[23] + e.getMessage(), strings[20], JOptionPane.ERROR_MESSAGE);
    } catch (IOException e) {
        JOptionPane.showMessageDialog(null, strings[22] + tmd.getName() + strings[23] + e.getMessage(), strings[21], JOptionPane.ERROR_MESSAGE);
    }finally {
        // Runs on every path, so the file, result set and statement are released even after a
        // failure.
        IoUtil.close(fs);
        GIDBUtil.close(rset);
        GIDBUtil.close(pstmt);
    }
  }

  private Object clobToString(Object clob) throws SQLException {
      // JDBC LOB positions start at 1, so a CLOB of length 5 yields getSubString(1, 5), the whole
      // text.
      return ((Clob) clob).getSubString(1L, (new Long(((Clob) clob).length())).intValue());
  }

  private byte[] blobToBytes(Object blob) throws SQLException {
      // Reads from position 1 for the full length, giving every byte of the BLOB in one array.
      return ((Blob) blob).getBytes(1L, (int) (((Blob) blob).length()));
  }

  private void setStatus(String msg) {
    statusLabel.setText(msg);
    // Paints at once so the message shows while long work continues on the event thread.
    statusLabel.paintImmediately(0, 0, statusLabel.getWidth(), statusLabel.getHeight());
  }


  /**
   * Lets the hosting window embed this panel.
   */
  public JPanel getExportSchemaMainPanal() {
    return mainPanel;
  }  
  
    private void buildUi() {
    mainPanel = new JPanel();
    // Two rows: the split pane above, the progress and status panel below.
    mainPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1));
    JSplitPane splitPane1 = new JSplitPane();
    splitPane1.setContinuousLayout(false);
    splitPane1.setDividerLocation(75);
    // Divider fixed at 75 pixels and not draggable, so the button area keeps its height.
    splitPane1.setEnabled(false);
    splitPane1.setOneTouchExpandable(false);
    splitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
    mainPanel.add(splitPane1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(200, 400), null));
    final JPanel panel1 = new JPanel();
    panel1.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
    splitPane1.setRightComponent(panel1);
    final JScrollPane scrollPane1 = new JScrollPane();
    scrollPane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    panel1.add(scrollPane1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    tablesPanel = new JPanel();
    scrollPane1.setViewportView(tablesPanel);
    final JPanel panel2 = new JPanel();
    // Two rows of four columns: fetch, select-all (two columns) and deselect-all on top; schema
    // and data export, two columns each, below.
    panel2.setLayout(new GridLayoutManager(2, 4, new Insets(10, 0, 10, 0), -1, -1));
    splitPane1.setLeftComponent(panel2);
    fetchButton = new JButton();
    fetchButton.setText(strings[2]);
    panel2.add(fetchButton, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    selectAllButton = new JButton();
    selectAllButton.setEnabled(false);
    selectAllButton.setText(strings[6]);
    panel2.add(selectAllButton, new GridConstraints(0, 1, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    deselectAllButton = new JButton();
    deselectAllButton.setEnabled(false);
    deselectAllButton.setText(strings[5]);
    panel2.add(deselectAllButton, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    exportSchemaButton = new JButton();
    exportSchemaButton.setEnabled(false);
    exportSchemaButton.setText(strings[3]);
    panel2.add(exportSchemaButton, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    exportDataButton = new JButton();
    exportDataButton.setEnabled(false);
    exportDataButton.setText(strings[4]);
    panel2.add(exportDataButton, new GridConstraints(1, 2, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    progressPanel = new JPanel();
    progressPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 10, 0, 10), -1, -1));
    mainPanel.add(progressPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    statusLabel = new JLabel();
    statusLabel.setText("");
    // The label fills cell (0,0), the same cell exportData gives its progress bar for the duration
    // of a data export.
    progressPanel.add(statusLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));

  }

  // Flips the first character of a single-character string before decoding.
  private static char[] toXorChars(String s) {

        // The returned array is the one decodeChars later changes in place.
        char[] chars = s.toCharArray();

        // Only one-character input is altered; longer or empty input passes through unchanged.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ (char) 46);
        }
        return chars;
    }

    // Decodes a masked string with a repeating five-character XOR key.
    private static String decodeChars(char[] s) {

        int len;
        char[] chars = s;

        // The key character follows the position modulo 5: index 7 gives 7 % 5 = 2 and uses the
        // third key character, index 5 wraps back to the first.
        for (int x = 0; x < (len = chars.length); x++) {

            switch (x % 5) {
                case 0: chars[x] = (char) (chars[x] ^ (char) '&');break;
                case 1: chars[x] = (char) (chars[x] ^ (char) '5');break;
                case 2: chars[x] = (char) (chars[x] ^ (char) '5');break;
                case 3: chars[x] = (char) (chars[x] ^ (char) '\r');break;
                default: chars[x] = (char) (chars[x] ^ (char) '.');
             }

        }

        // Interned so equal command strings share one instance.
        return (new String(chars)).intern();

    }

}
