package com.elronor.persistence.util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Swing user interface for the catalog export utility.
 */
public class CatalogExporterUi extends JFrame
{
	/**
	 * Swing panel for the main content of this window.
	 */
	private MainPanel mainPanel;

	/**
	 * Preferred width of the main window
	 */
	private static final int WINDOW_WIDTH = 500;

	/**
	 * Preferred height of the main window
	 */
	private static final int WINDOW_HEIGHT = 450;

	static final long serialVersionUID = -879002057700483847l;


	private static String[] encodedStrings = new String[] {
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars(""))
	};

	/**
	 * Creates a new catalog exporter user interface.
	 */
	public CatalogExporterUi()
	{
		super(encodedStrings[10]);

		try
		{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception ulfe)
		{
			ulfe.printStackTrace();
		}

		// Center the window on the user's screen
		Dimension dimScreen = Toolkit.getDefaultToolkit().getScreenSize();
		int x = (int)(dimScreen.getWidth() - WINDOW_WIDTH) / 2;
		int y = (int)(dimScreen.getHeight() - WINDOW_HEIGHT) / 2;
		this.setBounds(x, y, WINDOW_WIDTH, WINDOW_HEIGHT);

		// Create and initialize a main panel to handle content
		mainPanel = new MainPanel();
		try
		{
			mainPanel.setCatalogs(loadCatalogNames());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			setVisible(true);
			showError(ex.toString());
			System.exit(-1);
		}
		getContentPane().add(mainPanel, encodedStrings[11]);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				exitApplication();
			}
		});
	}

	/**
	 * Exports the catalog selected by the user.
	 */
	private void exportCatalog()
	{
		OutputStream out = null;
		boolean performedClose = false;

		try
		{
			String catalog = mainPanel.getSelectedCatalog();
			CatalogExporter exporter = new CatalogExporter();
			out = openOutputStream();
			if (null == out)
				return;

			performedClose = (out != System.out);
			exporter.execute(catalog, out);
			ExportDetails details = exporter.getExportDetails();

			// Start building the message for a dialog box
			ArrayList errors = details.getErrors();
			String strMessage = null;
			if (errors.isEmpty())
				strMessage = encodedStrings[7] + catalog + encodedStrings[8];
			else
			{
				strMessage = encodedStrings[6];
				Iterator iterErrors = errors.iterator();
				while (iterErrors.hasNext())
					strMessage += '\n' + ((String)iterErrors.next());
			}
			ArrayList warnings = details.getWarnings();
			if (warnings.isEmpty())
				strMessage += encodedStrings[9];
			else
			{
				strMessage += encodedStrings[5];
				Iterator iterWarnings = warnings.iterator();
				while (iterWarnings.hasNext())
					strMessage += '\n' + ((String)iterWarnings.next());
			}

			// Display the dialog box
			if (!errors.isEmpty())
				showError(strMessage);
			else if (!warnings.isEmpty())
				showWarning(strMessage);
			else
				showInformation(strMessage);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			showError(ex.toString());
		}
		finally
		{
			try
			{
				if ((null != out) && performedClose)
					out.close();
			}
			catch (Exception ex) { ex.printStackTrace(); }
		}
	}

	/**
	 * Exports the catalog as an installation schema.
	 * @param strType Type of schema to create
	 */
	private void exportSchema(String strType)
	{
		OutputStream out = null;
		boolean performedClose = false;

		try
		{
			String catalog = mainPanel.getSelectedCatalog();
			CatalogExporter exporter = new CatalogExporter();
			out = openOutputStream();
			performedClose = (out != System.out);
			exporter.exportAsSchema(catalog, strType, out);
			showInformation(encodedStrings[12] + catalog + encodedStrings[8]);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			showError(ex.toString());
		}
		finally
		{
			try
			{
				if ((null != out) && performedClose)
					out.close();
			}
			catch (Exception ex) { ex.printStackTrace(); }
		}
	}

	/**
	 * Opens the output destination chosen by the user.
	 * @return Stream for output
	 */
	private OutputStream openOutputStream() throws FileNotFoundException
	{
		File file = mainPanel.getOutputFile();
		if (file.toString().equalsIgnoreCase(encodedStrings[1]))
			return System.out;

		if (file.exists() && !confirmOverwrite(encodedStrings[3] + file + encodedStrings[0]))
			return null;
		if (file.exists() && !file.canWrite())
		{
			showError(encodedStrings[3] + file + encodedStrings[2]);
			return null;
		}

		return new FileOutputStream(file);
	}

	/**
	 * Exits this application cleanly.
	 */
	private void exitApplication()
	{
		System.exit(0);
	}

	/**
	 * Shows a modal error box using the specified text and
	 * a title identifying this window.
	 * @param strMessage Text to be shown in the box
	 */
	private void showError(String strMessage)
	{
		JOptionPane pane = new JOptionPane(strMessage, JOptionPane.ERROR_MESSAGE);
		JDialog dialog = pane.createDialog(this, getTitle());
		dialog.show();
	}

	/**
	 * Shows a modal informational box using the specified text and
	 * a title identifying this window.
	 * @param strMessage Text to be shown in the box
	 */
	private void showInformation(String strMessage)
	{
		JOptionPane pane = new JOptionPane(strMessage, JOptionPane.INFORMATION_MESSAGE);
		JDialog dialog = pane.createDialog(this, getTitle());
		dialog.show();
	}

	/**
	 * Shows a modal warning box using the specified text and
	 * a title identifying this window.
	 * @param strMessage Text to be shown in the box
	 */
	private void showWarning(String strMessage)
	{
		JOptionPane pane = new JOptionPane(strMessage, JOptionPane.WARNING_MESSAGE);
		JDialog dialog = pane.createDialog(this, getTitle());
		dialog.show();
	}

	/**
	 * Confirms if the user wants to overwrite the output file.
	 * @param strMessage Message prompt to display
	 * @return Flag indicating whether or not the user confirmed the overwrite action
	 */
	private boolean confirmOverwrite(String strMessage)
	{
		JOptionPane pane = new JOptionPane(strMessage, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
		JDialog dialog = pane.createDialog(this, this.getTitle());
		dialog.setVisible(true);

		Object objResult = pane.getValue();
		if (objResult == null)
			return false;

		return ((Integer)objResult).intValue() == JOptionPane.YES_OPTION;
	}

	/**
	 * Loads the names of all catalogs from the database.
	 */
	private String[] loadCatalogNames() throws Exception
	{
		Connection connection = CatalogExporter.openConnection(null);
		String[] astrCatalogs = fetchCatalogNames(connection);
		connection.close();

		return astrCatalogs;
	}

	/**
	 * Retrieves the names of all catalogs from the database.
	 */
	private String[] fetchCatalogNames(Connection connection) throws SQLException
	{
		DatabaseMetaData dbmd = connection.getMetaData();
		ResultSet rsCatalogs = dbmd.getCatalogs();

		Collection collection = new LinkedList();
		while (rsCatalogs.next())
			collection.add(rsCatalogs.getString(encodedStrings[4]));

		rsCatalogs.close();
		return (String[])collection.toArray(new String[0]);
	}

	/**
	 * Starts a new copy of the catalog export interface.
	 */
	public static void main(String[] args)
	{
		CatalogExporterUi dialog = new CatalogExporterUi();
		dialog.setVisible(true);
	}

	/**
	 * The main panel of this window.
	 */
	private class MainPanel extends JPanel
	{
		/**
		 * Default entry to select for the export type
		 */
		private final static String defaultExportItem = decodeToString(decodeToChars(""));
		
		/**
		 * Text box identifying the output file or destination.
		 */
		private JTextPane txtFileName = null;

		/**
		 * Push button to open a file chooser dialog
		 */
		private JButton btnBrowse = null;

		/**
		 * Button to execute the export in this dialog.
		 */
		private JButton btnOk = null;

		/**
		 * Button to cancel the export operation in this dialog
		 */
		private JButton btnCancel = null;

		/**
		 * List of the registered catalogs.
		 */
		private JList catalogs = new JList();

		/**
		 * Combo box with the set of export type options.
		 */
		private JComboBox cmbExportType = new JComboBox();

		/**
		 * Chooser for file-system browsing
		 */
		private JFileChooser fileChooser = null;

		static final long serialVersionUID = -8766386755232560417l;


		private static String[] encodedStrings = new String[] {
			decodeToString(decodeToChars("")),
			decodeToString(decodeToChars("")),
			decodeToString(decodeToChars("")),
			decodeToString(decodeToChars("")),
			decodeToString(decodeToChars("")),
			decodeToString(decodeToChars("")),
			decodeToString(decodeToChars("")),
			decodeToString(decodeToChars("")),
			decodeToString(decodeToChars("")),
			decodeToString(decodeToChars("")),
			decodeToString(decodeToChars("")),
			decodeToString(decodeToChars("")),
			decodeToString(decodeToChars("")),
			decodeToString(decodeToChars("")),
			decodeToString(decodeToChars("")),
			decodeToString(decodeToChars(""))
		};

		public MainPanel()
		{
			super(new BorderLayout(5, 5));

			// Initialize the list of catalogs to select from
			add(new JLabel(encodedStrings[1]), encodedStrings[0]);
			add(new JScrollPane(catalogs), encodedStrings[3]);
			DefaultListModel listModel = new DefaultListModel();
			catalogs.setModel(listModel);
			catalogs.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			catalogs.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e)
				{
					updateOkButtonState();
				}
			});

			JPanel pnlRight = new JPanel(new BorderLayout(5, 5));

			// Add the export type combo box
			JPanel pnlType = new JPanel(new BorderLayout(5, 5));
			pnlType.add(new JLabel(encodedStrings[14]), encodedStrings[8]);
			pnlType.add(cmbExportType, encodedStrings[3]);
			cmbExportType.setBorder(BorderFactory.createEtchedBorder());
			cmbExportType.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					updateOkButtonState();
				}
			});
			cmbExportType.addItem(defaultExportItem);
			cmbExportType.addItem(encodedStrings[10]);
			cmbExportType.addItem(encodedStrings[4]);
			cmbExportType.addItem(encodedStrings[2]);
			cmbExportType.addItem(encodedStrings[6]);
			pnlRight.add(pnlType, encodedStrings[0]);

			// Add the text box for the export file
			JPanel pnlFlatFile = new JPanel(new BorderLayout(5, 5));
			pnlFlatFile.add(new JLabel(encodedStrings[7]), encodedStrings[8]);
			txtFileName = new JTextPane();
			pnlFlatFile.add(txtFileName, encodedStrings[3]);
			txtFileName.setBorder(BorderFactory.createEtchedBorder());
			txtFileName.addCaretListener(new CaretListener() {
				public void caretUpdate(CaretEvent e)
				{
					updateOkButtonState();
				}
			});
			btnBrowse = new JButton(encodedStrings[5]);
			pnlFlatFile.add(btnBrowse, encodedStrings[9]);
			pnlRight.add(pnlFlatFile, encodedStrings[3]);

			// Add the OK and Cancel buttons to the right panel
			JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
			btnOk = new JButton(encodedStrings[11]);
			pnlButtons.add(btnOk);
			btnOk.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					if (cmbExportType.getSelectedIndex() == 0)
						exportCatalog();
					else
						exportSchema(cmbExportType.getSelectedItem().toString());
				}
			});
			btnCancel = new JButton(encodedStrings[12]);
			pnlButtons.add(btnCancel);
			btnCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					exitApplication();
				}
			});
			pnlRight.add(pnlButtons, encodedStrings[13]);

			// Attach the right-hand panel to the parent panel
			add(pnlRight, encodedStrings[13]);

			fileChooser = new JFileChooser(System.getProperties().getProperty(encodedStrings[15]));
			btnBrowse.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					int retCode = fileChooser.showSaveDialog(MainPanel.this);
					if (retCode == JFileChooser.APPROVE_OPTION)
						txtFileName.setText(fileChooser.getSelectedFile().toString());
				}
			});
		}

		/**
		 * Updates the enabled state of the OK button.
		 */
		private void updateOkButtonState()
		{
			if (catalogs.getSelectedValue() == null)
			{
				btnOk.setEnabled(false);
				return;
			}

			String strFileName = txtFileName.getText();
			if ((strFileName == null) || (strFileName.trim().length() == 0))
			{
				btnOk.setEnabled(false);
				return;
			}

			btnOk.setEnabled(true);
		}

		/**
		 * Sets the list of catalogs available to this dialog.
		 * @param catalogs Set of catalogs to list
		 */
		public void setCatalogs(String catalogs[])
		{
			btnOk.setEnabled(false);
			DefaultListModel listModel = (DefaultListModel)(this.catalogs.getModel());
			listModel.clear();
			for (int i = 0; i < catalogs.length; i++)
				listModel.addElement(catalogs[i]);
		}

		/**
		 * Gets the catalog selected by the user.
		 * @return Name of the selected catalog
		 */
		public String getSelectedCatalog()
		{
			return (String)catalogs.getSelectedValue();
		}

		/**
		 * Gets the output file selected by the user.
		 * @return Output file selected for the user
		 */
		public File getOutputFile()
		{
			return new File(txtFileName.getText());
		}

		private static char[] decodeToChars(String encoded)
		{
			char[] chars = encoded.toCharArray();
			if (chars.length == 1)
				chars[0] = (char)((int)chars[0] ^ 25);
			return chars;
		}

		private static String decodeToString(char[] chars)
		{
			int key = 25;
			for (int i = 0, max = chars.length; i < max; i++)
			{
				switch (i % 5)
				{ 
					case 0 :
						key = 125;
						break;
					case 1 :
						key = 45;
						break;
					case 2 :
						key = 89;
						break;
					case 3 :
						key = 12;
						break;
					default :
						key = 25;
						break;
				}

				chars[i] = (char)((int)chars[i] ^ key);
			}

			return new String(chars).intern();
		}
	}

	private static char[] decodeToChars(String encoded)
	{
		char[] chars = encoded.toCharArray();
		if (chars.length == 1)
			chars[0] = (char)((int)chars[0] ^ 48);
		return chars;
	}

	private static String decodeToString(char[] chars)
	{
		int key = 48;
		for (int i = 0, max = chars.length; i < max; i++)
		{
			switch (i % 5)
			{ 
				case 0 :
					key = 15;
					break;
				case 1 :
					key = 20;
					break;
				case 2 :
					key = 94;
					break;
				case 3 :
					key = 20;
					break;
				default :
					key = 48;
					break;
			}

			chars[i] = (char)((int)chars[i] ^ key);
		}

		return new String(chars).intern();
	}
}
