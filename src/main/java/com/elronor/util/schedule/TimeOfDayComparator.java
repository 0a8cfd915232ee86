package com.elronor.util.schedule;

import java.util.Calendar;
import java.util.Comparator;

//////////////////////////////////////////////////////////////////////
// TimeOfDayComparator
//////////////////////////////////////////////////////////////////////
// TimeOfDayComparator is a Comparator class that orders the
// Calendar entries indicating which time of the day an event
// is to occur, by their time in milliseconds.

class TimeOfDayComparator implements Comparator {
	final Schedule schedule;

	TimeOfDayComparator(Schedule sched) {
        schedule = sched;
    }

	public int compare(Object o1, Object o2) {
        Calendar c1 = (Calendar) o1;
        Calendar c2 = (Calendar) o2;
        long ms1 = c1.getTimeInMillis();
        long ms2 = c2.getTimeInMillis();
        if (ms1 < ms2)
            return -1;
        else if (ms1 == ms2)
            return 0;
        else
            return 1;
    }
}
