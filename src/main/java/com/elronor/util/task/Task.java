package com.elronor.util.task;

import com.elronor.util.UnitOfTime;

import java.util.Date;

/**
 * A unit of work run once by a worker thread of the {@link TaskScheduler}, either right away
 * ({@link #submit()}) or no sooner than a given time ({@link #schedule(Date)}, {@link #schedule(UnitOfTime)}).
 */
public abstract class Task {
    public static final int LOW_PRIORTIY = 1;
    public static final int NORMAL_PRIORITY = 5;
    public static final int HIGH_PRIORITY = 10;

    /** @return the name the scheduler counts this task under */
    public String getName() {
        return getClass().getName();
    }

    public int getPriority() {
        return NORMAL_PRIORITY;
    }

    /** Called by the worker thread before {@link #execute()}. */
    public void preExecute() {
    }

    public abstract void execute();

    /** Called by the worker thread after {@link #execute()}, also when it failed. */
    public void postExecute() {
    }

    /** Queues this task for execution as soon as a worker thread is free. */
    public void submit() {
        TaskScheduler.getInstance().submit(this);
    }

    /** Runs this task no sooner than the given time. */
    public void schedule(Date when) {
        TaskScheduler.getInstance().scheduleAt(this, when);
    }

    /** Runs this task no sooner than the given delay from now. */
    public void schedule(UnitOfTime delay) {
        schedule(new Date(System.currentTimeMillis() + delay.toMilliseconds()));
    }

    public String toString() {
        return getName();
    }
}
