/*
 * Manages the thread-name filter shown on its own tab: present names in a Selected panel, a
 * read-only list of selected names not found in the current logs, and a Deselected list. Buttons,
 * search fields and the table popup move names between present and deselected lists through shared
 * SortedSetListModel instances, and callers read the selected or deselected sets to filter the
 * preview. State can be saved and restored through ThreadManagerData copies.
 */
package com.elronor.util.file.logviewer.thread;

import com.elronor.util.file.logviewer.ComponentManager;
import com.elronor.util.file.logviewer.sharedcomponents.Deselect;
import com.elronor.util.file.logviewer.sharedcomponents.KeepSelection;
import com.elronor.util.file.logviewer.sharedcomponents.SearchListener;
import com.elronor.util.file.logviewer.sharedcomponents.Select;
import com.elronor.util.file.logviewer.sharedcomponents.SortedSetListModel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class ThreadManager {

	/**
	 * Used as the manager title passed to the move actions and as the key for its tab's in-use
	 * state.
	 */
	public static final String TITLE = "Threads";
	private JPanel rootPanel;
	private JTextField selectedThreadSearch;
	/**
	 * Names that are selected and were found in the current data.
	 */
	private JList presentList;
	/**
	 * Selected names not in the latest present set; disabled, so it only shows them.
	 */
	private JList notPresentList;
	private JTextField deselectedThreadSearch;
	/**
	 * Names the user has moved out of the selection.
	 */
	private JList deselectedList;
	private JButton keepSelectedThreadsButton;
	private JButton deselectThreadsButton;
	private JButton selectThreadsButton;

	public ThreadManager() {
		// The designer code must run first, since it creates every field the following lines use.
		$$$setupUI$$$();

		selectedThreadSearch.addKeyListener(new SearchListener(selectedThreadSearch, presentList));

		// Each list gets a fresh SortedSetListModel; the move actions cast the list models to this
		// type, so replacing them with another model type would break them.
		presentList.setModel(new SortedSetListModel());
		notPresentList.setModel(new SortedSetListModel());

		deselectedThreadSearch.addKeyListener(new SearchListener(deselectedThreadSearch, deselectedList));
		deselectedList.setModel(new SortedSetListModel());

		// Keep sends the unselected present names to Deselected; Remove sends the selected ones;
		// Add sends selected deselected names back to present.
		keepSelectedThreadsButton.addActionListener(new KeepSelection(presentList, deselectedList, TITLE));
		deselectThreadsButton.addActionListener(new Deselect(presentList, deselectedList, TITLE));
		selectThreadsButton.addActionListener(new Select(deselectedList, presentList, TITLE));
}

	/**
	 * Add all given thread names to the present thread names
	 */
	public void add(Set stringSet) {
		((SortedSetListModel)presentList.getModel()).addAll(stringSet);
	}

	/**
	 * Returns all deselected thread names
	 */
	public HashSet getDeselected() {
		// getAll builds a new HashSet, so callers may change the result without touching the list.
		return ((SortedSetListModel)deselectedList.getModel()).getAll();
	}

	/**
	 * Set the present thread names; selected names that are not present go to the not-present list
	 */
	public void setPresent(HashSet fileNames) {
		// selected names that are not in the present set
		HashSet both = getSelected();
		// getSelected returns a new set, so this removal leaves the models alone. Example:
		// selected {a,b,c} and fileNames {b,c,d} give both {a}, so present shows b,c,d and
		// not-present shows a.
		both.removeAll(fileNames);
		
		((SortedSetListModel) presentList.getModel()).set(fileNames);
		((SortedSetListModel) notPresentList.getModel()).set(both);
	}

	/**
	 * Union of the present and not-present lists; a fresh set each call.
	 */
	public HashSet getSelected() {
		HashSet ret = ((SortedSetListModel) presentList.getModel()).getAll();
		ret.addAll(((SortedSetListModel) notPresentList.getModel()).getAll());
		return ret;
	}

	/**
	 * Drops any name outside fileNames from all three lists, firing events only on lists that lose
	 * something.
	 */
	public void retainAll(Set fileNames) {
		((SortedSetListModel) presentList.getModel()).retainAll(fileNames);
		((SortedSetListModel) notPresentList.getModel()).retainAll(fileNames);
		((SortedSetListModel) deselectedList.getModel()).retainAll(fileNames);
	}

	public JPanel getRootPanel() {
		return rootPanel;
	}

	/**
	 * Each model is copied, so the snapshot has its own lists and no listeners from the shown
	 * lists.
	 */
	public ThreadManagerData getData() {
		SortedSetListModel present = (SortedSetListModel) presentList.getModel();
		SortedSetListModel notPresent = (SortedSetListModel) notPresentList.getModel();
		SortedSetListModel deselected = (SortedSetListModel) deselectedList.getModel();

		return new ThreadManagerData(present.copy(), notPresent.copy(), deselected.copy());
	}

	public void setData(ThreadManagerData data) {
		// Copies the snapshot's names into the shown models, which the actions keep, so later
		// edits through the lists leave the snapshot as it was.
		((SortedSetListModel) presentList.getModel()).set(data.presentModel.getAll());
		((SortedSetListModel) notPresentList.getModel()).set(data.notPresentModel.getAll());
		((SortedSetListModel) deselectedList.getModel()).set(data.deselectedModel.getAll());
	}

	/**
	 * Only a name that was in the present list moves to Deselected and triggers a preview refresh;
	 * otherwise nothing changes.
	 */
	public void remove(String threadName) {
		boolean removed = ((SortedSetListModel) presentList.getModel()).remove(threadName);
		
		if (removed) {
			((SortedSetListModel)deselectedList.getModel()).add(threadName);
			ComponentManager.getCurrentPreviewManager().update();
		}
	}

	/**
	 * Every other present name goes to Deselected; if threadName was not present, the whole
	 * present list moves and present ends empty. The preview refreshes in both cases.
	 */
	public void retain(String threadName) {
		Collection removed = ((SortedSetListModel) presentList.getModel()).retain(threadName);

		((SortedSetListModel) deselectedList.getModel()).addAll(removed);
		ComponentManager.getCurrentPreviewManager().update();
	}

	/**
	 * Non-static inner class with a private constructor, so only ThreadManager can create one;
	 * setData reads its models.
	 */
	public class ThreadManagerData {

		private SortedSetListModel presentModel;
		private SortedSetListModel notPresentModel;
		private SortedSetListModel deselectedModel;
		
		private ThreadManagerData(SortedSetListModel present, SortedSetListModel notPresent, SortedSetListModel deselected) {
			presentModel = present;
			notPresentModel = notPresent;
			deselectedModel = deselected;
		}
	} 
	
	/**
	 * Method generated by IntelliJ IDEA GUI Designer
	 */
	private void $$$setupUI$$$() {
		// Root grid of one row and three equal-width columns: Selected spans columns 0 and 1,
		// Deselected takes column 2.
		rootPanel = new JPanel();
		rootPanel.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, true, false));
		final JPanel deselectedPanel = new JPanel();
		// Deselected panel stacks the search field in row 0, the list in row 1 and the button row
		// in row 2.
		deselectedPanel.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, true, false));
		rootPanel.add(deselectedPanel, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
		deselectedPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLoweredBevelBorder(), "Deselected"));
		final JScrollPane deselectedScrollPane = new JScrollPane();
		deselectedPanel.add(deselectedScrollPane, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
		deselectedList = new JList();
		// Sets the list's preferred height to three rows inside its scroll pane.
		deselectedList.setVisibleRowCount(3);
		deselectedScrollPane.setViewportView(deselectedList);
		final JPanel deselectedButtonPanel = new JPanel();
		// The spacer in column 0 grows to push the Add button against the right edge.
		deselectedButtonPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1));
		deselectedPanel.add(deselectedButtonPanel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		selectThreadsButton = new JButton();
		selectThreadsButton.setMargin(new Insets(2, 14, 2, 14));
		selectThreadsButton.setText("Add");
		deselectedButtonPanel.add(selectThreadsButton, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		final Spacer deselectedButtonSpacer = new Spacer();
		deselectedButtonPanel.add(deselectedButtonSpacer, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
		deselectedThreadSearch = new JTextField();
		// The search field asks for a preferred width of 150 pixels and may grow wider.
		deselectedPanel.add(deselectedThreadSearch, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
		final JPanel selectedPanel = new JPanel();
		// Selected panel has two columns: search field and present list in column 0, not-present
		// list beside the present list in column 1, buttons under column 0.
		selectedPanel.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1, true, false));
		rootPanel.add(selectedPanel, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
		selectedPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLoweredBevelBorder(), "Selected"));
		selectedThreadSearch = new JTextField();
		selectedPanel.add(selectedThreadSearch, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		final JScrollPane presentScrollPane = new JScrollPane();
		// Only the present list wants vertical growth, so it takes spare height in this panel.
		selectedPanel.add(presentScrollPane, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
		presentList = new JList();
		presentList.setVisibleRowCount(3);
		presentScrollPane.setViewportView(presentList);
		final JScrollPane notPresentScrollPane = new JScrollPane();
		selectedPanel.add(notPresentScrollPane, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
		notPresentList = new JList();
		notPresentList.setAutoscrolls(true);
		notPresentList.setEnabled(false);
		notPresentList.setVisibleRowCount(3);
		notPresentScrollPane.setViewportView(notPresentList);
		final JPanel selectedButtonPanel = new JPanel();
		// Spacer, Keep and Remove in one row, with the spacer pushing both buttons to the right.
		selectedButtonPanel.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1));
		selectedPanel.add(selectedButtonPanel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		keepSelectedThreadsButton = new JButton();
		keepSelectedThreadsButton.setMargin(new Insets(2, 14, 2, 14));
		keepSelectedThreadsButton.setText("Keep");
		selectedButtonPanel.add(keepSelectedThreadsButton, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		deselectThreadsButton = new JButton();
		deselectThreadsButton.setText("Remove");
		selectedButtonPanel.add(deselectThreadsButton, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		final Spacer selectedButtonSpacer = new Spacer();
		selectedButtonPanel.add(selectedButtonSpacer, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
	}
}
