package com.elronor.lang;

/**
 * Indicates that an object can be copied.
 */
public interface Copyable {

	/**
	 * Creates a copy of the calling object.
	 * @return the copy
	 */
	public Object copy();

	/**
	 * Copies the state of the calling object into the parameter object.
	 * @param dest the object receiving the copy of the calling object.
	 */
	public void copyInto(Object dest);

}
