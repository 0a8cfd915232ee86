package com.elronor.persistence;

import java.util.Collection;
import java.util.List;

public interface Query {

	Class getType();

	Object findFirst();
	
	Object findOnly();

	List execute();
	Collection execute(boolean detach);
	List execute(int maxMatchesReturned);
	List execute(int rangeStart, int rangeCount);
	List executePagedQuery(int pageSize);
	/**
	 * Execute the range query with a maximum number of matches to return.
	 */
	List executeRangedQuery(long maxMatchesReturned, long firstIndex);
	Long executeCountQuery();
	
	void close();
	

	/**
	 * Append an "equal to" condition to the current filter via "and" logic.
	 */
	Query appendEQ(String fieldName, Object parameter);

	/**
	 * Append an "equals ignore case" condition to the current filter via "and" logic.
	 */
	Query appendEQ(String fieldName, Object parameter, boolean caseSensitive );

	/**
	 * Append a "not equal to" condition to the current filter via "and" logic.
	 */
	Query appendNE(String fieldName, Object parameter);

	/**
	 * Append a "greater than" condition to the current filter via "and" logic.
	 */
	Query appendGT(String fieldName, Object parameter);

	/**
	 * Append a "greater than or equal to" condition to the current filter via "and" logic.
	 */
	Query appendGE(String fieldName, Object parameter);

	/**
	 * Append a "less than" condition to the current filter via "and" logic.
	 */
	Query appendLT(String fieldName, Object parameter);

	/**
	 * Append a "less than or equal to" condition to the current filter via "and" logic.
	 */
	Query appendLE(String fieldName, Object parameter);

	/**
	 * Append an "is null" condition to the current filter via "and" logic.
	 */
	Query appendIsNull(String fieldName);

	/**
	 * Append an "is not null" condition to the current filter via "and" logic.
	 */
	Query appendIsNotNull(String fieldName);

	/**
	 * Apply "not" logic to the current filter condition.
	 */
	Query appendNot();

	/**
	 * Append a "starts with" condition via "and" logic to the current filter.
	 */
    Query appendStartsWith(String fieldName, Object parameter);

	/**
	 * Append an "ends with" condition via "and" logic to the current filter.
	 */
    Query appendEndsWith(String fieldName, Object parameter);

	/**
	 * Append a "contains" condition via "and" logic to the current filter.
	 */
	Query appendContains(String fieldName, Object parameter);

	/**
	 * Append a "collection contains" condition via "and" logic to the current filter.
	 */
	Query appendCollectionContains(String fieldName, Object parameter);
	
	/**
	 * Append a "collection contains" condition via "and" logic to the current filter.
	 */
	Query appendCollectionContainsVariable(String fieldName, Class parameterType, String parameter);

	/**
	 * Append a "map contains" key condition via "and" logic to the current filter.
	 */
	Query appendMapContainsKey(String fieldName, Object key);

	/**
	 * Append a "map contains" value condition via "and" logic to the current filter.
	 */
	Query appendMapContainsValue(String fieldName, Object value);

	/**
	 * Append an "and" to the current filter.
	 */
	Query appendAnd();

	/**
	 * Append an "or" to the current filter.
	 */
	Query appendOr();
	
	/**
	 * Begin a new parameterized block.
	 */
	Query appendBeginBlock();
	
	/**
	 * End the current parameterized block.
	 */
	Query appendEndBlock();	

	boolean isFilterEmpty();

    public void appendAscendingOrder(String fieldName);
    public void appendDescendingOrder(String fieldName);

    public void setPinToCache(boolean pinned);
    public boolean getPinToCache();
    
    public void setResult( String selectClause );

}
