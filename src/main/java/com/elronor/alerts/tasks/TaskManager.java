package com.elronor.alerts.tasks;

import com.dalrolia.util.StringUtil;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.PagedView;
import com.elronor.persistence.Query;

import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * An TaskManager object to access tasks
 *
 */
public class TaskManager {
	private static TaskManager instance;

    private static String[] strings = {
        com.elronor.alerts.tasks.TaskManager.decodeString(com.elronor.alerts.tasks.TaskManager.stringToChars("")), 
        com.elronor.alerts.tasks.TaskManager.decodeString(com.elronor.alerts.tasks.TaskManager.stringToChars("")), 
        com.elronor.alerts.tasks.TaskManager.decodeString(com.elronor.alerts.tasks.TaskManager.stringToChars("")), 
        com.elronor.alerts.tasks.TaskManager.decodeString(com.elronor.alerts.tasks.TaskManager.stringToChars("")), 
        com.elronor.alerts.tasks.TaskManager.decodeString(com.elronor.alerts.tasks.TaskManager.stringToChars("")), 
        com.elronor.alerts.tasks.TaskManager.decodeString(com.elronor.alerts.tasks.TaskManager.stringToChars("")), 
        com.elronor.alerts.tasks.TaskManager.decodeString(com.elronor.alerts.tasks.TaskManager.stringToChars("")), 
        com.elronor.alerts.tasks.TaskManager.decodeString(com.elronor.alerts.tasks.TaskManager.stringToChars("")), 
        com.elronor.alerts.tasks.TaskManager.decodeString(com.elronor.alerts.tasks.TaskManager.stringToChars("")), 
        com.elronor.alerts.tasks.TaskManager.decodeString(com.elronor.alerts.tasks.TaskManager.stringToChars(""))
    };

	/**
	 * Creates and stores a new task
	 *
	 * @param task Task
	 */
	public void addTask(Task task) {
		task.store();
	}

    private static char[] stringToChars(String str) {
        char[] ca = str.toCharArray();
        if (ca.length == 1) {
            ca[0] = (char)(ca[0] ^ 56);
        }
        return ca;
    }

    // XOR-decodes an obfuscated string constant with a five-value key
    private static String decodeString(char[] ca) {
        for (int i = 0, n = ca.length; i < n; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 56;
                    break;
            }
            ca[i] = (char)(ca[i] ^ key);
        }
        return new String(ca).intern();
    }

	/**
	 * Retrieve an instance of the manager.
	 *
	 * @return An instance of the manager.
	 */
	public static TaskManager getInstance() {
		if (instance == null) {
			instance = new TaskManager();
		}
		return instance;
	}

	/**
	 * Retrieves the task of the given id.
	 *
	 * @param id String The id of the task.
	 * @return The task.
	 */
	public Task getTask(String id) {
		DataStoreManager dsManager = DataStoreManagerManager.getInstance().currentDataStoreManager();
		return (Task)dsManager.getObject(Long.valueOf(id), Task.class);
	}

	/**
	 * Retrieves the tasks that match criteria in the filter.
	 *
	 * @param filter TaskFilter
	 * @return Collection The tasks matching the filter.
	 */
	public Collection getTasks(TaskFilter filter) {
		return getTasksQuery(filter).execute();
	}

	/**
     * Returns the query used to obtain a list of task instances that match the criteria in the filter.
	 *
	 * @param filter TaskFilter
     * @return query
	 */
	public Query getTasksQuery(TaskFilter filter) {
		DataStoreManager dsManager = DataStoreManagerManager.getInstance().currentDataStoreManager();
		Query query = dsManager.createQuery(Task.class);
		boolean first = true;
		if (!StringUtil.isNullEmptyOrBlank(filter.getTitle())) {
			if (!first) {
				query.appendAnd();
			} else {
				first = false;
			}
			query.appendStartsWith(strings[2], filter.getTitle());
		}
		if (!StringUtil.isNullEmptyOrBlank(filter.getType())) {
			if (!first) {
				query.appendAnd();
			} else {
				first = false;
			}
			query.appendEQ(strings[5], filter.getType());
		}
		if (filter.getState() != null) {
			if (!first) {
				query.appendAnd();
			} else {
				first = false;
			}
			query.appendEQ(strings[4], filter.getState().toString());
		}
		if (filter.getPriority() != null) {
			if (!first) {
				query.appendAnd();
			} else {
				first = false;
			}
			query.appendEQ(strings[1], filter.getPriority().toString());
		}
		if (!StringUtil.isNullEmptyOrBlank(filter.getUserId())) {
			if (!first) {
				query.appendAnd();
			} else {
				first = false;
			}
			query.appendContains(strings[3], filter.getUserId());
		}
		if (!StringUtil.isNullEmptyOrBlank(filter.getCreatorType())) {
			if (!first) {
				query.appendAnd();
			} else {
				first = false;
			}
			query.appendContains(strings[8], filter.getCreatorType());
		}
		if (!StringUtil.isNullEmptyOrBlank(filter.getCreatorValue())) {
			if (!first) {
				query.appendAnd();
			} else {
				first = false;
			}
			query.appendContains(strings[9], filter.getCreatorValue());
		}
		query.appendDescendingOrder(strings[0]);
		return query;
	}

	/**
	 * Deletes the task of the given id.
	 *
	 * @param id String The id of the task.
	 */
	public void removeTask(String id) {
		Task task = getTask(id);
		task.delete();
	}

    /**
     * This method may be used to delete a set of tasks.
     *
     * @param taskQuery Query the task query
     */
	public void removeAllTasks(Query taskQuery) {
		DataStoreManager dsm =
			DataStoreManagerManager.getInstance().currentDataStoreManager();
		try {
			boolean done = false;
			while (!done) {
				PagedView pv = new PagedView(100, taskQuery);
				List events = pv.getPage(1);
				if (events.size() == 0) {
					done = true;
				} else {
					dsm.beginTransaction();
					dsm.delete(events);
					dsm.commit();
				}
			}
		} catch(RuntimeException e) {
			Logger.getLogger(
				strings[7]).
					error(strings[6], e);
			if (dsm.isTransactional()) {
				dsm.rollback();
			}
			throw e;
		}
	}
}
