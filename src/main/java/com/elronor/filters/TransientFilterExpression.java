/*
 * Turns a FilterExpression's stored expression into an editable, ordered list of conditions and
 * writes the list back as an expression. On construction a LogicalOperator yields one condition
 * per operand, each given that operator's type, and a bare CompareOperator yields a single AND
 * condition. A null filter or a null expression leaves the list empty. Callers add or remove
 * conditions and then call prepareForStore, which calls delete() on the old expression. It then
 * stores either the lone condition's expression or a LogicalOperator holding all of them in list
 * order.
 */
package com.elronor.filters;

import com.elronor.alerts.sources.criteria.CompareOperator;
import com.elronor.alerts.sources.criteria.CompareOperatorType;
import com.elronor.alerts.sources.criteria.Expression;
import com.elronor.alerts.sources.criteria.LogicalOperator;
import com.elronor.alerts.sources.criteria.LogicalOperatorType;

import java.util.ArrayList;
import java.util.Collection;

public class TransientFilterExpression {
	
	private FilterExpression filterExpression;
	private ArrayList<FilterExpressionCondition> conditions = new ArrayList<FilterExpressionCondition>();

	public TransientFilterExpression(FilterExpression filterExpression) {
		super();
		this.filterExpression = filterExpression;
		loadConditionsFromExpression();
	}
	
	public void addCondition(String dataType, String value,
			FilterConditionType filterConditionCondition, 
			CompareOperatorType operatorType) {
		
		addCondition(new FilterExpressionCondition(dataType, value, filterConditionCondition, operatorType));
		
	}
	
	/**
	 * After the add, every entry, including earlier ones, takes the new condition's join type.
	 * Example: two OR conditions plus an added AND condition leave all three as AND.
	 */
	public void addCondition(FilterExpressionCondition condition) {
		conditions.add(condition);
		setAllConditionTypes(condition.getConditionType());
	}
	
	public void removeCondition(int index) {
		conditions.remove(index);
	}
	
	public FilterExpressionCondition getCondition(int index) {
		return conditions.get(index);
	}
	
	public int getConditionCount() {
		return conditions.size();
	}
	
	/**
	 * Returns the live list, so additions made through it skip the join-type syncing done by
	 * addCondition.
	 */
	public Collection<FilterExpressionCondition> getConditions() {
		return conditions;
	}
	
	/**
	 * Requires a non-null filterExpression. With zero conditions the else branch stores an empty
	 * LogicalOperator of type And.
	 */
	public void prepareForStore() {
		
		if (filterExpression.getExpression() != null) {
			
			filterExpression.getExpression().delete();
			
		}
		
		// One condition is stored bare, without a LogicalOperator, which is the shape the
		// constructor reads back as a single AND condition.
		if (conditions.size() == 1) {
			
			filterExpression.setExpression(conditions.get(0).buildExpression());
			
		} else {

			LogicalOperator logicalOperator = new LogicalOperator(determineOperatorType());
			
			
			for (FilterExpressionCondition condition : conditions) {
				
				logicalOperator.addOperand(condition.buildExpression());
				
			}
			
			filterExpression.setExpression(logicalOperator);
			
		}
		
	}
	
	/**
	 * Only the first condition decides the operator: AND maps to And and any other type to Or,
	 * while an empty list gives And.
	 */
	private LogicalOperatorType determineOperatorType() {
		
		LogicalOperatorType logicalOperator = LogicalOperatorType.And;
		
		if (conditions.size() > 0) {
			
			FilterConditionType conditionType = conditions.get(0).getConditionType();
			
			if (conditionType.equals(FilterConditionType.AND)) {
				logicalOperator = LogicalOperatorType.And;
			} else {
				logicalOperator = LogicalOperatorType.Or;
			}

		}
		
		return logicalOperator;
		
	}
	
	private void setAllConditionTypes(FilterConditionType conditionType) {
		
		for (FilterExpressionCondition condition : conditions) {
			condition.setConditionType(conditionType);
		}
		
	}
	
	private void loadConditionsFromExpression() {
		
        Expression expression = (filterExpression == null) ? 
        		null : filterExpression.getExpression();
		
		if (filterExpression != null && expression != null) {
			
			if (expression instanceof LogicalOperator) {
				
			    LogicalOperator logicalOperator = (LogicalOperator) expression;
				
				Collection<Expression> operands = logicalOperator.getOperands();
				
				for (Expression operand : operands) {
					FilterExpressionCondition condition = new FilterExpressionCondition(operand, logicalOperator.getType());
					
					conditions.add(condition);
				}
				
			} else if (expression instanceof CompareOperator) {
				
				FilterExpressionCondition condition = new FilterExpressionCondition(expression, LogicalOperatorType.And);
				
				conditions.add(condition);				
				
			}
			
		}
		
	}	
	
}
