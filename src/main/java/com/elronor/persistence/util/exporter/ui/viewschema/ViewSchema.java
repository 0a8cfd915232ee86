/*
 * Shows the connected database's schema as a tree under a refresh button in a vertical split pane.
 * The shared instance comes from getInstance; clicks reach actionPerformed and then refreshTree.
 * refreshTree checks the DbInfo settings, then fetches metadata through the platform's task
 * manager on a short-lived connection. buildColumnsNode and buildIndexesNode turn each table into
 * column and index subtrees, and the finished tree replaces the split pane's bottom component.
 * setParentFrame must be called before a refresh, because refreshTree repaints that frame.
 */
package com.elronor.persistence.util.exporter.ui.viewschema;

import com.elronor.jdbc.dbmaint.meta.ColumnMetaData;
import com.elronor.jdbc.dbmaint.meta.DatabaseMetaData;
import com.elronor.jdbc.dbmaint.meta.DatabasePlatform;
import com.elronor.jdbc.dbmaint.meta.IndexMetaData;
import com.elronor.jdbc.dbmaint.meta.TableMetaData;
import com.elronor.persistence.util.GIDBUtil;
import com.elronor.persistence.util.exporter.ui.dbinfo.DbInfo;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * GUI class to display the database metadata.
 *
 */
public class ViewSchema
implements ActionListener
{

	/**
	 * Shared instance created on the first getInstance call; synchronized creation means only one
	 * is ever built.
	 */
	private static ViewSchema instance;

	private JButton refreshButton;
	private JPanel viewPanel;
	/**
	 * Action command set on the refresh button and matched in actionPerformed to route clicks to
	 * refreshTree.
	 */
	private static final String refreshCommand = decodeString(xorChars(""));
	private JFrame parentFrame;
	private JSplitPane splitPane;

	public static synchronized ViewSchema getInstance()
	{
		if (instance == null)
		{
			instance = new ViewSchema();
		}
		return instance;
	}

	private ViewSchema()
	{
		// buildLayout creates refreshButton and splitPane, so it must run before either is used
		// here.
		buildLayout();
		refreshButton.setActionCommand(refreshCommand);
		refreshButton.addActionListener(this);
		// The default JSplitPane constructor places placeholder buttons in both halves; removing
		// the bottom one leaves that area empty until the first refresh.
		splitPane.setBottomComponent(null);
	}

	public void setParentFrame(JFrame parentFrame)
	{
		this.parentFrame = parentFrame;
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals(refreshCommand))
		{
			refreshTree();
		}
	}

	public JPanel getViewSchemaMainPanel()
	{
		return viewPanel;
	}

	private void refreshTree()
	{
		if(DbInfo.getInstance().validateSettings())
		{
			DatabaseMetaData dbMetaData = fetchDatabaseMetaData();
			// The error has already been reported to the user
			if(dbMetaData == null)
			{
				return;
			}

			// The whole tree is rebuilt from fresh metadata on every refresh; nothing is reused
			// from the previous tree.
			DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(messages[0]);

			//TABLES
			Collection tables = dbMetaData.getTables();
			Iterator tableIterator = tables.iterator();
			while(tableIterator.hasNext())
			{
				TableMetaData table  = (TableMetaData) tableIterator.next();
				// Each table node gets exactly two children, in order: the columns subtree, then
				// the indexes subtree.
				DefaultMutableTreeNode tableNode = new DefaultMutableTreeNode(table.getName());

					DefaultMutableTreeNode columnsNode = buildColumnsNode(table);
					tableNode.add(columnsNode);
					DefaultMutableTreeNode indexesNode = buildIndexesNode(table);
					tableNode.add(indexesNode);
				rootNode.add(tableNode);
			}

			JTree tree = new JTree(rootNode);
			tree.setShowsRootHandles(true);
			JScrollPane treeView = new JScrollPane(tree);
			// Replacing the bottom component discards the previous tree, including which nodes
			// were expanded.
			splitPane.setBottomComponent(treeView);
			parentFrame.repaint();
		}
	}

	/**
	 * Builds one node per column, each with five leaves in fixed order: type, size, default,
	 * nullable and primary key.
	 */
	private DefaultMutableTreeNode buildColumnsNode(TableMetaData table)
	{
		// Tree node storing all of the columns.
		DefaultMutableTreeNode columnsNode = new DefaultMutableTreeNode(messages[10]);
		Collection columns = table.getColumns();
		Iterator columnIterator = columns.iterator();
		while(columnIterator.hasNext())
		{
			ColumnMetaData column = (ColumnMetaData) columnIterator.next();
			DefaultMutableTreeNode columnNode = new DefaultMutableTreeNode(column.getName());
				// Each leaf's text is a label followed by the value through string concatenation;
				// a null default value shows as the word null, and a size of 255 shows as
				// messages[8] followed by 255.
				DefaultMutableTreeNode type = new DefaultMutableTreeNode(messages[5]+column.getJdbcType().getName());
				DefaultMutableTreeNode size = new DefaultMutableTreeNode(messages[8]+column.getSize());
				DefaultMutableTreeNode defaultValue = new DefaultMutableTreeNode(messages[9]+column.getDefaultValue());
				DefaultMutableTreeNode nullable = new DefaultMutableTreeNode(messages[7]+column.isNullable());
				DefaultMutableTreeNode primaryKey = new DefaultMutableTreeNode(messages[6]+column.isPrimaryKey());
				columnNode.add(type);
				columnNode.add(size);
				columnNode.add(defaultValue);
				columnNode.add(nullable);
				columnNode.add(primaryKey);
				columnsNode.add(columnNode);
		}
		return columnsNode;
	}

	/**
	 * Builds one node per index, each with a child listing the index's column names in collection
	 * order, followed by a uniqueness leaf.
	 */
	private DefaultMutableTreeNode buildIndexesNode(TableMetaData table)
	{
		// Tree node storing all of the indexes
		DefaultMutableTreeNode indexesNode = new DefaultMutableTreeNode(messages[1]);
		Collection indexes = table.getIndices();
		Iterator indexIterator = indexes.iterator();
		while(indexIterator.hasNext())
		{
			IndexMetaData index = (IndexMetaData) indexIterator.next();
			DefaultMutableTreeNode indexNode = new DefaultMutableTreeNode(index.getName());
				DefaultMutableTreeNode columnsNode = new DefaultMutableTreeNode(messages[2]);
				Collection indexColumns = index.getColumns();
				Iterator indexColumnIterator = indexColumns.iterator();
				while(indexColumnIterator.hasNext())
				{
					ColumnMetaData indexColumn = (ColumnMetaData) indexColumnIterator.next();
					DefaultMutableTreeNode indexColumnNode = new DefaultMutableTreeNode(indexColumn.getName());
					columnsNode.add(indexColumnNode);
				}
				// The uniqueness leaf is added after the columns child, so every index node has
				// exactly two children.
				DefaultMutableTreeNode uniqueNode = new DefaultMutableTreeNode(messages[3]+index.isUnique());
				indexNode.add(columnsNode);
				indexNode.add(uniqueNode);
			indexesNode.add(indexNode);
		}
		return indexesNode;
	}

	/**
	 * Returns null after showing an error dialog when a SQLException occurs; other exception types
	 * are not caught here and propagate out of refreshTree. The connection is closed in every
	 * case.
	 */
	private DatabaseMetaData fetchDatabaseMetaData()
	{
		Connection conn = null;
		DatabaseMetaData dbMetaData = null;
		try
		{
			conn = DbInfo.getInstance().getConnection();

			// The platform is chosen from the live connection, and its task manager performs the
			// metadata read.
			DatabasePlatform platform = DatabasePlatform.getDatabasePlatform(conn);

			// Read the schema metadata through the platform's task manager
			dbMetaData = platform.getTaskManager().getDatabaseMetaData(conn);

		}
		catch (SQLException ex)
		{
			JOptionPane.showMessageDialog(null, messages[12]+ex.getMessage(), messages[11], JOptionPane.ERROR_MESSAGE);
		}
		finally
		{
			GIDBUtil.close(conn);
		}
		return dbMetaData;
	}

	private void buildLayout()
	{
		viewPanel = new JPanel();
		viewPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
		splitPane = new JSplitPane();
		splitPane.setContinuousLayout(true);
		// A divider 44 pixels from the top gives the refresh button a thin strip above the tree.
		splitPane.setDividerLocation(44);
		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		// The split pane's preferred size is 200 by 200 pixels.
		viewPanel.add(splitPane, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW|GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW|GridConstraints.SIZEPOLICY_CAN_SHRINK, null, new Dimension(200, 200), null));
		final JPanel panel1 = new JPanel();
		// Insets of 10 pixels above and below keep the button away from the strip's edges.
		panel1.setLayout(new GridLayoutManager(1, 1, new Insets(10, 0, 10, 0), -1, -1));
		splitPane.setLeftComponent(panel1);
		refreshButton = new JButton();
		refreshButton.setText(messages[4]);
		panel1.add(refreshButton, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK|GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
	}

	private static char[] xorChars(String s)
	{
		char[] c = s.toCharArray();
		if(c.length == 1)
		{
			c[0] ^= 0x65;
		}
		return c;
	}

	private static String decodeString(char[] c)
	{

		for(int i=0, len=c.length;i<len;i++)
		{
			switch(i%5)
			{
				case 0:	c[i] ^= 0x4c;break;
				case 1:	c[i] ^= 0x0c;break;
				case 2:	c[i] ^= 0x1b;break;
				case 3:	c[i] ^= 0x32;break;
				default: c[i] ^= 0x65;
			}
		}
		return new String(c).intern();
	}
	/**
	 * Texts by index: 0 root, 1 indexes, 2 index columns, 3 unique prefix, 4 refresh button label,
	 * 5 type, 6 primary key, 7 nullable, 8 size, 9 default, 10 columns, 11 error title, 12 error
	 * prefix. Although declared last, the array is read only by instance code, which runs after
	 * static initialization has completed.
	 */
	private static String[] messages = {
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars(""))
	};
}
