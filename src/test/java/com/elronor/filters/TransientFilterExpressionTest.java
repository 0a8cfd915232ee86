/*
 * Builds a filter of two conditions, one holding a subcondition, and shows that the join type
 * given last replaces the first condition's own.
 */
package com.elronor.filters;

import static org.junit.Assert.*;

import com.elronor.alerts.sources.criteria.CompareOperatorType;

import org.junit.Test;

public class TransientFilterExpressionTest {

    @Test
    public void lastJoinTypeAppliesToAllConditions() {
        TransientFilterExpression filter = new TransientFilterExpression(null);
        filter.addCondition("a", "1", FilterConditionType.AND, CompareOperatorType.Equal);
        FilterExpressionCondition second = new FilterExpressionCondition("b", "2", FilterConditionType.OR, CompareOperatorType.LessThan);
        second.addSubCondition("c", "3", FilterConditionType.AND, CompareOperatorType.GreaterThan);
        filter.addCondition(second);
        // The first condition was added with AND yet reads OR once the OR condition is added; the
        // subcondition keeps its own AND.
        assertEquals(FilterConditionType.OR, filter.getCondition(0).getConditionType());
        assertEquals(FilterConditionType.AND, second.getSubCondition(0).getConditionType());
        assertEquals(2, second.getSubConditionCount());
    }
}
