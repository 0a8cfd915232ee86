package com.elronor.util.file.logviewer.time;

import com.elronor.util.file.logviewer.ComponentManager;

import java.util.Date;

import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * When the end moves before the start, the end is pulled back up to the start, so the range never
 * runs backwards.
 */
class EndSelectionChangeListener implements ChangeListener {
	private JSpinner startSpinner = null;
	private JSpinner endSpinner = null;

	public EndSelectionChangeListener(JSpinner start, JSpinner end) {
		this.startSpinner = start;
		this.endSpinner = end;
	}

	public void stateChanged(final ChangeEvent e) {
		Date startDate = (Date) startSpinner.getValue();
		Date endDate = (Date) endSpinner.getValue();
		// We want to make sure the new end value is equal to or later than the
		// current start value.
		if (startDate.getTime() > endDate.getTime()) {
			// Need to reset end to the start.
			endSpinner.setValue(startDate);
		}
		// Runs after the correction, so the duration always sees a valid start and end.
		ComponentManager.getCurrentTimeManager().updateSelectedDuration();
	}
}
