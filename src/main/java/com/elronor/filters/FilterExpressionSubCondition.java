/*
 * Holds one comparison: a data type string, a value, a compare operator type, and the AND/OR type
 * that joins it to its neighbours. It can be built from those four parts, or from an existing
 * CompareOperator whose type becomes operatorType and whose two operand values become dataType and
 * value. buildExpression turns it back into that CompareOperator shape.
 */
package com.elronor.filters;

import com.elronor.alerts.sources.criteria.CompareOperator;
import com.elronor.alerts.sources.criteria.CompareOperatorType;
import com.elronor.alerts.sources.criteria.Expression;
import com.elronor.alerts.sources.criteria.LogicalOperatorType;
import com.elronor.alerts.sources.criteria.SourceDataOperand;
import com.elronor.alerts.sources.criteria.ValueOperand;

public class FilterExpressionSubCondition {
	
	private FilterConditionType conditionType = FilterConditionType.AND;
	private String dataType;
	private String value;
	private CompareOperatorType operatorType;	
	
	public FilterExpressionSubCondition(String dataType, String value,
			FilterConditionType conditionType, CompareOperatorType operatorType) {
		super();
		this.conditionType = conditionType;
		this.operatorType = operatorType;
		setTypeAndValue(dataType,value);
	}
	
	/**
	 * Requires the left operand to be a SourceDataOperand and the right a ValueOperand, each
	 * holding a String value. Otherwise the casts throw ClassCastException, and a null operand
	 * fails at getValue. The join type comes from FilterConditionType.fromLogicalOperatorType.
	 */
	public FilterExpressionSubCondition(CompareOperator criteriaFilterItem,
			LogicalOperatorType logicalOperatorType) {
	    
		super();
		this.conditionType = FilterConditionType.fromLogicalOperatorType(logicalOperatorType);
		this.operatorType = criteriaFilterItem.getType();
		
		SourceDataOperand leftSourceDataOperand = 
			(SourceDataOperand) criteriaFilterItem.getLeftOperand();
		ValueOperand rightValueOperand = (ValueOperand) criteriaFilterItem.getRightOperand();		
		setTypeAndValue((String)leftSourceDataOperand.getValue(),(String)rightValueOperand.getValue());
		
    }

    /**
     * Builds a new CompareOperator from the current fields on each call, so setters affect later
     * builds but not ones already returned. For example, dataType "status" and value "open" give
     * CompareOperator(operatorType, SourceDataOperand("status"), ValueOperand("open")).
     */
    public  Expression buildExpression() {
		return toCompareOperator();
	}
	
	public FilterConditionType getConditionType() {
		return conditionType;
	}
	
	public void setConditionType(FilterConditionType conditionType) {
		this.conditionType = conditionType;
	}
	
	public String getDataType() {
		return dataType;
	}
	
	public String getValue() {
		return value;
	}
	
	public CompareOperatorType getOperatorType() {
		return operatorType;
	}
	
	public void setOperatorType(CompareOperatorType operatorType) {
		this.operatorType = operatorType;
	}
	
	public void setTypeAndValue(String dataType, String value) {
		this.dataType = dataType;
		this.value = value;
	}	
	
	private CompareOperator toCompareOperator() {
		return new CompareOperator(this.operatorType, new SourceDataOperand(dataType), 
				new ValueOperand(this.value));
	}	

}
