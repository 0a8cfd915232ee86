/*
 * Builds the settings panel and keeps the viewer's settings, a default directory and an ordered
 * list of parse patterns, in a properties file that each change rewrites at once. The properties,
 * the two text documents and the list model are static, so every panel instance shares one state.
 * Only the first construction, while the properties are still null, loads the file and fills the
 * field and the list. Each listener edits the shared model, writes it back through
 * saveParsePatterns or saveDefaultPath, and then updates the parser manager: by addParser for a
 * new pattern, or by init after a removal or reorder.
 */
package com.elronor.util.file.logviewer.settings;

import com.dalrolia.util.StreamUtil;
import com.dalrolia.util.StringUtil;
import com.elronor.util.file.logviewer.LogViewer;
import com.elronor.util.file.logviewer.parse.ParserManager;
import com.elronor.util.file.logviewer.sharedcomponents.ArrowButton;
import com.elronor.util.file.logviewer.sharedcomponents.BasicListModel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Document;

public class SettingsManager
{
	public static final String TITLE = "Settings";

	/**
	 * Relative to the working directory, so the file is looked for in a conf folder beside the
	 * directory the viewer was started from; on Unix this resolves to
	 * ../conf/logViewer.properties.
	 */
	private static final String PROPERTIES_FILE_PATH = ".." + File.separatorChar
		+ "conf" + File.separatorChar + "logViewer.properties";
	private static final String DEFAULT_DIR_KEY = "defaultDir";
	/**
	 * Patterns are stored as patternCount plus one key per pattern, numbered from 1: two patterns
	 * give patternCount=2, pattern1 and pattern2.
	 */
	private static final String PATTERN_COUNT_KEY = "patternCount";
	private static final String PATTERN_KEY = "pattern";

	private static File propertiesFile = new File(PROPERTIES_FILE_PATH);
	/**
	 * Null until the first constructor loads the file; the getters and savers below assume it is
	 * loaded and throw a NullPointerException before then.
	 */
	private static Properties properties = null;
	/**
	 * The documents come from throwaway text fields so they outlive any one panel; each new panel
	 * installs them, so its fields show and edit the same text as earlier panels.
	 */
	private static Document defaultDirDocument = new JTextField().getDocument();
	private static Document newPatternDocument = new JTextField().getDocument();
	/**
	 * Holds the patterns in their stored order, which is the order saveParsePatterns numbers and
	 * writes.
	 */
	private static BasicListModel patternsListModel = new BasicListModel();

	private JPanel rootPanel;
	private JTextField defaultDirField;
	private JButton browseDirButton;
	private JTextField newPatternField;
	private JButton patternHelpButton;
	private JButton addPatternButton;
	private JList patternsList;
	private ArrowButton movePatternUpButton;
	private ArrowButton movePatternDownButton;
	private JButton removePatternButton;

	public SettingsManager()
	{
		$$$setupUI$$$();
		defaultDirField.setDocument(defaultDirDocument);
		newPatternField.setDocument(newPatternDocument);
		patternsList.setModel(patternsListModel);
		patternsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Loading happens once per run. Later panels find properties already set and reuse the
		// filled documents and model, so the patterns are not added to the shared list a second
		// time.
		if (properties==null)
		{
			loadProperties();
			defaultDirField.setText(getDefaultPath());
			patternsListModel.addAll(getParsePatterns());
		}

		defaultDirField.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent e)
			{
				// Every focus loss writes the file, even when the text did not change.
				saveDefaultPath(defaultDirField.getText());
			}
		});

		browseDirButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// getDefaultDir returns null for an unset or non-directory path; JFileChooser then
				// starts in the user's default directory.
				JFileChooser chooser = new JFileChooser(getDefaultDir());
				chooser.setDialogTitle("Select default directory:");
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				// Only an approved choice is stored; cancelling leaves the field and the file as
				// they were.
				if (JFileChooser.APPROVE_OPTION ==
					chooser.showOpenDialog(LogViewer.getInstance()))
				{
					String defaultPath = chooser.getSelectedFile().getAbsolutePath();
					defaultDirField.setText(defaultPath);
					saveDefaultPath(defaultPath);
				}
			}
		});

		addPatternButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				String newPattern = newPatternField.getText();
				// Blank input is ignored without showing an error dialog.
				if (StringUtil.isNullEmptyOrBlank(newPattern))
					return;

				// The parser manager decides whether the pattern is valid; only a pattern it
				// accepts reaches the list and the file, after which the entry field is cleared.
				if (ParserManager.getInstance().addParser(newPattern))
				{
					patternsListModel.add(newPattern);
					newPatternField.setText("");
					saveParsePatterns(patternsListModel.getAll());
				}
				else
				{
					// A rejected pattern stays in the field so it can be corrected, and nothing is
					// saved.
					PatternError patternError = new PatternError(newPattern);
					patternError.pack();
					patternError.show();
				}
			}
		});

		removePatternButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				int selectedIndex = patternsList.getSelectedIndex();
				if (selectedIndex < 0) return;

				// Clearing first makes the selection listener fire with index -1, so it leaves the
				// pattern field unchanged.
				patternsList.clearSelection();
				patternsListModel.remove(selectedIndex);
				saveParsePatterns(patternsListModel.getAll());
				// Parsers are rebuilt with init only after the file is written, unlike Add, which
				// registers one pattern through addParser.
				ParserManager.getInstance().init();
			}
		});

		movePatternUpButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				int selectedIndex = patternsList.getSelectedIndex();
				// Index 0 has nothing above it and -1 means no selection, so both are ignored.
				if (selectedIndex > 0)
				{
					patternsListModel.moveUp(selectedIndex);
					// The selection follows the moved pattern, so repeated clicks keep moving the
					// same entry.
					patternsList.setSelectedIndex(selectedIndex - 1);
					saveParsePatterns(patternsListModel.getAll());
					ParserManager.getInstance().init();
				}
			}
		});

		movePatternDownButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				int selectedIndex = patternsList.getSelectedIndex();
				// With three patterns, index 1 moves to 2, while index 2 (the last) and -1 (no
				// selection) do nothing.
				if (selectedIndex < patternsListModel.getSize()-1 && selectedIndex >= 0)
				{
					patternsListModel.moveDown(selectedIndex);
					patternsList.setSelectedIndex(selectedIndex + 1);
					saveParsePatterns(patternsListModel.getAll());
					ParserManager.getInstance().init();
				}
			}
		});

		patternHelpButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ParsePatternHelp patternHelp = new ParsePatternHelp();
				patternHelp.pack();
				patternHelp.show();
			}
		});

		patternsList.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				int selectedIndex = patternsList.getSelectedIndex();
				// Copies the selected pattern into the entry field; a cleared selection, index -1,
				// leaves the field unchanged.
				if (selectedIndex >= 0)
					newPatternField.setText((String) patternsList.getModel()
						.getElementAt(selectedIndex));
			}
		});
	}

	public JPanel getRootPanel()
	{
		return rootPanel;
	}

	/**
	 * Returns null when no path is stored, when the path is blank, or when it does not name an
	 * existing directory, so callers get either a usable directory or null.
	 */
	public File getDefaultDir()
	{
		String path = getDefaultPath();
		if (StringUtil.isNullEmptyOrBlank(path))
			return null;
		File file = new File(path);
		return file.isDirectory() ? file : null;
	}

	public Collection getParsePatterns()
	{
		// A missing count reads as 0 and gives an empty list; a count that is not a number throws
		// NumberFormatException. Only keys pattern1 up to the count are read, so higher-numbered
		// keys are ignored, and a missing key within that range adds null.
		int patternCount = Integer.parseInt(properties.getProperty(PATTERN_COUNT_KEY,"0"));
		ArrayList patterns = new ArrayList(patternCount);

		for (int i=1;i<=patternCount;i++)
			patterns.add(properties.getProperty(PATTERN_KEY + i));

		return patterns;
	}

	private String getDefaultPath()
	{
		return properties.getProperty(DEFAULT_DIR_KEY);
	}

	private void saveDefaultPath(String path)
	{
		properties.setProperty(DEFAULT_DIR_KEY,path);
		saveProperties();
	}

	private void saveParsePatterns(Collection newPatterns)
	{
		// The count is written first and keys are renumbered from 1 in iteration order, so the
		// list order is what the file keeps; keys above the new count stay in the properties but
		// are not read back.
		properties.setProperty(PATTERN_COUNT_KEY, "" + newPatterns.size());
		int i = 1;
		for(Iterator iterator = newPatterns.iterator(); iterator.hasNext();)
		{
			String parsePattern = (String) iterator.next();

			properties.setProperty(PATTERN_KEY + i++, parsePattern);
		}
		saveProperties();
	}

	private void loadProperties()
	{
		// A fresh object is set first, so a missing file or a failed read still leaves properties
		// non-null; after a failed read it holds whatever was read before the error.
		properties = new Properties();

		if (propertiesFile.exists())
		{
			FileInputStream fis = null;
			try
			{
				fis = new FileInputStream(propertiesFile);
				properties.load(fis);
			}
			catch (IOException e)
			{
				// Errors go to the main window's status label instead of being thrown, so the
				// panel still opens.
				LogViewer.getInstance().getStatusLabel()
					.setText("Error loading settings: " + e.getMessage());
			}
			finally
			{
				// Runs on success and on failure alike; fis is still null when opening the stream
				// failed.
				StreamUtil.ensureClosed(fis);
			}
		}
	}

	private void saveProperties()
	{
		FileOutputStream fos = null;
		try
		{
			// Rewrites the whole file from the in-memory properties on every change; on failure
			// the status label shows the error and the in-memory settings keep the change.
			fos = new FileOutputStream(propertiesFile);
			properties.store(fos, null);
		}
		catch (IOException e)
		{
			LogViewer.getInstance().getStatusLabel()
				.setText("Error saving settings: " + e.getMessage());
		}
		finally
		{
			StreamUtil.ensureClosed(fos);
		}
	}

	private void $$$setupUI$$$()
	{
		rootPanel = new JPanel();
		// Five rows by four columns. Row 0 holds the directory label, the field spanning columns
		// 1-2 and Browse. Row 1 holds the pattern label, the entry field, the ? help button and
		// Add. Rows 2-4 hold the list spanning columns 1-2, beside the up, down and Remove buttons
		// in column 3.
		rootPanel.setLayout(new GridLayoutManager(5, 4, new Insets(0, 0, 0, 0), -1, -1));
		JLabel defaultDirLabel = new JLabel();
		defaultDirLabel.setText("Default directory:");
		rootPanel.add(defaultDirLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		defaultDirField = new JTextField();
		rootPanel.add(defaultDirField, new GridConstraints(0, 1, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		JLabel patternsLabel = new JLabel();
		patternsLabel.setText("Parse patterns:");
		rootPanel.add(patternsLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		newPatternField = new JTextField();
		newPatternField.setToolTipText("yy or yyyy: year\\r\\nMM: month\\r\\ndd: day ");
		rootPanel.add(newPatternField, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		addPatternButton = new JButton();
		addPatternButton.setText("Add");
		rootPanel.add(addPatternButton, new GridConstraints(1, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		JScrollPane patternsScrollPane = new JScrollPane();
		rootPanel.add(patternsScrollPane, new GridConstraints(2, 1, 3, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
		patternsList = new JList();
		patternsScrollPane.setViewportView(patternsList);
		patternHelpButton = new JButton();
		patternHelpButton.setBorderPainted(true);
		patternHelpButton.setContentAreaFilled(true);
		patternHelpButton.setIconTextGap(4);
		patternHelpButton.setMargin(new Insets(2, 2, 2, 2));
		patternHelpButton.setText("?");
		rootPanel.add(patternHelpButton, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		removePatternButton = new JButton();
		removePatternButton.setText("Remove");
		rootPanel.add(removePatternButton, new GridConstraints(4, 3, 1, 1, GridConstraints.ANCHOR_SOUTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		movePatternUpButton = new ArrowButton();
		rootPanel.add(movePatternUpButton, new GridConstraints(2, 3, 1, 1, GridConstraints.ANCHOR_SOUTHWEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
		movePatternDownButton = new ArrowButton();
		// Only the down button sets a direction; the up button keeps whatever direction
		// ArrowButton starts with.
		movePatternDownButton.setDirection(SwingConstants.SOUTH);
		rootPanel.add(movePatternDownButton, new GridConstraints(3, 3, 1, 1, GridConstraints.ANCHOR_NORTHWEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
		browseDirButton = new JButton();
		browseDirButton.setText("Browse");
		rootPanel.add(browseDirButton, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
	}
}
