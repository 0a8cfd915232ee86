package com.elronor.filters;

import com.elronor.alerts.sources.criteria.LogicalOperatorType;

/**
 * How the conditions of a filter expression are joined.
 */
public enum FilterConditionType {
	AND, OR;

	public static FilterConditionType fromLogicalOperatorType(LogicalOperatorType type) {
		return LogicalOperatorType.Or.equals(type) && !LogicalOperatorType.And.equals(type) ? OR : AND;
	}
}
