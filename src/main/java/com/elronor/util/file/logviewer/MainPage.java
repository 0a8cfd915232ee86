/*
 * Builds the panel shown in one viewer tab: a vertical split with manager tabs for files, times,
 * threads, levels, categories, filters and settings on top, the preview manager below, and Save
 * and Close buttons underneath. Each page owns its own set of eight managers. copy creates a fresh
 * page and hands it the data of seven of them, so a new viewer tab starts from the old one's
 * state. Save writes the preview to a chosen file, Close asks LogViewer to remove the selected
 * tab, and a "*" prefix on a manager tab title marks that tab as in use.
 */
package com.elronor.util.file.logviewer;

import com.elronor.util.file.logviewer.category.CategoryManager;
import com.elronor.util.file.logviewer.file.FileManager;
import com.elronor.util.file.logviewer.filter.FilterManager;
import com.elronor.util.file.logviewer.level.LevelManager;
import com.elronor.util.file.logviewer.preview.PreviewManager;
import com.elronor.util.file.logviewer.settings.SettingsManager;
import com.elronor.util.file.logviewer.thread.ThreadManager;
import com.elronor.util.file.logviewer.time.TimeManager;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 * Main page for each tab in the program.
 *
 */
public class MainPage {

  private JPanel rootPanel;
  private JTabbedPane managerTabPane;
  private FileManager fileManager;
  private JPanel previewManagerPanel;
  private LevelManager levelManager;
  private CategoryManager categoryManager;
  private ThreadManager threadManager;
  private FilterManager filterManager;
  private TimeManager timeManager;
  private SettingsManager settingsManager;
  private PreviewManager previewManager;
  private JButton saveButton;
  private JButton closeButton;

  /**
   * Replaces the target panel's layout with a one-cell GridBag in which the preview fills both
   * directions with weights of 1. The preview therefore grows and shrinks with the lower half of
   * the split pane.
   */
  private void addPreviewPanel(JPanel preview, JPanel rootPanel) {
    GridBagLayout gridbag = new GridBagLayout();
    rootPanel.setLayout(gridbag);
    GridBagConstraints constraints = new GridBagConstraints();

    constraints.fill = GridBagConstraints.BOTH;
    constraints.gridheight = GridBagConstraints.REMAINDER;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    gridbag.setConstraints(preview, constraints);
    rootPanel.add(preview);

  }

  public MainPage() {
    // Instantiate the forms

    fileManager = new FileManager();
    levelManager = new LevelManager();
    categoryManager = new CategoryManager();
    threadManager = new ThreadManager();
    filterManager = new FilterManager();
    timeManager = new TimeManager();
    settingsManager = new SettingsManager();
    previewManager = new PreviewManager();

    // Initialize the forms
    $$$setupUI$$$();

    // These calls need $$$setupUI$$$ to have run, since managerTabPane, previewManagerPanel and
    // both buttons are null until it assigns them. The titles given here are the names the in-use
    // methods look up.
    managerTabPane.add("Files", fileManager.getRootPanel());
    managerTabPane.add("Times", timeManager.getRootPanel());
    managerTabPane.add("Threads", threadManager.getRootPanel());
    managerTabPane.add("Levels", levelManager.getRootPanel());
    managerTabPane.add("Categories", categoryManager.getRootPanel());
    managerTabPane.add("Filters", filterManager.getRootPanel());
    managerTabPane.add("Settings", settingsManager.getRootPanel());

    addPreviewPanel(previewManager.getRootPanel(), previewManagerPanel);

    saveButton.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent event) {
            onSave();
          }
        });

    closeButton.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent event) {
            // Closes the selected tab, which is the page holding this button because only the
            // selected tab's panel is shown.
            LogViewer.getInstance().removeCurrentTab();
          }
        });


  }

  private void onSave() {
    JFileChooser chooser = new JFileChooser();
    chooser.setDialogTitle("Select the output file:");
    // The file is written only when the user approves the dialog; cancelling or closing the dialog
    // does nothing.
    if (chooser.showSaveDialog(rootPanel) == JFileChooser.APPROVE_OPTION) {
      File destination = chooser.getSelectedFile();
      previewManager.writeToFile(destination);
    }
  }

  public JPanel getRootPanel() {
    return rootPanel;
  }

  public FileManager getFileManager() {
    return fileManager;
  }

  public LevelManager getLevelManager() {
    return levelManager;
  }

  public CategoryManager getCategoryManager() {
    return categoryManager;
  }

  public ThreadManager getThreadManager() {
    return threadManager;
  }

  public FilterManager getFilterManager() {
    return filterManager;
  }

  public TimeManager getTimeManager() {
    return timeManager;
  }

  public SettingsManager getSettingsManager() {
    return settingsManager;
  }

  public PreviewManager getPreviewManager() {
    return previewManager;
  }

  /**
   * Prefixes the title with "*", so "Levels" becomes "*Levels". A second call finds no plain-named
   * tab and changes nothing, so the prefix never doubles, and unknown names are ignored.
   */
  public void setManagerTabInUse(String tabName) {
    int position = managerTabPane.indexOfTab(tabName);
    if (position >= 0) {
      managerTabPane.setTitleAt(position, "*" + tabName);
    }
  }

  public void setManagerTabNotInUse(String tabName) {

    // Looks up the starred title, so calling this for a tab that is not marked finds nothing and
    // leaves it as it is.
    int position = managerTabPane.indexOfTab("*" + tabName);
    if (position >= 0) {
      managerTabPane.setTitleAt(position, tabName);
    }
  }


  public MainPage copy() {
    // The new page builds its own managers and panels; only manager data is handed over below.
    MainPage copy = new MainPage();
    // copy the shared data to the new instance
    copy.fileManager.setData(fileManager.getData());
    copy.levelManager.setData(levelManager.getData());
    copy.categoryManager.setData(categoryManager.getData());
    copy.threadManager.setData(threadManager.getData());
    copy.filterManager.setData(filterManager.getData());
    copy.timeManager.setData(timeManager.getData());
    // The settings manager is not among those whose data is passed on. The selected manager tab is
    // mirrored so the copy opens on the same tab.
    copy.previewManager.setData(previewManager.getData());
    copy.managerTabPane.setSelectedIndex(managerTabPane.getSelectedIndex());
    return copy;
  }

  private void $$$setupUI$$$() {
    rootPanel = new JPanel();
    // Two rows in one column with a 10 pixel margin: row 0 takes the split pane and row 1 the
    // buttons.
    rootPanel.setLayout(new GridLayoutManager(2, 1, new Insets(10, 10, 10, 10), -1, -1));
    rootPanel.setEnabled(true);
    final JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1));
    // The button row has a fixed vertical size policy, so extra height goes to the split pane.
    rootPanel.add(buttonPanel,
                  new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER,
                                      GridConstraints.FILL_BOTH,
                                      GridConstraints.SIZEPOLICY_CAN_SHRINK
                                      | GridConstraints.SIZEPOLICY_CAN_GROW,
                                      GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer spacer = new Spacer();
    // The spacer in column 0 wants to grow, which pushes Save and Close to the right end of the
    // row.
    buttonPanel.add(spacer,
               new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER,
                                   GridConstraints.FILL_HORIZONTAL,
                                   GridConstraints.SIZEPOLICY_WANT_GROW,
                                   GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    saveButton = new JButton();
    saveButton.setText("Save");
    buttonPanel.add(saveButton,
               new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER,
                                   GridConstraints.FILL_HORIZONTAL,
                                   GridConstraints.SIZEPOLICY_CAN_SHRINK
                                   | GridConstraints.SIZEPOLICY_CAN_GROW,
                                   GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    closeButton = new JButton();
    closeButton.setText("Close");
    buttonPanel.add(closeButton,
               new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER,
                                   GridConstraints.FILL_HORIZONTAL,
                                   GridConstraints.SIZEPOLICY_CAN_SHRINK
                                   | GridConstraints.SIZEPOLICY_CAN_GROW,
                                   GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JSplitPane splitPane = new JSplitPane();
    splitPane.setDividerLocation(200);
    splitPane.setOneTouchExpandable(true);
    // In a vertical split the left component is the top part, so the manager tabs sit above the
    // preview, with the divider starting 200 pixels down.
    splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
    rootPanel.add(splitPane,
                  new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER,
                                      GridConstraints.FILL_BOTH,
                                      GridConstraints.SIZEPOLICY_CAN_SHRINK
                                      | GridConstraints.SIZEPOLICY_CAN_GROW,
                                      GridConstraints.SIZEPOLICY_CAN_SHRINK
                                      | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    previewManagerPanel = new JPanel();
    splitPane.setRightComponent(previewManagerPanel);
    previewManagerPanel.setBorder(
        BorderFactory.createTitledBorder(""));
    managerTabPane = new JTabbedPane();
    // Scroll layout keeps the seven manager tabs on one row instead of wrapping them.
    managerTabPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
    splitPane.setLeftComponent(managerTabPane);
  }
}
