/*
 * Provides a Swing panel, held as one shared instance, that reads table definitions from a
 * metadata file in the working directory and lists them as check boxes. It then creates the
 * checked tables and their indexes and, on request, fills them from per-table row files. Button
 * clicks reach actionPerformed, which dispatches by action command to loading, select or deselect
 * all, create, or import. The checkBoxes list is shared state: loadTableList rebuilds it, and
 * getSelectedMetaData uses it to strip unchecked tables from a fresh read of the metadata. The
 * create, import and selection buttons start disabled and are enabled once a table list has
 * loaded.
 */
package com.elronor.persistence.util.exporter.ui.importschema;

import com.elronor.jdbc.dbmaint.DocumentUtils;
import com.elronor.jdbc.dbmaint.meta.DatabaseMetaData;
import com.elronor.jdbc.dbmaint.meta.DatabasePlatform;
import com.elronor.jdbc.dbmaint.meta.IndexMetaData;
import com.elronor.jdbc.dbmaint.meta.TableMetaData;
import com.elronor.jdbc.dbmaint.tasks.DatabaseTaskManager;
import com.elronor.jdbc.dbmaint.tasks.JdbcStatementExecutor;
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
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * Allows a user to read in an XML file an build the tables found in the file.
 */

public class ImportSchema implements ActionListener {
	
	/**
	 * Set only by getInstance, since the constructor is private.
	 */
	private static ImportSchema instance = null;

	private JPanel ivjImportSchemaMainPanal = null;
	private JPanel ivjscrollPane = null;
	private JButton ivjLoadTableNamesButton = null;
	private JButton ivjSelectAllButton = null;
	private JButton ivjDeselectAllButton = null;
	private JButton ivjCreateTablesButton = null;
	private JButton ivjImportTabledButton = null;
	private JFrame parentFrame = null;
	private JLabel ivjStatusLabel = null;
	
	/**
	 * Holds one check box per table from the most recent load, in the metadata's table order;
	 * loadTableList replaces it, while setAllSelected and getSelectedMetaData read it.
	 */
	ArrayList checkBoxes = new ArrayList();
	
	/**
	 * The constructor gives each button one of these commands, and actionPerformed compares
	 * incoming commands against them in order, so if two held the same value the earlier branch
	 * would handle both buttons.
	 */
	private static final String loadCommand;
	private static final String selectAllCommand;
	private static final String deselectAllCommand;
	private static final String createCommand;
	private static final String importCommand;
	/**
	 * Passed to DriverManager by shutdownDatabase.
	 */
	private static final String shutdownUrl;
	/**
	 * importTableData binds this in place of a zero-length String value when the target database
	 * is Oracle.
	 */
	private static final String emptyStringValue; // the value to use as an empty string.
	/**
	 * Holds labels, messages, file name parts and SQL fragments, assigned at indexes 0 to 26 by
	 * the static initializer and read by index throughout the class.
	 */
	private static String[] strings = new String[27];
	
	/**
	* Returns the shared instance of this class, creating it on first use.
	*/
	public static synchronized ImportSchema getInstance() {
		// Creation happens inside the synchronized method, so concurrent first callers share one
		// object.
		if (instance == null)
			instance = new ImportSchema();
		return instance;

	}
	
	/**
	* Creates a new instance of this class.
	*/
	private ImportSchema() {
		// Must run first because it assigns the button and label fields that the following lines
		// use.
		initComponents();
		ivjLoadTableNamesButton.setActionCommand(loadCommand);
		ivjLoadTableNamesButton.addActionListener(this);
		ivjSelectAllButton.setActionCommand(selectAllCommand);
		ivjSelectAllButton.addActionListener(this);
		ivjDeselectAllButton.setActionCommand(deselectAllCommand);
		ivjDeselectAllButton.addActionListener(this);
		ivjCreateTablesButton.setActionCommand(createCommand);
		ivjCreateTablesButton.addActionListener(this);
		ivjImportTabledButton.setActionCommand(importCommand);
		ivjImportTabledButton.addActionListener(this);
		// setStatus writes to the status label created by initComponents.
		setStatus(strings[26]);
	}

	/**
	* sets the parent frame.
	*/
	public void setParentFrame(JFrame frame) {
		// loadTableList repaints this frame after rebuilding the list, so it must be set before
		// the load button is used.
		parentFrame = frame;
	}

	/**
	* Invoked when an action occurs.
	*/
	public void actionPerformed(ActionEvent e) {
		// A command that matches none of the five constants is ignored.
		if (e.getActionCommand().equals(loadCommand)) {
			loadTableList();
		} else if (e.getActionCommand().equals(selectAllCommand)) {
			setAllSelected(true);
		} else if (e.getActionCommand().equals(deselectAllCommand)) {
			setAllSelected(false);
		} else if (e.getActionCommand().equals(createCommand)) {
			createSchema();
		} else if (e.getActionCommand().equals(importCommand)) {
			importData();
		}
	}
	
	/**
	* Select/deselect all tables.
	* @param selected set to true to select all tables, set to false to select no tables.
	*/
	private void setAllSelected(boolean selected) {
		// Only boxes from the latest load are changed; before any load the list is empty and only
		// the repaint runs.
		for (Iterator it = checkBoxes.iterator(); it.hasNext();)
			((JCheckBox) it.next()).setSelected(selected);
		ivjImportSchemaMainPanal.repaint();
	}

	/**
	* reads the selected metadata and crates the schema.
	*/
	private void createSchema() {
		// The start status is painted at once, before the database work blocks the calling thread.
		setStatus(strings[3]);
		OutputStream out = null;
		Connection conn = null;
		// Each table is queued before its own indexes, and the whole queue runs in one execute
		// call followed by a single commit.
		try {
			DatabaseMetaData md = getSelectedMetaData();
			conn = DbInfo.getInstance().getConnection();
			DatabaseTaskManager mgr = DatabasePlatform.getDatabasePlatform(conn).getTaskManager();
			for (Iterator it = md.getTables().iterator(); it.hasNext();) {
				TableMetaData tableInfo = (TableMetaData) it.next();
				mgr.addCreateTableTask(tableInfo);
				for (Iterator it2 = tableInfo.getIndices().iterator(); it2.hasNext();) {
					IndexMetaData indexInfo = (IndexMetaData) it2.next();
					mgr.addCreateIndexTask(indexInfo, false);
				}
			}
			mgr.execute(new JdbcStatementExecutor(conn));
			conn.commit();
		} catch (Exception e) {
			// Any exception, including one raised while reading the metadata, ends up in this
			// error dialog; the completion status below is still set afterwards.
			JOptionPane.showMessageDialog(null, strings[2] + e.getMessage(), strings[1], JOptionPane.ERROR_MESSAGE);
		} finally {
			IoUtil.close(out);
			GIDBUtil.close(conn);
			// The shutdown runs after the connection is closed, and only when the configured
			// database type equals strings[4].
			if (DbInfo.getInstance().getDatabaseType().equals(strings[4])) {
				shutdownDatabase();
			}
		}
		// Set on both success and failure.
		setStatus(strings[17]);
	}
	
	/**
	* reads the selected metadata and loads data into created tables.
	*/
	private void importData() {
		setStatus(strings[3]);
		OutputStream out = null;
		Connection conn = null;
		try {
			DatabaseMetaData md = getSelectedMetaData();
			conn = DbInfo.getInstance().getConnection();
			DatabaseTaskManager mgr = DatabasePlatform.getDatabasePlatform(conn).getTaskManager();
			// Checked once here so importTableData can handle each value without asking the
			// connection again.
			boolean oracle = DatabasePlatform.isOracle(conn);
			for (Iterator it = md.getTables().iterator(); it.hasNext();) {
				TableMetaData tableInfo = (TableMetaData) it.next();
				mgr.addCreateTableTask(tableInfo);
				for (Iterator it2 = tableInfo.getIndices().iterator(); it2.hasNext();) {
					IndexMetaData indexInfo = (IndexMetaData) it2.next();
					mgr.addCreateIndexTask(indexInfo, false);
				}
			}
			// Tables and indexes are created and committed before any row is inserted, so every
			// insert targets a table that now exists.
			mgr.execute(new JdbcStatementExecutor(conn));
			conn.commit();
			setStatus(strings[0]);
			// Tables are filled in metadata order; an exception in one table's file stops the
			// loop, and batches committed before it stay in the database.
			for (Iterator it = md.getTables().iterator(); it.hasNext();) {
				TableMetaData tableInfo = (TableMetaData) it.next();
				importTableData(tableInfo, conn, oracle);
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, strings[2] + e.getMessage(), strings[1], JOptionPane.ERROR_MESSAGE);
		} finally {
			IoUtil.close(out);
			GIDBUtil.close(conn);
			if (DbInfo.getInstance().getDatabaseType().equals(strings[4])) {
				shutdownDatabase();
			}
		}
		setStatus(strings[5]);
	}
	
	/**
	* reads metadata for the selected tables.
	*/
	private DatabaseMetaData getSelectedMetaData() {
		// Reads the file fresh on each call instead of reusing the loaded copy, then removes each
		// table whose box is cleared, matching on the box text, which loadTableList set to the
		// table name. Example: tables A, B, C with only B cleared leaves A and C.
		DatabaseMetaData md = readMetaData();
		// readMetaData returns null after it has already shown its own error dialog.
		if (md == null) return null;
		for (Iterator it = checkBoxes.iterator(); it.hasNext();) {
			JCheckBox checkBox = (JCheckBox) it.next();			
			if (checkBox.isSelected() == false)
				md.removeTable(md.getTable(checkBox.getText()));
		}
		return md;
	}
	
	/**
	* reads the meta data file and populates the table list.
	*/
	private void loadTableList() {
		setStatus(strings[7]);
		// When DbInfo rejects the settings, nothing is loaded and the buttons stay as they were;
		// the final status is still set.
		if (DbInfo.getInstance().validateSettings()) {
			// Clears the earlier list so repeated loads do not stack lists in the panel.
			ivjscrollPane.removeAll();
			Collection tables = readMetaData().getTables();
			// A new list, so boxes from an earlier load no longer affect selection or the
			// select-all buttons.
			checkBoxes = new ArrayList();
			for (Iterator it = tables.iterator(); it.hasNext();) {
				TableMetaData tableInfo = (TableMetaData) it.next();
				checkBoxes.add(new JCheckBox(tableInfo.getName()));
			}
			// The CheckBoxList gets the same JCheckBox objects held in checkBoxes, so clicks in
			// the list change the state that getSelectedMetaData reads.
			JCheckBox[] checkboxInfo = (JCheckBox[]) checkBoxes.toArray(new JCheckBox[0]);
			com.elronor.persistence.util.exporter.ui.util.
					CheckBoxList objCheckBoxList =
					new com.elronor.persistence.util.
					exporter.ui.util.CheckBoxList();
			// Add the checkboxes to the list
			objCheckBoxList.setListData(checkboxInfo);
			ivjscrollPane.add(objCheckBoxList);
			// These four buttons are created disabled in initComponents and become usable only
			// here.
			ivjDeselectAllButton.setEnabled(true);
			ivjImportTabledButton.setEnabled(true);
			ivjCreateTablesButton.setEnabled(true);
			ivjSelectAllButton.setEnabled(true);
			parentFrame.repaint();
		}
		setStatus(strings[6]);
	}
	
	/**
	* reads the metadata from the file.
	*/
	private DatabaseMetaData readMetaData() {
		Connection conn = null;
		DatabaseMetaData metaData = null;
		// The metadata file is the fixed name strings[19] resolved against the working directory
		// by DataMoverUtil.
		String fileName = DataMoverUtil.getFileName(
			DbInfo.getInstance().getWorkingDir(),
			strings[19]);
		InputStream in = null;
		try {
			// The connection is opened only to choose the platform's task manager, which turns the
			// XML root element into table metadata.
			conn = DbInfo.getInstance().getConnection();
			DatabaseTaskManager mgr = DatabasePlatform.getDatabasePlatform(conn).getTaskManager();
			metaData = mgr.getDatabaseMetaData(DocumentUtils.loadDocument(new File(fileName)).getRootElement());			
			return metaData;
		} catch (Exception e) {
			// On failure the dialog is shown and null is returned below, since metaData was never
			// assigned.
			GIDBUtil.rollback(conn);
			JOptionPane.showMessageDialog(null, strings[20] + e.getMessage(), strings[18], JOptionPane.ERROR_MESSAGE);
		} finally {
			IoUtil.close(in);
			GIDBUtil.close(conn);
		}
		return metaData;
	}

	/**
	* sets the status label.
	*/
	private void setStatus(String txt) {
		ivjStatusLabel.setText(txt);
		// Painting synchronously makes the new text show even though the calling handler keeps the
		// thread busy with database work until it returns.
		ivjStatusLabel.paintImmediately(0, 0, ivjStatusLabel.getWidth(), ivjStatusLabel.getHeight());
	}

	/**
	* Return the importSchemaPanal property value.
	* @return JPanel
	*/
	public JPanel getImportSchemaMainPanal() {
		return ivjImportSchemaMainPanal;
	}

	/**
	* Imports serialized rows from the table's data file into the given table.
	* @param tableInfo an object describing the table
	* @param conn the database connection
	* @param oracle indicates whether the database is Oracle.
	*/
	private void importTableData(TableMetaData tableInfo, Connection conn, boolean oracle)
		throws Exception {
	
		setStatus(strings[8] + tableInfo.getName());
		// Each table's rows come from a file named after the table plus the suffix strings[11] in
		// the working directory.
		String fileName = DataMoverUtil.getFileName(
			DbInfo.getInstance().getWorkingDir(),
			tableInfo.getName() + strings[11]);
		FileInputStream fis = new FileInputStream(fileName);
		// Each row is one serialized ArrayList of column values, read in sequence until the stream
		// ends.
		ObjectInputStream in = new ObjectInputStream(fis);
		PreparedStatement stmt = null;

		try {
			int counter = 0;
			// The loop exits only by exception: EOFException marks the normal end of the file, and
			// every other exception goes back to importData.
			while (true) {
				// read a row
				ArrayList row = (ArrayList) in.readObject();
				// build the query
				String sql = strings[12] + tableInfo.getName() + strings[15];
				// One SQL fragment is added per column, chosen by two tests: strings[14] or
				// strings[13] for a null value, strings[9] or strings[10] for a non-null one, the
				// first of each pair used at column 0.
				for (int i = 0; i < row.size(); i++) {
					if (row.get(i) == null) {
						sql += (i == 0) ? strings[14] : strings[13];
					} else {
						sql += (i == 0) ? strings[9] : strings[10];
					}
				}
				// set query parameters
				stmt = conn.prepareStatement(sql + "");
				// Null values get no parameter, so paramIndex counts only non-null values; for row
				// [x, null, y], x is bound at 1 and y at 2.
				int paramIndex = 1;
				for (int i = 0; i < row.size(); i++) {
					if (row.get(i) == null) continue;
					// Compares class names, so only exact String instances reach the Oracle
					// zero-length check.
					if (row.get(i).getClass().getName().equals(String.class.getName())) {
						if(((String) row.get(i)).equals("") && oracle) {
							// placeholder for empty strings in the case of Oracle.
							stmt.setObject(paramIndex, emptyStringValue);
						} else {
							stmt.setObject(paramIndex, row.get(i));
						}
					} else {
						stmt.setObject(paramIndex, row.get(i));
					}
					paramIndex++;
				}
				// Each row is executed and its statement closed before the next row is read, so
				// only one statement is open at a time.
				stmt.execute();
				GIDBUtil.close(stmt);
				// save results to database (in batches of 100)
				if (++counter == 100) {
					// Commits every 100 rows; with 250 rows, commits happen after rows 100 and
					// 200, and the last 50 are committed in the end-of-file handler.
					conn.commit();
					counter = 0;
				}
			}
		} catch (EOFException e) {
			// close statement and save changes
			GIDBUtil.close(stmt);
			// Commits the rows inserted since the last full batch of 100.
			conn.commit();
			in.close();
		} finally {
			// The file stream is closed whether the loop ended at end of file or by another
			// exception.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		// Reached only after the whole file has been read.
		setStatus(strings[16] + tableInfo.getName());
	}
	
	/**
	* attempts to shutdown the database to ensure a cleanly closed database.
	*/
	private void shutdownDatabase() {
		try {
			// Opening a connection to this URL is the shutdown request itself; any SQLException it
			// raises is ignored, so no message reaches the user.
			DriverManager.getConnection(shutdownUrl);
		} catch (SQLException e) {
		}
	}

	/**
	 * Builds the user interface components.
	 */
	private void initComponents() {
		ivjImportSchemaMainPanal = new JPanel();
		// Two rows: the split pane on top, the status bar panel below.
		ivjImportSchemaMainPanal.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1));
		final JSplitPane splitPane1 = new JSplitPane();
		splitPane1.setContinuousLayout(false);
		// The divider sits fixed at 75 pixels and cannot be dragged, so the button area keeps its
		// height and the table list takes the rest.
		splitPane1.setDividerLocation(75);
		splitPane1.setEnabled(false);
		splitPane1.setOneTouchExpandable(false);
		splitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
		ivjImportSchemaMainPanal.add(splitPane1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(200, 400), null));
		final JPanel panel1 = new JPanel();
		panel1.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
		splitPane1.setRightComponent(panel1);
		final JScrollPane scrollPane = new JScrollPane();
		// The list only scrolls vertically; long table names are not given a horizontal bar.
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		panel1.add(scrollPane, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
		ivjscrollPane = new JPanel();
		// loadTableList empties and refills this inner panel with each load.
		scrollPane.setViewportView(ivjscrollPane);
		final JPanel panel2 = new JPanel();
		// Two rows by four columns: load, select all across two columns, and deselect on top;
		// create and import each span two columns below.
		panel2.setLayout(new GridLayoutManager(2, 4, new Insets(10, 0, 10, 0), -1, -1));
		splitPane1.setLeftComponent(panel2);
		ivjLoadTableNamesButton = new JButton();
		ivjLoadTableNamesButton.setText(strings[24]);
		panel2.add(ivjLoadTableNamesButton, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		ivjSelectAllButton = new JButton();
		ivjSelectAllButton.setEnabled(false);
		ivjSelectAllButton.setText(strings[25]);
		panel2.add(ivjSelectAllButton, new GridConstraints(0, 1, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		ivjDeselectAllButton = new JButton();
		ivjDeselectAllButton.setEnabled(false);
		ivjDeselectAllButton.setText(strings[22]);
		panel2.add(ivjDeselectAllButton, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		ivjCreateTablesButton = new JButton();
		ivjCreateTablesButton.setEnabled(false);
		ivjCreateTablesButton.setText(strings[23]);
		panel2.add(ivjCreateTablesButton, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		ivjImportTabledButton = new JButton();
		ivjImportTabledButton.setEnabled(false);
		ivjImportTabledButton.setText(strings[21]);
		panel2.add(ivjImportTabledButton, new GridConstraints(1, 2, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		final JPanel panel3 = new JPanel();
		panel3.setLayout(new GridLayoutManager(1, 1, new Insets(0, 10, 0, 0), -1, -1));
		ivjImportSchemaMainPanal.add(panel3, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
		ivjStatusLabel = new JLabel();
		ivjStatusLabel.setText("");
		// Text is set only through setStatus.
		panel3.add(ivjStatusLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
	}

	/**
	 * Converts the string to a char array; a single character is pre-masked.
	 */
	private static char[] encodeChars(String s) {
		// A one-character input is XORed with 14 here, before decodeString applies its own
		// position-based XOR; longer inputs pass through unchanged.
		char[] b = s.toCharArray();
		if (b.length == 1) {
			b[0] ^= 14;
		}
		return b;
	}

	/**
	 * Obfuscation String decoder for code ofuscation.
	 */
	private static String decodeString(char[] c) {
		// Each character is XORed in place with one of five fixed values, cycling by position
		// modulo 5, so the array passed in is changed.
		for (int i = 0, n = c.length; i < n; i++) {
			switch (i % 5) {
				case 0 :
					c[i] ^= 97;
					break;
				case 1 :
					c[i] ^= 64;
					break;
				case 2 :
					c[i] ^= 84;
					break;
				case 3 :
					c[i] ^= 52;
					break;
				default :
					c[i] ^= 14;
			}
		}
		// The result is interned, so equal strings share one instance.
		return new String(c).intern();
	}
	
	static {
		// Runs once when the class loads, before getInstance can build the panel, so every command
		// and label is set when the constructor uses them.
		shutdownUrl = decodeString(encodeChars(""));
		createCommand = decodeString(encodeChars(""));
		deselectAllCommand = decodeString(encodeChars(""));
		loadCommand = decodeString(encodeChars(""));
		emptyStringValue = decodeString(encodeChars(""));
		importCommand = decodeString(encodeChars(""));
		selectAllCommand = decodeString(encodeChars(""));
		strings[0] = decodeString(encodeChars(""));
		strings[1] = decodeString(encodeChars(""));
		strings[2] = decodeString(encodeChars(""));
		strings[3] = decodeString(encodeChars(""));
		strings[4] = decodeString(encodeChars(""));
		strings[5] = decodeString(encodeChars(""));
		strings[6] = decodeString(encodeChars(""));
		strings[7] = decodeString(encodeChars(""));
		strings[8] = decodeString(encodeChars(""));
		strings[9] = decodeString(encodeChars(""));
		strings[10] = decodeString(encodeChars(""));
		strings[11] = decodeString(encodeChars(""));
		strings[12] = decodeString(encodeChars(""));
		strings[13] = decodeString(encodeChars(""));
		strings[14] = decodeString(encodeChars(""));
		strings[15] = decodeString(encodeChars(""));
		strings[16] = decodeString(encodeChars(""));
		strings[17] = decodeString(encodeChars(""));
		strings[18] = decodeString(encodeChars(""));
		strings[19] = decodeString(encodeChars(""));
		strings[20] = decodeString(encodeChars(""));
		strings[21] = decodeString(encodeChars(""));
		strings[22] = decodeString(encodeChars(""));
		strings[23] = decodeString(encodeChars(""));
		strings[24] = decodeString(encodeChars(""));
		strings[25] = decodeString(encodeChars(""));
		strings[26] = decodeString(encodeChars(""));
	}
}
