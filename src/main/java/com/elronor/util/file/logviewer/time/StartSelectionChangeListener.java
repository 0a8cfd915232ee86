package com.elronor.util.file.logviewer.time;

import com.elronor.util.file.logviewer.ComponentManager;

import java.util.Date;

import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Mirrors the end listener: a start later than the current end is pulled back to the end, so start
 * never exceeds end.
 */
class StartSelectionChangeListener implements ChangeListener {
	private JSpinner startSpinner = null;
	private JSpinner endSpinner = null;

	public StartSelectionChangeListener(JSpinner start, JSpinner end) {
		this.startSpinner = start;
		this.endSpinner = end;
	}

	public void stateChanged(final ChangeEvent e) {
		Date startDate = (Date) startSpinner.getValue();
		Date endDate = (Date) endSpinner.getValue();
		// We want to make sure the new start value is equal to or earlier than
		// the current end value.
		if (startDate.getTime() > endDate.getTime()) {
			// Need to reset the start to the current end.
			startSpinner.setValue(endDate);
		}
		// Called on every change, corrected or not, after the start is settled.
		ComponentManager.getCurrentTimeManager().updateSelectedDuration();
	}
}
