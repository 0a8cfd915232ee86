package com.elronor.alerts.actions;

import com.elronor.alerts.ActiveAlert;
import com.elronor.alerts.actions.formatters.AlertFormatter;
import com.elronor.alerts.tasks.TaskFilter;
import com.elronor.alerts.tasks.TaskManager;

import java.util.Collection;

/**
 * The SingletonTaskAction extends TaskAction to add an invoke() override. When trying to invoke, this class checks to
 * see if a task with the same title exists in the TaskManager. If so, the action is not invoked. Otherwise, if there is
 * no task with the same title, it's assumed that this task needs to be put into the TaskManager
 */
public class SingletonTaskAction extends TaskAction {

	/**
	 * Creates a new SingletonTaskAction object. Calls its super class with the parameters.
	 * @param title java.lang.String
	 * @param type java.lang.String
	 * @param format AlertFormatter
	 * @see TaskAction#TaskAction(String, String, AlertFormatter)
	 */
	public SingletonTaskAction(String title, String type, AlertFormatter format) {
		super(title, type, format);
	}

	/**
	 * Overrides the TaskAction's invoke method to only add new task to the taskmanager if there is not a task with the
	 * same title already in the TaskManager.
	 *
	 * @param alert ActiveAlert
	 * @see TaskAction#invoke(ActiveAlert)
	 */
	@Override
	public synchronized void invoke(ActiveAlert alert) {
		TaskFilter filter = new TaskFilter().setTitle(getTitle());
		Collection tasks = TaskManager.getInstance().getTasks(filter);
		if (tasks.size() <= 0) {
			super.invoke(alert);
		}
	}

	static final long serialVersionUID = -5549662869326863946L;
}
