/*
 * Keeps three time ranges for the tab: the total range, the range present in the preview, and the
 * start and end chosen in the spinners. adjustTotal widens the total as files are parsed. setTotal
 * moves the selection along with it. Go, setSelectedStart and setSelectedEnd mark the tab as in
 * use or not and then refresh the current preview. getData and setData copy these values out and
 * back without triggering the spinner listeners or a preview update.
 */
package com.elronor.util.file.logviewer.time;

import com.elronor.util.MillisFormat;
import com.elronor.util.file.logviewer.ComponentManager;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.event.ChangeListener;

/**
 * Times tab: the total time range of all parsed files, the range present in the preview, and the
 * selected start and end (two spinners kept in order) that the preview is filtered by.
 */
public class TimeManager {
	/**
	 * Passed to ComponentManager as the key of this tab when marking it in use.
	 */
	public static final String TITLE = "Times";

	private JPanel rootPanel;
	private JLabel totalLabel;
	private JLabel presentLabel;
	private JLabel durationLabel;
	private JSpinner startSpinner;
	private JSpinner endSpinner;
	private JButton applyButton;
	/**
	 * Kept in fields so setSelection can detach and reattach the same listener instances.
	 */
	private ChangeListener startListener;
	private ChangeListener endListener;

	/** Earliest and latest time of all parsed files, null while nothing is parsed. */
	private Date totalStart;
	private Date totalEnd;
	private Date presentStart;
	private Date presentEnd;

	public TimeManager() {
		$$$setupUI$$$();
		// Each listener is given both spinners, so a change to one spinner can be checked against
		// the other.
		startListener = new StartSelectionChangeListener(startSpinner, endSpinner);
		endListener = new EndSelectionChangeListener(startSpinner, endSpinner);
		startSpinner.addChangeListener(startListener);
		endSpinner.addChangeListener(endListener);
		// Go first updates the in-use mark from the current selection and then refreshes the
		// preview, which filters by that selection.
		applyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateInUse();
				ComponentManager.getCurrentPreviewManager().update();
			}
		});
		// Both spinners start at the same time, so the duration first reads 0d 00:00:00.000.
		updateSelectedDuration();
	}

	public Date getSelectedStart() {
		return (Date) startSpinner.getValue();
	}

	public Date getSelectedEnd() {
		return (Date) endSpinner.getValue();
	}

	public void setSelectedStart(Date start) {
		// setValue here runs with the start listener attached. This differs from setSelection,
		// which detaches it first.
		startSpinner.setValue(start);
		updateInUse();
		ComponentManager.getCurrentPreviewManager().update();
	}

	public void setSelectedEnd(Date end) {
		endSpinner.setValue(end);
		updateInUse();
		ComponentManager.getCurrentPreviewManager().update();
	}

	public void updateSelectedDuration() {
		// The start is subtracted from the end, using each spinner's current value.
		durationLabel.setText(formatDuration(getSelectedEnd().getTime() - getSelectedStart().getTime()));
	}

	/** Shows the time range of the rows in the preview; null when there are none. */
	public void setPresent(Date start, Date end) {
		presentStart = start;
		presentEnd = end;
		presentLabel.setText(formatRange(start, end));
	}

	/** Widens the total range by the range of a newly parsed file. */
	public void adjustTotal(Date start, Date end) {
		// An unknown total side takes the new value, even a null one. Otherwise each side only
		// widens. For example, a total of 10:00 to 12:00 and a file spanning 09:00 to 11:00 give
		// 09:00 to 12:00.
		setTotal(totalStart == null || (start != null && start.before(totalStart)) ? start : totalStart,
			totalEnd == null || (end != null && end.after(totalEnd)) ? end : totalEnd);
	}

	/**
	 * Sets the total range. A selection that covered the whole old range follows the new one; a
	 * narrower selection is kept within it.
	 */
	public void setTotal(Date start, Date end) {
		// Checked against the old total before the fields are overwritten. With nothing parsed
		// yet, the selection always counts as whole.
		boolean whole = totalStart == null || (getSelectedStart().equals(totalStart) && getSelectedEnd().equals(totalEnd));
		totalStart = start;
		totalEnd = end;
		totalLabel.setText(formatRange(start, end));
		// When either end of the new total is null, the label shows "-" and the selection is left
		// as it was.
		if (start != null && end != null) {
			Date selectedStart = whole || getSelectedStart().before(start) ? start : getSelectedStart();
			Date selectedEnd = whole || getSelectedEnd().after(end) ? end : getSelectedEnd();
			// A selection that falls wholly outside the new range is reset to that range's edge.
			// Example: the selection is 10:30 to 11:00 and the new total is 11:30 to 13:00. The
			// start is clamped to 11:30, and the end of 11:00 then lies before 11:30, so it
			// becomes 13:00.
			setSelection(selectedStart.after(end) ? start : selectedStart, selectedEnd.before(start) ? end : selectedEnd);
		}
	}

	public JPanel getRootPanel() {
		return rootPanel;
	}

	public TimeManagerData getData() {
		return new TimeManagerData(this);
	}

	public void setData(TimeManagerData data) {
		totalStart = data.totalStart;
		totalEnd = data.totalEnd;
		totalLabel.setText(formatRange(totalStart, totalEnd));
		// The present label is set through setPresent, so the field and the label cannot disagree.
		setPresent(data.presentStart, data.presentEnd);
		// Restores the spinners without listener events. The in-use mark and the preview are not
		// updated here.
		setSelection(data.selectedStart, data.selectedEnd);
	}

	/** Sets both spinners without their listeners, which need the current page. */
	private void setSelection(Date start, Date end) {
		startSpinner.removeChangeListener(startListener);
		endSpinner.removeChangeListener(endListener);
		startSpinner.setValue(start);
		endSpinner.setValue(end);
		startSpinner.addChangeListener(startListener);
		endSpinner.addChangeListener(endListener);
		// Recomputed here, since the spinner values changed while the listeners were detached.
		updateSelectedDuration();
	}

	/** The tab is in use while the selection is narrower than the total range. */
	private void updateInUse() {
		// The selection is only compared with the total once a total exists. Each end is checked
		// separately, so moving either end inward marks the tab as in use.
		if (totalStart != null && (getSelectedStart().after(totalStart) || getSelectedEnd().before(totalEnd))) {
			ComponentManager.setCurrentManagerTabInUse(TITLE);
		} else {
			ComponentManager.setCurrentManagerTabNotInUse(TITLE);
		}
	}

	private static String formatRange(Date start, Date end) {
		// Each date is printed with Date.toString, and either side being null shows "-".
		return start == null || end == null ? "-" : start + " - " + end;
	}

	/** For example 90061001 ms gives "1d 01:01:01.001". */
	private static String formatDuration(long millis) {
		// The day count is not wrapped, so a span of days shows in full before the clock part.
		return String.format("%dd %02d:%02d:%02d.%03d", millis / MillisFormat.DAY_MILLIS, millis / MillisFormat.HOUR_MILLIS % 24,
			millis / MillisFormat.MIN_MILLIS % 60, millis / MillisFormat.SEC_MILLIS % 60, millis % MillisFormat.SEC_MILLIS);
	}

	/**
	 * Snapshot of the ranges taken by getData.
	 */
	public static class TimeManagerData {
		private Date totalStart, totalEnd, presentStart, presentEnd, selectedStart, selectedEnd;

		private TimeManagerData(TimeManager manager) {
			totalStart = manager.totalStart;
			totalEnd = manager.totalEnd;
			presentStart = manager.presentStart;
			presentEnd = manager.presentEnd;
			selectedStart = manager.getSelectedStart();
			selectedEnd = manager.getSelectedEnd();
		}
	}

	private void $$$setupUI$$$() {
		rootPanel = new JPanel();
		// Five rows of label and field, then row 5 holding the Go button.
		rootPanel.setLayout(new GridLayoutManager(6, 2, new Insets(0, 0, 0, 0), -1, -1));
		totalLabel = new JLabel("-");
		presentLabel = new JLabel("-");
		Date now = new Date();
		// The spinner model has no lower or upper bound and steps by one second.
		startSpinner = new JSpinner(new SpinnerDateModel(now, null, null, java.util.Calendar.SECOND));
		endSpinner = new JSpinner(new SpinnerDateModel(now, null, null, java.util.Calendar.SECOND));
		durationLabel = new JLabel();
		// The two arrays are parallel. Index i puts a caption in column 0 and its field in column
		// 1 of row i.
		String[] labels = {"Total:", "Present:", "Start:", "End:", "Selected duration:"};
		java.awt.Component[] fields = {totalLabel, presentLabel, startSpinner, endSpinner, durationLabel};
		for (int i = 0; i < labels.length; i++) {
			rootPanel.add(new JLabel(labels[i]), new GridConstraints(i, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
			rootPanel.add(fields[i], new GridConstraints(i, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		}
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1));
		rootPanel.add(buttonPanel, new GridConstraints(5, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		buttonPanel.add(new Spacer(), new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
		applyButton = new JButton();
		applyButton.setText("Go");
		buttonPanel.add(applyButton, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
	}
}
