/*
 * Builds the Files tab from two lists, each backed by its own FileListModel, with the selected
 * list on the left and the deselected list on the right. Each button gets a listener from the
 * actionlisteners package, constructed with the list or lists it acts on. addFiles and
 * addDeselectedFiles let other code fill the models. getData copies both models into a
 * FileManagerData, and setData installs a snapshot's models. getFiles returns a fresh copy of the
 * selected files.
 */
package com.elronor.util.file.logviewer.file;

import com.elronor.util.file.logviewer.file.actionlisteners.Add;
import com.elronor.util.file.logviewer.file.actionlisteners.DropSelection;
import com.elronor.util.file.logviewer.file.actionlisteners.KeepSelection;
import com.elronor.util.file.logviewer.file.actionlisteners.MoveSelection;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Files tab: the selected log files (shown in the preview) and the deselected ones, both
 * FileListModel. Add parses new files; Keep, Remove and Add move files between the lists; Drop
 * removes files and their parse results.
 */
public class FileManager {

	private JPanel rootPanel;
	private JList selectedList;
	private JList deselectedList;
	private JButton addFilesButton;
	private JButton keepSelectedFilesButton;
	private JButton deselectFilesButton;
	private JButton dropSelectedFilesButton;
	private JButton selectFilesButton;
	private JButton dropDeselectedFilesButton;

	/**
	 * The layout must be built first, since the lists and buttons used below are only created
	 * inside $$$setupUI$$$.
	 */
	public FileManager() {
		$$$setupUI$$$();
		// The models are replaced here, so the casts to FileListModel elsewhere in this class hold
		// as long as setData is only given snapshots from getData.
		selectedList.setModel(new FileListModel());
		deselectedList.setModel(new FileListModel());

		addFilesButton.addActionListener(new Add(selectedList, deselectedList));
		keepSelectedFilesButton.addActionListener(new KeepSelection(selectedList, deselectedList));
		// Remove and the deselected list's Add use the same MoveSelection class with the arguments
		// swapped, so the first list is the source and the second the target.
		deselectFilesButton.addActionListener(new MoveSelection(selectedList, deselectedList));
		dropSelectedFilesButton.addActionListener(new DropSelection(selectedList));
		selectFilesButton.addActionListener(new MoveSelection(deselectedList, selectedList));
		dropDeselectedFilesButton.addActionListener(new DropSelection(deselectedList));
	}

	/** Adds files to the selected list. */
	public void addFiles(Collection files) {
		((FileListModel) selectedList.getModel()).addAll(files);
	}

	/** Adds files to the deselected list. */
	public void addDeselectedFiles(Collection files) {
		((FileListModel) deselectedList.getModel()).addAll(files);
	}

	/** Returns a new list of the selected files; the caller may change it. */
	public ArrayList getFiles() {
		// A new ArrayList around getAll, so a caller that sorts or trims the result leaves the
		// model untouched.
		return new ArrayList(((FileListModel) selectedList.getModel()).getAll());
	}

	public JPanel getRootPanel() {
		return rootPanel;
	}

	public FileManagerData getData() {
		// Each list gets a new model filled from the live one, so adding files to or dropping
		// files from the tab afterwards does not change the snapshot's lists.
		return new FileManagerData(copy(selectedList), copy(deselectedList));
	}

	public void setData(FileManagerData data) {
		// The snapshot's own model objects are installed rather than copies, so edits made after
		// setData change those same models.
		selectedList.setModel(data.selectedModel);
		deselectedList.setModel(data.deselectedModel);
	}

	private static FileListModel copy(JList list) {
		FileListModel copy = new FileListModel();
		copy.addAll(((FileListModel) list.getModel()).getAll());
		return copy;
	}

	/**
	 * Snapshot of both models taken by getData.
	 */
	public class FileManagerData {
		private FileListModel selectedModel;
		private FileListModel deselectedModel;

		/**
		 * Private, so a FileManagerData can only come from getData.
		 */
		private FileManagerData(FileListModel selected, FileListModel deselected) {
			selectedModel = selected;
			deselectedModel = deselected;
		}
	}

	private void $$$setupUI$$$() {
		rootPanel = new JPanel();
		// One row and three columns, with equal column widths. The selected panel spans two
		// columns and the deselected panel one, giving the selected list about two thirds of the
		// width.
		rootPanel.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, true, false));
		selectedList = new JList();
		addFilesButton = button("Add...");
		keepSelectedFilesButton = button("Keep");
		deselectFilesButton = button("Remove");
		dropSelectedFilesButton = button("Drop");
		rootPanel.add(listPanel("Selected", selectedList, new JButton[] {addFilesButton, keepSelectedFilesButton, deselectFilesButton, dropSelectedFilesButton}),
			new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
		deselectedList = new JList();
		selectFilesButton = button("Add");
		dropDeselectedFilesButton = button("Drop");
		rootPanel.add(listPanel("Deselected", deselectedList, new JButton[] {selectFilesButton, dropDeselectedFilesButton}),
			new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
	}

	private static JButton button(String text) {
		JButton button = new JButton();
		// Wider side than top margins give the short button labels some horizontal padding.
		button.setMargin(new Insets(2, 14, 2, 14));
		button.setText(text);
		return button;
	}

	/** A titled panel with the list on top and a right-aligned row of buttons below. */
	private static JPanel listPanel(String title, JList list, JButton[] buttons) {
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1));
		panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLoweredBevelBorder(), title));
		JScrollPane scrollPane = new JScrollPane();
		// Three visible rows set the list's preferred height inside the scroll pane. The grid may
		// still grow it.
		list.setVisibleRowCount(3);
		scrollPane.setViewportView(list);
		panel.add(scrollPane, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
		JPanel buttonPanel = new JPanel();
		// One more column than there are buttons, because column 0 holds the spacer.
		buttonPanel.setLayout(new GridLayoutManager(1, buttons.length + 1, new Insets(0, 0, 0, 0), -1, -1));
		panel.add(buttonPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		// The spacer wants to grow and takes the spare width, which pushes the buttons to the
		// right edge.
		buttonPanel.add(new Spacer(), new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
		for (int i = 0; i < buttons.length; i++) {
			// The buttons are fixed size and take columns 1 to n, in the order given in the array.
			buttonPanel.add(buttons[i], new GridConstraints(0, i + 1, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		}
		return panel;
	}
}
