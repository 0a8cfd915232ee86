/*
 * Groups one or more FilterExpressionSubCondition objects and turns them back into a single
 * criteria Expression. Sub-conditions are added one by one or by splitting an existing
 * CompareOperator or LogicalOperator. Every add resets the join type of all stored sub-conditions
 * to that of the one just added, so they always share one type. buildExpression relies on this,
 * reading the type from the first sub-condition only.
 */
package com.elronor.filters;

import com.elronor.alerts.sources.criteria.CompareOperator;
import com.elronor.alerts.sources.criteria.CompareOperatorType;
import com.elronor.alerts.sources.criteria.Expression;
import com.elronor.alerts.sources.criteria.LogicalOperator;
import com.elronor.alerts.sources.criteria.LogicalOperatorType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This represents a simple query condition (a group of 1 or more filter expression sub-conditions).
 */
public class FilterExpressionCondition
{
    /**
     * Set by the constructors and setConditionType, but buildExpression takes its operator from
     * the sub-conditions instead.
     */
    private FilterConditionType conditionType = FilterConditionType.AND;    
    private ArrayList<FilterExpressionSubCondition> subConditions = new ArrayList<FilterExpressionSubCondition>();

    /**
     * The join type is stored both as this condition's type and on the first sub-condition.
     */
    public FilterExpressionCondition(String element, String value, FilterConditionType joinType, CompareOperatorType operator)
	{
		this.conditionType = joinType;
        addSubCondition(element, value, joinType, operator);
	}
	
    /**
     * Constructor that takes an existing criteria expression,
     * and creates a condition with one or more sub-conditions by splitting
     * the provided expression into its elementary components.
     * @param expression the existing expression.
     * @param type the logical operator type joining the conditions.
     */
	public FilterExpressionCondition(Expression expression, LogicalOperatorType type)
	{
		// The condition's own type comes from the parameter.
		conditionType = FilterConditionType.fromLogicalOperatorType(type);
		if (expression instanceof CompareOperator)
		{
			CompareOperator compare = (CompareOperator)expression;			
            addOperatorCondition(compare, type);
		}
		else if (expression instanceof LogicalOperator)
		{
			// Each operand must be a CompareOperator; a nested LogicalOperator fails the cast, and
			// expressions of any other kind add no sub-conditions.
			LogicalOperator logical = (LogicalOperator)expression;
			List operands = logical.getOperands();
			if (operands.size() > 0)
			{
				for (int i = 0; i < operands.size(); i++)
				{
                    // Sub-conditions take the operator's own type, not the type parameter.
                    addOperatorCondition((CompareOperator)operands.get(i), logical.getType());				    
				}
			}
		}    
	}

	private void addOperatorCondition(CompareOperator operator, LogicalOperatorType type) {										    
        addSubCondition(new FilterExpressionSubCondition(operator, type));						
	}
	
	public Expression buildExpression() 
	{
        // A single sub-condition is returned unwrapped; zero or several are wrapped in a
        // LogicalOperator, and zero gives one with no operands.
        if (subConditions.size() == 1)
        {
            return subConditions.get(0).buildExpression();
        }
        else
        {            
        	LogicalOperator logical = new LogicalOperator(resolveLogicalOperatorType());
        	for (FilterExpressionSubCondition condition : subConditions)
        	{
        		logical.addOperand(condition.buildExpression());
        	}
        	return logical;
        }
	}
	
    public int getSubConditionCount()
    {
        return subConditions.size();
    }

	/**
	 * The live list is returned, so items added through it skip applyConditionType.
	 */
	public Collection<FilterExpressionSubCondition> getSubConditions() 
	{
		return subConditions;
	}

	public FilterConditionType getConditionType()
	{
	    return conditionType;
	}
	
    private LogicalOperatorType resolveLogicalOperatorType() 
    {
        // An empty list gives And; otherwise a first sub-condition of AND gives And, and any other
        // type gives Or.
        return subConditions.size() > 0 ?
            subConditions.get(0).getConditionType().equals(FilterConditionType.AND) ? 
                LogicalOperatorType.And : LogicalOperatorType.Or :
            LogicalOperatorType.And;
    }
    
    public void setConditionType(FilterConditionType type) 
    {
    	this.conditionType = type;
    }
      
    public void addSubCondition(com.elronor.filters.FilterExpressionSubCondition condition) {
        subConditions.add(condition);
        // For example, adding an AND and then an OR sub-condition leaves both as OR, so
        // buildExpression yields an Or operator.
        applyConditionType(condition.getConditionType());
    }
    
    private void applyConditionType(FilterConditionType type) 
    {
        for (FilterExpressionSubCondition condition : subConditions)
        {
            condition.setConditionType(type);
        }
    }
    
    public void addSubCondition(String queryName, String queryValue, FilterConditionType joinType, CompareOperatorType operatorType) {
        addSubCondition(new FilterExpressionSubCondition(queryName, queryValue, joinType, operatorType));
    }
    
        
    public void removeSubCondition(int index)
    {
        // An index outside the list throws IndexOutOfBoundsException; the remaining sub-conditions
        // keep their types.
        subConditions.remove(index);
    }

    public FilterExpressionSubCondition getSubCondition(int index)
    {
        return subConditions.get(index);
    }
}
