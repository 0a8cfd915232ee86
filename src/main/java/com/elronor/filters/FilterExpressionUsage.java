package com.elronor.filters;

/**
 * What a stored filter expression is used for.
 */
public enum FilterExpressionUsage {
	INTEGRATION
}
