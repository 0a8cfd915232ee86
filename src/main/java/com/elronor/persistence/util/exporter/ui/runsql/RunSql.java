/*
 * Provides a Swing panel where the user types SQL, runs it with a button, and sees the outcome as
 * a read-only table below the editor. The shared instance is built once by getInstance; the
 * constructor lays out the widgets and wires the button to actionPerformed, which calls runQuery.
 * runQuery checks the editor text and the DbInfo settings, executes the text on a fresh
 * connection, and converts either the result set or the update count into a
 * QueryResultsTableModel. It then sizes the columns with calcColumnWidths and swaps the new table
 * into the results panel. setParentFrame must be called before a query runs, because runQuery
 * repaints that frame.
 */
package com.elronor.persistence.util.exporter.ui.runsql;

import com.dalrolia.util.StringUtil;
import com.elronor.persistence.util.GIDBUtil;
import com.elronor.persistence.util.exporter.ui.dbinfo.DbInfo;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * GUI class to run SQL against a database.
 *
 */
public class RunSql
implements ActionListener
{

	/**
	 * Shared instance, created on the first getInstance call; every caller gets the same editor,
	 * button and results panel.
	 */
	private static RunSql instance;

	private JButton runButton;
	private JEditorPane queryEditor;
	private JPanel mainPanel;
	private JPanel resultsPanel;
	private JFrame parentFrame;


	/**
	 * Action command set on the run button in the constructor and matched in actionPerformed to
	 * route clicks to runQuery.
	 */
	private static final String runActionCommand = decodeString(xorChars(""));

	/**
	 * Texts by index: 0 is the run button label, 1 is prefixed to the exception message in the
	 * failure dialog, 2 is the title of both error dialogs, and 3 is the empty-query message.
	 */
	private static String[] messages = {
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars(""))
	};

	/**
	 * Synchronized so two threads cannot both see null and build two separate panels.
	 */
	public static synchronized RunSql getInstance()
	{
		if (instance == null)
		{
			instance = new RunSql();
		}
		return instance;
	}

	private RunSql()
	{
		// buildLayout creates runButton, so it must run before the button is given its command and
		// listener.
		buildLayout();
		runButton.setActionCommand(runActionCommand);
		runButton.addActionListener(this);
	}

	public void setParentFrame(JFrame parentFrame)
	{
		this.parentFrame = parentFrame;
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals(runActionCommand))
		{
			runQuery();
		}
	}

	private void runQuery()
	{
		// The blank check comes before the settings check, so no connection is opened for an empty
		// editor.
		if(StringUtil.isNullEmptyOrBlank(queryEditor.getText()))
		{
			JOptionPane.showMessageDialog(null, messages[3], messages[2], JOptionPane.ERROR_MESSAGE);
			return;
		}
		if(DbInfo.getInstance().validateSettings())
		{
			Connection conn = null;
			PreparedStatement st = null;
			ResultSet rs = null;
			try
			{
				QueryResultsTableModel dataModel = null;

				conn = DbInfo.getInstance().getConnection();
				st = conn.prepareStatement(queryEditor.getText());
				// execute returns true when the first result is a result set, and false when it is
				// an update count.
				if(st.execute())
				{
					rs = st.getResultSet();
					dataModel = new QueryResultsTableModel(rs);
				}
				else
				{
					// An UPDATE that changes 3 rows yields a table with a single cell showing 3.
					int updateCount = st.getUpdateCount();
					dataModel = new QueryResultsTableModel(updateCount);
					// Only this branch commits, after the count has been read; statements that
					// return rows are not committed here.
					conn.commit();
				}

				JTable table = new JTable(dataModel);
				// With auto-resize off, JTable keeps the preferred widths set by calcColumnWidths
				// instead of squeezing every column into the viewport, so wide results scroll
				// horizontally.
				table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				calcColumnWidths(table);
				table.doLayout();

				JScrollPane scrollPane = new JScrollPane(table);
				scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
				scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

				// The results panel uses a 1x1 grid, so the previous table is removed before the
				// new scroll pane takes cell 0,0.
				resultsPanel.removeAll();
				resultsPanel.add(scrollPane, new GridConstraints(0,0,1,1,GridConstraints.ANCHOR_NORTHWEST,GridConstraints.FILL_BOTH,GridConstraints.SIZEPOLICY_CAN_GROW|GridConstraints.SIZEPOLICY_WANT_GROW,GridConstraints.SIZEPOLICY_CAN_GROW|GridConstraints.SIZEPOLICY_WANT_GROW,null,null,null));
				parentFrame.repaint();
			}
			catch(Exception ex)
			{
				// Any exception is reported here, including SQL errors and failures while building
				// the model; the stack trace also goes to standard output.
				JOptionPane.showMessageDialog(null, messages[1]+ex.getMessage(), messages[2], JOptionPane.ERROR_MESSAGE);
				ex.printStackTrace(System.out);
			}
			finally
			{
				// Closed in reverse order of opening; rs is still null on the update branch or
				// when the failure happened before it was read.
				GIDBUtil.close(rs);
				GIDBUtil.close(st);
				GIDBUtil.close(conn);
			}
		}
	}

	/**
	 * Sets each column's preferred width to the widest rendered header or cell plus a 10-pixel
	 * margin. For example, a header 40 pixels wide and cells 55 and 30 pixels wide give 55 + 10 =
	 * 65.
	 */
	public static void calcColumnWidths(JTable table)
	{
		JTableHeader header = table.getTableHeader();
		TableCellRenderer defaultHeaderRenderer = null;

		if(header!=null)
		{
			defaultHeaderRenderer = header.getDefaultRenderer();
		}

		TableColumnModel columns = table.getColumnModel();
		TableModel data = table.getModel();
		int margin = 10;
		int rowCount = data.getRowCount();

		// Loops over view columns; getCellRenderer takes the view index, while the data lookup
		// uses the column's model index, so reordered columns are measured against their own data.
		for (int columnIndex=columns.getColumnCount()-1; columnIndex>=0; columnIndex--)
		{
			TableColumn column = columns.getColumn(columnIndex);
			int columnModelIndex = column.getModelIndex();
			// -1 marks no measurement; it stays -1 only when there is no header renderer and no
			// rows, and then the column width is left unchanged.
			int maxWidth = -1;

			// Consider the width of the header
			TableCellRenderer headerRenderer = column.getHeaderRenderer();
			if(headerRenderer==null)
			{
				headerRenderer = defaultHeaderRenderer;
			}

			if(headerRenderer!=null)
			{
				// Row -1 is the index Swing passes when rendering a header cell.
				Component headerComp = headerRenderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, columnIndex);
				maxWidth = headerComp.getPreferredSize().width;
			}

			// Consider the width of the data
			for (int row=rowCount-1; row>=0; row--)
			{
				TableCellRenderer cellRenderer = table.getCellRenderer(row,columnIndex);
				Component cellComponent = cellRenderer.getTableCellRendererComponent(table, data.getValueAt(row, columnModelIndex), false, false, row, columnIndex);
				maxWidth = Math.max(maxWidth, cellComponent.getPreferredSize().width);
			}

			if (maxWidth >= 0)
			{
				column.setPreferredWidth(maxWidth+margin);
			}
		}
	}

	public JPanel getRunSqlMainPanel()
	{
		return mainPanel;
	}

	/**
	 * mainPanel is a 2x1 grid: the top row holds the editor and run button, and the bottom row
	 * holds resultsPanel, which runQuery refills after each run.
	 */
	private void buildLayout()
	{
		mainPanel = new JPanel();
		mainPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1));
		final JPanel panel1 = new JPanel();
		panel1.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1));
		// Preferred and maximum height are both 75 pixels, so the editor strip keeps a fixed
		// height and extra space goes to the results.
		mainPanel.add(panel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW|GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(-1, 75), new Dimension(-1, 75)));
		final JScrollPane scrollPane1 = new JScrollPane();
		scrollPane1.setEnabled(true);
		scrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		// The editor's scroll pane spans both rows of column 0; its horizontal scroll bar is never
		// shown.
		panel1.add(scrollPane1, new GridConstraints(0, 0, 2, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK|GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK|GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
		queryEditor = new JEditorPane();
		scrollPane1.setViewportView(queryEditor);
		runButton = new JButton();
		runButton.setText(messages[0]);
		panel1.add(runButton, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK|GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		final Spacer spacer1 = new Spacer();
		// The spacer in row 0 of column 1 takes the vertical growth, which keeps the run button at
		// the bottom right.
		panel1.add(spacer1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
		resultsPanel = new JPanel();
		resultsPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
		mainPanel.add(resultsPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_NORTHWEST, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW|GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW|GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
	}

	/**
	 * Flips the single char of a one-character input with the same constant the fifth decode key
	 * uses; inputs of any other length come back unchanged.
	 */
	private static char[] xorChars(String s)
	{
		char[] c = s.toCharArray();
		if(c.length == 1)
		{
			c[0] ^= 0x2b;
		}
		return c;
	}

	/**
	 * XORs the array in place with one of five constants chosen by position mod 5, so the caller's
	 * array is altered, and returns the interned result.
	 */
	private static String decodeString(char[] c)
	{

		for(int i=0, len=c.length;i<len;i++)
		{
			switch(i%5)
			{
				case 0:	c[i] ^= 0x56;break;
				case 1:	c[i] ^= 0x13;break;
				case 2:	c[i] ^= 0x2a;break;
				case 3:	c[i] ^= 0x4e;break;
				default: c[i] ^= 0x2b;
			}
		}
		return new String(c).intern();
	}

	/**
	 * This model is used to hold the results of an executed generic query.
	 */
	class QueryResultsTableModel
	extends AbstractTableModel
	{
		/**
		 * Column headers in model order; every row list in tableData holds one value per entry
		 * here.
		 */
		ArrayList columnNames = new ArrayList();

		/**
		 * tableData is a List-of-Lists. Each Element is a row of cell values.
		 */
		ArrayList tableData = new ArrayList();

		/**
		 * Auto-generated serial version.
		 */
		static final long serialVersionUID = 443140365136277649L;

		/**
		 * labels[0] is the header of the update-count column, and labels[1] is shown in place of
		 * SQL NULL values.
		 */
		private static String[] labels = {decodeString(xorChars("")), decodeString(xorChars(""))};

		/**
		 * Builds a one-column, one-row model holding only the update count.
		 */
		public QueryResultsTableModel(int updateCount)
		{
			columnNames.add(labels[0]);
			ArrayList row = new ArrayList();
			row.add(new Integer(updateCount));
			tableData.add(row);
		}

		/**
		 * Reads every row into memory at construction; the result set is closed by runQuery, not
		 * here.
		 */
		public QueryResultsTableModel(ResultSet rs)
		throws SQLException
		{
			ResultSetMetaData rsmd = rs.getMetaData();
			int numColumns = rsmd.getColumnCount();
			// JDBC column indexes are 1-based, so this runs from 1 to numColumns inclusive.
			for (int columnIter = 1; columnIter <= numColumns; columnIter++)
			{
				columnNames.add(rsmd.getColumnName(columnIter));
			}

			while (rs.next())
			{
				ArrayList row = new ArrayList();

				for (int columnIter = 1; columnIter <= numColumns; columnIter++)
				{
					Object obj = rs.getObject(columnIter);
					if(obj==null)
					{
						// The placeholder replaces null, so a SQL NULL shows as labels[1] rather
						// than an empty cell.
						obj = labels[1];
					}
					row.add(obj);
				}
				tableData.add(row);
			}
		}

		public int getColumnCount()
		{
			return columnNames.size();
		}

		public int getRowCount()
		{
			return tableData.size();
		}

		public Object getValueAt(int row, int column)
		{
			ArrayList rowData = (ArrayList) tableData.get(row);
			return rowData.get(column);
		}

		public String getColumnName(int column)
		{
			return (String)columnNames.get(column);
		}

		/**
		 * The column class is taken from row 0's value, and JTable picks its default renderer from
		 * it; an Integer there gives the right-aligned number renderer.
		 */
		public Class getColumnClass(int column)
		{
			Object value = getValueAt(0, column);
			Class retVal = null;
			if(value != null)
			{
				retVal = value.getClass();
			}
			return retVal;
		}

		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			// All cells are read-only; the table only displays results.
			return false;
		}

		/**
		 * Same scheme as the outer class's helpers, but with this model's own constants.
		 */
		private static char[] xorChars(String s)
		{
			char[] c = s.toCharArray();
			if(c.length == 1)
			{
				c[0] ^= 0x16;
			}
			return c;
		}
		private static String decodeString(char[] c)
		{

			for(int i=0, len=c.length;i<len;i++)
			{
				switch(i%5)
				{
					case 0:	c[i] ^= 0x76;break;
					case 1:	c[i] ^= 0x48;break;
					case 2:	c[i] ^= 0x67;break;
					case 3:	c[i] ^= 0x68;break;
					default: c[i] ^= 0x16;
				}
			}
			return new String(c).intern();
		}
	}
}
