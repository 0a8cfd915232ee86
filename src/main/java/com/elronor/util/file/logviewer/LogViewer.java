/*
 * Swing frame that holds one MainPage per tab, plus a status label and a memory label that a
 * MemoryStatus thread keeps updated. Tab 0 is always the "+" tab and page tabs start at 1, so
 * entry i-1 of the tabs list belongs to tab i and every lookup subtracts one. Selecting "+" copies
 * the previously selected page into a new tab, and closing the last page exits the program.
 */
package com.elronor.util.file.logviewer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Main class for the log viewer.
 *
 */
public class LogViewer extends JFrame {
  /**
   * Main entry point for the log viewer.
   */
  public static void main(String[] args) {
    // The field is set only after the constructor returns, so getInstance yields null to any code
    // run during construction.
    instance = new LogViewer();
  }

  /**
   * Returns the static instance of the log viewer gui.
   */
  public static LogViewer getInstance() {
    return instance;
  }

  //--------------------------------------------------------------------------------------------------------------------
  // Private
  //--------------------------------------------------------------------------------------------------------------------

  /**
   * Singleton instance of this class
   */
  private static LogViewer instance;

  /**
   * Tab panel to hold each main page.
   */
  private JTabbedPane tabbedPane;

  /**
   * Status label
   */
  private JLabel status;

  /**
   * Memory status label
   */
  private JLabel memStatus;

  /**
   * List of tabs.
   */
  private ArrayList tabs;

  /**
   * Previously selected tab
   */
  private int lastSelectedTab;

  //--------------------------------------------------------------------------------------------------------------------
  // Object methods
  //--------------------------------------------------------------------------------------------------------------------

  private LogViewer() {
    super("Example Log Viewer");
    tabbedPane = new JTabbedPane();
    status = new JLabel();
    memStatus = new JLabel();
    tabs = new ArrayList();
    setSize(1024, 768);
    initComponents();
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    setVisible(true);
    new MemoryStatus(memStatus).start();
  }

  private void initComponents() {

    GridBagLayout gridbag = new GridBagLayout();
    getContentPane().setLayout(gridbag);
    GridBagConstraints constraints = new GridBagConstraints();
    initTabbedPane();
    constraints.fill = GridBagConstraints.BOTH;
    // RELATIVE height makes the tabbed pane the next-to-last row and REMAINDER width spans it
    // across the frame; only this row has vertical weight, so it takes all extra height.
    constraints.gridheight = GridBagConstraints.RELATIVE;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.weightx = 2.0;
    constraints.weighty = 2.0;
    constraints.anchor = GridBagConstraints.CENTER;
    gridbag.setConstraints(tabbedPane, constraints);
    getContentPane().add(tabbedPane);


    // The same constraints object is reused, so every field set here for the status label carries
    // over to the memory label, which changes only its width and anchor.
    constraints.fill = GridBagConstraints.NONE;
    constraints.gridheight = GridBagConstraints.REMAINDER;
    constraints.gridwidth = GridBagConstraints.RELATIVE;
    constraints.weightx = 1;
    constraints.weighty = 0;
    constraints.anchor = GridBagConstraints.WEST;
    gridbag.setConstraints(status, constraints);
    getContentPane().add(status);

    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.anchor = GridBagConstraints.EAST;
    gridbag.setConstraints(memStatus, constraints);
    getContentPane().add(memStatus);
  }


  private void initTabbedPane() {
    // The "+" tab is added first, with no component, so it stays at index 0. The first page is
    // added before the listener exists, so that add copies nothing.
    tabbedPane.addTab("+", null);
    addTab(null);

    // Listen for adds
    tabbedPane.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        // Example: with tabs "+", "1", "2" and lastSelectedTab 2, choosing "+" copies list entry 1
        // into a new tab "3" and selects it. addTab's own selection fires this listener again, but
        // index 3 is not 0, so it only records 3.
        if (tabbedPane.getSelectedIndex() == 0) {
          MainPage previous = (MainPage) tabs.get(lastSelectedTab - 1);
          addTab(previous);
        }
        lastSelectedTab = tabbedPane.getSelectedIndex();
      }
    });
  }


  private void addTab(MainPage mainPage) {
    String title = "" + tabbedPane.getTabCount();
    MainPage copy;
    if (mainPage == null) {
      copy = new MainPage();
    } else {
      copy = mainPage.copy();
    }
    tabbedPane.addTab(title, copy.getRootPanel());
    tabs.add(copy);
    tabbedPane.setSelectedIndex(tabbedPane.getTabCount() - 1);
    lastSelectedTab = tabbedPane.getSelectedIndex();
  }

  public void removeCurrentTab() {
    // Two tabs means "+" plus this page, so closing the only page ends the program.
    if (tabbedPane.getTabCount() == 2) {
      System.exit(0);
    }
    int index = tabbedPane.getSelectedIndex();
    tabs.remove(index - 1);
    tabbedPane.remove(index);

    // Later tabs slide down one place, so their titles are renumbered to match their new index.
    // Closing "2" of "+", "1", "2", "3" retitles the former "3" as "2".
    for (int i = index; i < tabbedPane.getTabCount(); i++) {
      tabbedPane.setTitleAt(i, "" + i);
    }
  }


  /**
   * Returns the status label
   */
  public JLabel getStatusLabel() {
    return status;
  }

  /**
   * Returns the main page for the current tab
   */
  public MainPage getCurrentPage() {
    int index = tabbedPane.getSelectedIndex();
    return (MainPage) tabs.get(index - 1);
  }


  public Collection getOtherPages() {
    int index = tabbedPane.getSelectedIndex();

    ArrayList others = new ArrayList(tabs);
    others.remove(index - 1);
    return others;
  }
}
