/*
 * Publishes the task scheduler's counters for monitoring; each getter fetches the singleton
 * through TaskScheduler.getInstance(), creating it if none exists, and returns either a current
 * count or a fresh copy of a per-name count map.
 */
package com.elronor.util.task;

import com.elronor.monitoring.mbean.AbstractCycloneMBean;

import java.util.HashMap;

public class ThreadPoolMBean extends AbstractCycloneMBean {

	public Integer getScheduledTasks() {
		return TaskScheduler.getInstance().getScheduledTaskCount();
	}

	public Integer getIdleThreads() {
		return TaskScheduler.getInstance().getIdleThreads();
	}

	public Integer getQueuedTasks() {
		return TaskScheduler.getInstance().getQueueDepth();
	}

	/**
	 * Reports the number of tasks currently executing, counted as tasks start and finish, not the
	 * number of live threads.
	 */
	public Integer getActiveThreads() {
		return TaskScheduler.getInstance().getActiveCount();
	}

	public HashMap<String, Integer> getActiveTaskCounts() {
		return TaskScheduler.getInstance().getActiveTasks();
	}

	public HashMap<String, Integer> getQueuedTaskCounts() {
		return TaskScheduler.getInstance().getQueuedTasks();
	}

	public HashMap<String, Integer> getScheduledTaskCounts() {
		return TaskScheduler.getInstance().getScheduledTasks();
	}
}
