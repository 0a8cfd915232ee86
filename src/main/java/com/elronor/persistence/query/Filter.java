package com.elronor.persistence.query;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Class to represent a query filter expression.
 */
public class Filter implements Serializable
{
    /**
     * LinkedList containing expressions in the filter.
     */
    private LinkedList filterElements;
    
    static final long serialVersionUID = 6749800418517838191L;
    
    /**
     * Constructor
     */
    public Filter()
    {
        super();
        this.filterElements = new LinkedList();
    }
    
    /**
     * Get the filter elements.  This is a linked list of {@link Expression} rule members, with
     * special members representing the various logical ordering operators used for testing
     * more than one expression.  The order of this linked list is important to the creation
     * of a well formed filter rule.
     */
    public List getFilterElements()
    {
        return Collections.unmodifiableList(this.filterElements);
    }
    
    /**
     * Append an equality filter to the expression.  This attribute will be directly compared to
     * the value given.
     * @param attribute
     * @param value
     */
    public Filter appendEQ(String attribute, Object value)
    {
        appendExpression(attribute, FilterConstant.OPERAND_EQUAL, value);
        return this;
    }

    /**
     * Add an equality filter to the expression.  This attribute will be directly 
     * compared to the value given.
     * @param propertyName
     * @param value
     * @param allowWildcards
     */
    public Filter appendEQ(String propertyName, Object value, boolean allowWildcards)
    {
        appendExpression(propertyName, FilterConstant.OPERAND_EQUAL, value, allowWildcards);
        return this;
    }
    
    /**
     * Append a not equal filter to the expression.  This attribute will be checked to 
     * see if it does not match the value given.
     * @param attribute
     * @param value
     */
    public Filter appendNE(String attribute, Object value)
    {
        appendExpression(attribute, FilterConstant.OPERAND_NOT_EQUAL, value);
        return this;
    }

    /**
     * Append the greater than operand to the expression.  This attribute will be compared 
     * to check that it is greater than the value given.
     * @param attribute
     * @param value
     */
    public Filter appendGT(String attribute, Object value)
    {
        appendExpression(attribute, FilterConstant.OPERAND_GT, value);
        return this;
    }

    /**
     * Append the greater than or equal to operand to the expression.  This attribute
     * will be compared to see if it is greater than or equal to the value given. 
     * @param attribute
     * @param value
     */
    public Filter appendGE(String attribute, Object value)
    {
        appendExpression(attribute, FilterConstant.OPERAND_GE, value);
        return this;
    }

    /**
     * Append the less than operand to the expression.  This attribute will be compared 
     * to check that it is less than the value given.
     * @param attribute
     * @param value
     */
    public Filter appendLT(String attribute, Object value)
    {
        appendExpression(attribute, FilterConstant.OPERAND_LT, value);
        return this;
    }

    /**
     * Append the less than or equal to operand to the expression.  This is a direct 
     * comparison to see if the attribute is less than or equal to the value given.
     * @param attribute
     * @param value
     */
    public Filter appendLE(String attribute, Object value)
    {
        appendExpression(attribute, FilterConstant.OPERAND_LE, value);
        return this;
    }

    /**
     * Append an operand to check if the member is 'null.'
     * @param attribute
     */
    public Filter appendIsNull(String attribute)
    {
    	appendNullComparison(attribute, FilterConstant.OPERAND_IS_NULL);
    	return this;
    }

    public Filter appendNot()
    {
		filterElements.add(FilterConstant.NOT);
		return this;
    }

    /**
     * Append a filter to see if the attribute is not 'null.'
     * @param attribute
     */
    public Filter appendIsNotNull(String attribute)
    {
    	appendNullComparison(attribute, FilterConstant.OPERAND_IS_NOT_NULL);
    	return this;
    }

    /**
     * Add a filter to check if the member 'starts with' a given string.
     * @param attribute
     * @param value
     */
    public Filter appendStartsWith(String attribute, Object value)
    {
        appendExpression(attribute, FilterConstant.STARTS_WITH, value);
        return this;
    }

    /**
     * Add a filter to see if the attribute given 'ends with' the given string.
     * @param attribute
     * @param value
     */
    public Filter appendEndsWith(String attribute, Object value)
    {
        appendExpression(attribute, FilterConstant.ENDS_WITH, value);
        return this;
    }

    /**
     * Add the filter to see if this expression 'contains' the given value. 
     * @param attribute
     * @param value
     */
    public Filter appendContains(String attribute, Object value)
    {
        appendExpression(attribute, FilterConstant.CONTAINS, value);
        return this;
    }

    /**
     * Append the 'collection contains' constant to the expression.  This attribute 
     * will be checked to see if it contains the given value inside it.
     * @param attribute
     * @param value
     */
    public Filter appendCollectionContains(String attribute, Object value)
    {
        appendExpression(attribute, FilterConstant.COLLECTION_CONTAINS, value);
        return this;
    }
    
    /**
     * Append the 'Collection Contains' constant to the expression.  This attribute
     * will be checked to see if it contains the given variable inside it.  This is
     * used when the Query that this expression is appended to performs a join.
     * This uses a special Variable object that holds both the class of the variable and its name.
     * @param attribute
     * @param valueType
     * @param variableName
     */
    public Filter appendCollectionContainsVariable(String attribute, Class valueType, String variableName)
    {
        Variable var = new Variable(valueType, variableName);
        appendExpression(attribute, FilterConstant.COLLECTION_CONTAINS_VARIABLE, var);
        return this;
    }
    
    
    /**
     * Add the constant for map contains key. This attribute will be checked to see if 
     * the key given is contained within the map.
     * @param attribute
     * @param key
     */
    public Filter appendMapContainsKey(String attribute, Object key)
    {
        appendExpression(attribute, FilterConstant.MAP_CONTAINS_KEY, key);
        return this;
    }

    /**
     * Append a filter to see if the value given is contained within the map.
     * @param attribute
     * @param value
     */
    public Filter appendMapContainsValue(String attribute, Object value)
    {
        appendExpression(attribute, FilterConstant.MAP_CONTAINS_VALUE, value);
        return this;
    }

    /**
     * Append a logical AND to the expression
     */
    public Filter appendAnd()
    {
        filterElements.add(FilterConstant.AND);
        return this;
    }

    /**
     * Append a logical OR to the expression
     */
    public Filter appendOr()
    {
        filterElements.add(FilterConstant.OR);
        return this;
    }

    /**
     * Append the begin block to the expression
     */
    public Filter appendBeginBlock()
    {
        filterElements.add(FilterConstant.LEFT_PAREN);
        return this;
    }

    /**
     * Append the end block to the expression
     */
    public Filter appendEndBlock()
    {
        filterElements.add(FilterConstant.RIGHT_PAREN);
        return this;
    }
    
    /**
     * Check to see if this expression is empty.
     * @return 'true' if the expression is empty.
     */
    public boolean isEmpty()
    {
        return filterElements.isEmpty();
    }
    
    
    /**
     * Constructs and adds an expression to the query.
     * @param attribute The name of the object's attribute.
     * @param operand Comparative operand from {@link FilterConstant}.
     * @param value Value of the comparative operation.
     */
    protected void appendExpression(String attribute, FilterConstant operand, Object value)
    {
        filterElements.add(new Expression(attribute, operand, value));
    }
    
    
    /**
     * Constructs and adds an expression to the query.  This form of appending specifies if wildcards are allowed in
     * String comparisons.
     * @param attribute The name of the object's attribute.
     * @param operand Comparative operand from {@link FilterConstant}.
     * @param value Value of the comparative operation.
     * @param allowWildcards Set to true if wildcards will be used in String comparisons.
     */
    protected void appendExpression(String attribute, FilterConstant operand, Object value, boolean allowWildcards)
    {
        filterElements.add(new Expression(attribute, operand, value, allowWildcards));
    }
    
    
    /**
     * Constructs and adds a null comparison to the query
     * @param attribute the name of the object's attribute
     * @param operand comparison to be performed
     */
    protected void appendNullComparison(String attribute, FilterConstant operand)
    {
    	filterElements.add(new NullComparison(attribute, operand));
    }

    
    
    /**
     * Two filters are considered equal if they have the same elements and they
     * are in the same order.  Note that since filter contains expressions, order
     * of applying the filter rules is important.
     * @return 'true' if the two filters are logically equivalent.
     */
    @Override
    public boolean equals(Object obj)
    {
        // Check for reference equality
        if (this == obj)
        {
            return true;
        }
        
        // Check for type equality
        if (!(obj instanceof Filter))
        {
            return false;
        }

        // Cast to a filter
        Filter that = (Filter)obj;

        //equals on the linked list will compare each element
        if (!this.filterElements.equals(that.filterElements))
        {
            return false;
        }
        
        return true;
    }
    
    /**
     * Override hashCode to use the same values as equals.
     * 
     * @return A hash representing this object.
     */
    @Override
    public int hashCode()
    {
        return filterElements.hashCode();
    }
    
}
