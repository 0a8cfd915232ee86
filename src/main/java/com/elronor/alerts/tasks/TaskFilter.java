package com.elronor.alerts.tasks;

/**
 * TaskFilter is used to search for tasks with a set of filter criteria
 * established through this class.
 */
public class TaskFilter
{
	private String userId;

	private String title;

	private String type;

	private Priority priority;

	private TaskState state;

	private String creatorType;

	private String creatorValue;

	/**
	 * @return the priority
	 */
	public Priority getPriority()
	{
		return priority;
	}

	/**
	 * @return the state
	 */
	public TaskState getState()
	{
		return state;
	}

	/**
	 * @return the title
	 */
	public String getTitle()
	{
		return title;
	}

	/**
	 * @return Returns the type.
	 */
	public String getType()
	{
		return type;
	}

	/**
	 * @return a user ID
	 */
	public String getUserId()
	{
		return userId;
	}

	/**
	 * @param priority
	 *            the priority to set
	 */
	public TaskFilter setPriority(Priority priority)
	{
		this.priority = priority;
		return this;
	}

	/**
	 * @param state
	 *            the state to set
	 */
	public TaskFilter setState(TaskState state)
	{
		this.state = state;
		return this;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public TaskFilter setTitle(String title)
	{
		this.title = title;
		return this;
	}

	/**
	 * @param type
	 *            The type to set.
	 */
	public TaskFilter setType(String type)
	{
		this.type = type;
		return this;
	}

	/**
	 * @param userId
	 *            The userId to set.
	 */
	public TaskFilter setUserId(String userId)
	{
		this.userId = userId;
		return this;
	}

	/**
	 * @return Returns the creatorType.
	 */
	public String getCreatorType()
	{
		return this.creatorType;
	}

	/**
	 * @param creatorType
	 *            The creatorType to set.
	 */
	public void setCreatorType(String creatorType)
	{
		this.creatorType = creatorType;
	}

	/**
	 * @return Returns the creatorValue.
	 */
	public String getCreatorValue()
	{
		return this.creatorValue;
	}

	/**
	 * @param creatorValue
	 *            The creatorValue to set.
	 */
	public void setCreatorValue(String creatorValue)
	{
		this.creatorValue = creatorValue;
	}
}
