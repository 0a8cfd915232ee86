/*
 * Builds one shared Swing panel of labelled fields for a working directory and database connection
 * settings. Other code reads the chosen database type and working directory from it, asks it to
 * check that the required settings are filled in, and gets a JDBC connection opened through
 * DataMover from the current field values.
 */
package com.elronor.persistence.util.exporter.ui.dbinfo;

import com.dalrolia.util.StringUtil;
import com.elronor.persistence.util.exporter.DataMover;
import com.elronor.persistence.util.exporter.DataMoverException;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * GUI class holding the database and working directory settings the other data mover tabs use.
 */
public class DbInfo
{
	/**
	 * Created on the first getInstance call; afterwards every caller shares the same panel and
	 * field values.
	 */
	private static DbInfo instance;

	private JPanel mainPanel;
	private JTextField workingDir = new JTextField();
	/**
	 * No item is set explicitly, so the first constant, the Derby type, stays selected until the
	 * user picks another one.
	 */
	private JComboBox databaseType = new JComboBox(new String[] { DataMover.DERBY_DB, DataMover.MYSQL_DB,
		DataMover.ORACLE_DB, DataMover.MSSQLSERVER_DB, DataMover.DB2_DB, DataMover.SYBASE_DB });
	private JTextField host = new JTextField();
	private JTextField port = new JTextField();
	private JTextField databaseName = new JTextField();
	private JTextField userName = new JTextField();
	private JPasswordField password = new JPasswordField();

	public static synchronized DbInfo getInstance()
	{
		if (instance == null)
		{
			instance = new DbInfo();
		}
		return instance;
	}

	private DbInfo()
	{
		// Zero rows with two columns lets the grid add one row for each label and field pair, with
		// 5 pixel gaps.
		JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
		addField(fields, DataMover.WORKINGDIR, workingDir);
		addField(fields, DataMover.DB_TYPE, databaseType);
		addField(fields, DataMover.DB_HOST, host);
		addField(fields, DataMover.DB_PORT, port);
		addField(fields, DataMover.DB_DBNAME, databaseName);
		addField(fields, DataMover.DB_USERNAME, userName);
		addField(fields, DataMover.DB_PASSWORD, password);
		mainPanel = new JPanel(new BorderLayout());
		// Placing the fields at NORTH keeps them at their preferred height at the top instead of
		// stretching them over the panel.
		mainPanel.add(fields, BorderLayout.NORTH);
	}

	private static void addField(JPanel panel, String label, java.awt.Component field)
	{
		panel.add(new JLabel(label));
		panel.add(field);
	}

	public JPanel getDbInfoMainPanel()
	{
		return mainPanel;
	}

	public String getDatabaseType()
	{
		return (String) databaseType.getSelectedItem();
	}

	public String getWorkingDir()
	{
		return workingDir.getText();
	}

	/**
	 * Checks that a working directory and every database setting are given; tells the user otherwise.
	 */
	public boolean validateSettings()
	{
		String missing = null;
		// Checks run in field order and the first failure wins, so at most one setting is
		// reported. A working directory path that is not an existing directory counts as missing.
		if (StringUtil.isNullEmptyOrBlank(getWorkingDir()) || !new File(getWorkingDir()).isDirectory())
			missing = DataMover.WORKINGDIR;
		else if (StringUtil.isNullEmptyOrBlank(host.getText()))
			missing = DataMover.DB_HOST;
		else if (StringUtil.isNullEmptyOrBlank(port.getText()))
			missing = DataMover.DB_PORT;
		else if (StringUtil.isNullEmptyOrBlank(databaseName.getText()))
			missing = DataMover.DB_DBNAME;
		else if (StringUtil.isNullEmptyOrBlank(userName.getText()))
			missing = DataMover.DB_USERNAME;
		if (missing != null)
		{
			// The label of the missing setting serves as both the message and the dialog title.
			JOptionPane.showMessageDialog(mainPanel, missing, missing, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Opens a connection to the database the settings name, the way the data mover does.
	 */
	public Connection getConnection() throws SQLException
	{
		try
		{
			// A DataMover built with a null argument opens the connection, and the password's char
			// array is turned into a String for it.
			return new DataMover(null).openConnection(getDatabaseType(), databaseName.getText(), host.getText(),
				port.getText(), userName.getText(), new String(password.getPassword()));
		}
		catch (DataMoverException e)
		{
			// DataMover failures reach the caller as SQLException, keeping both the message and
			// the cause.
			throw new SQLException(e.getMessage(), e);
		}
	}
}
