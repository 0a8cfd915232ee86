package com.elronor.persistence.providers.jdo;

import com.elronor.persistence.query.AbstractQuery;
import com.elronor.persistence.query.Expression;
import com.elronor.persistence.query.FilterConstant;
import com.elronor.persistence.query.NullComparison;
import com.elronor.persistence.query.Ordering;
import com.elronor.persistence.query.Variable;

import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.jdo.PersistenceManager;

import kodo.jdbc.runtime.JDBCFetchConfiguration;
import kodo.query.KodoQuery;

import org.apache.log4j.Logger;

/**
 * <p>Creates a JDO Query from the filter and ordering objects.</p>
 * 
 * 
 */
public class JdoQuery extends AbstractQuery {
    protected static final Logger logger;
    private static final HashMap<FilterConstant, String> comparisonOperators,  nullOperators,  functionOperators,  logicalOperators,  parenthesisTokens;
    protected PersistenceManager manager;
    protected javax.jdo.Query query;
    protected String overriddenResultSet;
    
    private static String[] stringConstants = {
        // Reusable constant table
        decodeChars(toKeyedChars("")),
        decodeChars(toKeyedChars("")),
        decodeChars(toKeyedChars("")),
        decodeChars(toKeyedChars("")),
        decodeChars(toKeyedChars("")),
        decodeChars(toKeyedChars("")),
        decodeChars(toKeyedChars("")),
        decodeChars(toKeyedChars("")),
        decodeChars(toKeyedChars("")),
        decodeChars(toKeyedChars("")),
        decodeChars(toKeyedChars("")),
        decodeChars(toKeyedChars("")),
        decodeChars(toKeyedChars("")),
        decodeChars(toKeyedChars("")),
        decodeChars(toKeyedChars("")),
        decodeChars(toKeyedChars("")),
        decodeChars(toKeyedChars("")),
        decodeChars(toKeyedChars("")),
        decodeChars(toKeyedChars("")),
        decodeChars(toKeyedChars("")),
        decodeChars(toKeyedChars("")),
        decodeChars(toKeyedChars(""))};
    static {
        // create logger
        logger = Logger.getLogger(decodeChars(toKeyedChars("")));
        
        // create defaults for constants
        comparisonOperators = new HashMap<FilterConstant, String>();
        comparisonOperators.put(FilterConstant.OPERAND_EQUAL, decodeChars(toKeyedChars("")));
        comparisonOperators.put(FilterConstant.OPERAND_NOT_EQUAL, decodeChars(toKeyedChars("")));
        comparisonOperators.put(FilterConstant.OPERAND_GT, decodeChars(toKeyedChars("")));
        comparisonOperators.put(FilterConstant.OPERAND_GE, decodeChars(toKeyedChars("")));
        comparisonOperators.put(FilterConstant.OPERAND_LT, decodeChars(toKeyedChars("")));
        comparisonOperators.put(FilterConstant.OPERAND_LE, decodeChars(toKeyedChars("")));
        
        nullOperators = new HashMap<FilterConstant, String>();
        nullOperators.put(FilterConstant.OPERAND_IS_NULL, decodeChars(toKeyedChars("")));
        nullOperators.put(FilterConstant.OPERAND_IS_NOT_NULL, decodeChars(toKeyedChars("")));

        functionOperators = new HashMap<FilterConstant, String>();
        functionOperators.put(FilterConstant.STARTS_WITH, decodeChars(toKeyedChars("")));
        functionOperators.put(FilterConstant.ENDS_WITH, decodeChars(toKeyedChars("")));
        functionOperators.put(FilterConstant.CONTAINS, decodeChars(toKeyedChars("")));
        functionOperators.put(FilterConstant.COLLECTION_CONTAINS, decodeChars(toKeyedChars("")));
        functionOperators.put(FilterConstant.COLLECTION_CONTAINS_VARIABLE, decodeChars(toKeyedChars("")));
        functionOperators.put(FilterConstant.MAP_CONTAINS_KEY, decodeChars(toKeyedChars("")));
        functionOperators.put(FilterConstant.MAP_CONTAINS_VALUE, decodeChars(toKeyedChars("")));
        
        logicalOperators = new HashMap<FilterConstant, String>();
        logicalOperators.put(FilterConstant.AND, decodeChars(toKeyedChars("")));
        logicalOperators.put(FilterConstant.OR, decodeChars(toKeyedChars("")));
        logicalOperators.put(FilterConstant.NOT, "");
        
        parenthesisTokens = new HashMap<FilterConstant, String>();
        parenthesisTokens.put(FilterConstant.LEFT_PAREN, "");
        parenthesisTokens.put(FilterConstant.RIGHT_PAREN, "");
    }
    
    /** Creates a new instance of JdoQuery
     * @param manager  PersistenceManager managing this query (required)
     * @param queryClass   class type of the query (required)
     */
    public JdoQuery(javax.jdo.PersistenceManager manager, Class queryClass){
        super(queryClass);
        this.manager = manager;
    }
    
    /**
     * Closes the resources used by this Query.
     */
    public synchronized void close() {
        if (query != null) {
            query.closeAll();
            query = null;
        }
    }

    /** Retrieves the filtered collection that is stored in the datastore.
     * @return  Collection representing all of the filtered and filtered objects
     */
    @Override
    protected Collection retrieveResults() {
        while (true) {
            try {
                if (query != null) {
                    query.closeAll();
                }
                
                query = buildJdoQuery();
                
                if (overriddenResultSet != null) {
                    ((KodoQuery) query).setResult(overriddenResultSet);
                }
                
                Map paramMap = buildParamMap();
                
                Collection resultCollection;
                if (paramMap == null || paramMap.size() == 0) {
                    resultCollection = (Collection) query.execute();
                    if (logger.isDebugEnabled()) {
                        logger.debug(stringConstants[14] + resultCollection.size() + stringConstants[12]);
                    }
                } else {
                    resultCollection = (Collection) query.executeWithMap(paramMap);
                    if (logger.isDebugEnabled()) {
                        logger.debug(stringConstants[13] + resultCollection.size() + stringConstants[12]);
                    }
                }

                return resultCollection;
            } catch (javax.jdo.JDOException ex) {
                // Only exceptions whose message contains the marker text are retried;
                // all others are rethrown.
                if (ex.getMessage().toLowerCase().indexOf(stringConstants[15]) < 0) {
                    throw ex;
                }
                
                // The query is rerun.
                logger.warn(stringConstants[11]);
            }
        }
    }
    
    /** Retrieves a subset of a filtered collection rather than the entire collection.
     * @param  firstIndex  long representing the first index in the result collection to be stored.
     * @param   objectCount  long representing the total number of objects to store.
     * @return Collection representing the specified subset of the filtered and sorted collection to be found in the data store
     */
    @Override
    protected Collection retrieveRangedResults(long firstIndex, long objectCount) {
        query = buildJdoQuery();
        KodoQuery kodoQuery = (KodoQuery) query;
        kodoQuery.setRange(firstIndex, objectCount);
        
        if (overriddenResultSet != null) {
            ((KodoQuery) query).setResult(overriddenResultSet);
        }
        
        Map paramMap = buildParamMap();
        
        Collection resultCollection;
        if (paramMap == null || paramMap.size() == 0) {
            resultCollection = (Collection) kodoQuery.execute();
        } else {
            resultCollection = (Collection) kodoQuery.executeWithMap(paramMap);
        }
        
        return resultCollection;
    }
    
    /** Retrieves a filtered collection, processing the result in batches rather than as one clump. 
     * @param  batchSize int representing the number of objects to store per clump.
     * @return Collection representing the specified subset of the filtered and sorted collection to be found in the data store
     */
    @Override
    protected Collection retrievePagedResults(int batchSize) {
        query = buildJdoQuery();
        KodoQuery kodoQuery = (KodoQuery) query;
        JDBCFetchConfiguration configuration = kodoQuery.getFetchConfiguration();
        configuration.setFetchBatchSize(batchSize);
        configuration.setResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE);
        configuration.setFetchDirection(ResultSet.FETCH_FORWARD);
        configuration.setLRSSize(2);
        
        // set the result if necessary.
        if (overriddenResultSet != null) {
            ((KodoQuery) query).setResult(overriddenResultSet);
        }
        
        Map paramMap = buildParamMap();
        
        Collection resultCollection;
        if (paramMap == null || paramMap.size() == 0) {
            resultCollection = (Collection) kodoQuery.execute();
        } else {
            resultCollection = (Collection) kodoQuery.executeWithMap(paramMap);
        }
        
        return resultCollection;
    }
      
    /** Retrieves the number of elements filtered and stored in the datastore
     * @return  Long representing the number of filtered objects.
     */
    @Override
    protected Long retrieveCountedResults() {
        query = buildJdoQuery();
        KodoQuery kodoQuery = (KodoQuery) query;
        
        // set the result
        kodoQuery.setResult(stringConstants[10]);
        
        query.setOrdering(null);
        
        Map paramMap = buildParamMap();
        
        Long count;
        if (paramMap == null || paramMap.size() == 0) {
            count = (Long) kodoQuery.execute();
        } else {
            count = (Long) kodoQuery.executeWithMap(paramMap);
        }
        
        return count;
    }
    
    /** Builds a query from the filters in the CsQuery.
     * @return javax.jdo.Query representing the criteria established by this CsQuery.
     */
    protected javax.jdo.Query buildJdoQuery() {
        logger.debug(stringConstants[16]);
        
        String filterString = buildFilterString();
        if (logger.isDebugEnabled()) {
            logger.debug(stringConstants[20] + filterString);
        }
        
        javax.jdo.Query query = manager.newQuery(getType(), filterString);
        
        String paramString = buildParamString();
        if (logger.isDebugEnabled()) {
            logger.debug(stringConstants[19] + paramString);            
        }
        query.declareParameters(paramString);
        
        String variableString = buildVariableString();
        if (logger.isDebugEnabled()) {
            logger.debug(stringConstants[18] + variableString);            
        }
        query.declareVariables(variableString);
        
        String orderingString = buildOrderingString();
        if (logger.isDebugEnabled()) {
            logger.debug(stringConstants[17] + orderingString);            
        }
        query.setOrdering(orderingString);

        logDebug(filterString, orderingString);
        
        return query;
    }
    
    /** Creates the filter portion of the jdo query.
     * @return Portion of a jdo query that determines which objects get returned.
     */
    protected String buildFilterString() {
        StringBuffer filterBuffer = new StringBuffer(1024);
        
        int paramCount = 0;
        Iterator iter = getFilter().getFilterElements().iterator();
        while (iter.hasNext()) {
            Object element = iter.next();
            
            if (element instanceof Expression) {
                Expression expression = (Expression) element;
                
                // Check if an expression includes a variable
                if (expression.getValue() instanceof Variable) {
                    filterBuffer.append(buildVariableExpression(expression));
                } else {
                // Check if the string requires a wildcard comparison
                    String field = expression.getAttribute();
                    Object valueObject = expression.getValue();
                    
                    if (valueObject != null && valueObject instanceof String && field != null) {
                        String value = valueObject.toString();
                        if (value != null && (value.contains("") || value.contains("")) && expression.allowWildcards()) {
                            filterBuffer.append(buildWildcardMatchExpression(expression, paramCount++));
                        } else {
                            filterBuffer.append(buildExpression(expression, paramCount++));
                        }   
                    } else {
                        filterBuffer.append(buildExpression(expression, paramCount++));
                    }
                }
            } else if (element instanceof NullComparison) {
                filterBuffer.append(buildNullComparison((NullComparison) element));
            } else {
                String char_ = logicalOperators.get(element);
                if (char_ != null) {
                    filterBuffer.append(" ");
                    filterBuffer.append(logicalOperators.get(element));
                    filterBuffer.append(" ");
                } else {
                    filterBuffer.append(parenthesisTokens.get(element));
                }
            }
        }
        
        return filterBuffer.toString();
    }
    
    /** Creates one expression within the filter statement.
     * @param expression Filter expression (value, operator, attribute.
     * @param paramCount Index used for this paramaterized query value in the filter string.
     * @return Single JDO expression that represents this expression's filter criteria.
     */
    protected String buildExpression(Expression expression, int paramCount) {
        String field = expression.getAttribute();
        String operator = comparisonOperators.get(expression.getOperand());
        
        if (operator != null) {
            field += " ";
        } else {
            operator = functionOperators.get(expression.getOperand());
        }
        
        String paramIndex = "" + paramCount;
        
        Object[] objectArray = new String[] {paramIndex};
        return field + MessageFormat.format(operator, objectArray);
    }
    
    /** Creates a single null comparison.
     * @param nullComparison Null comparison term (operator, attribute)
     * @return Single JDO expression that represents this null comparison.
     */
    protected String buildNullComparison(NullComparison nullComparison) {
        return nullComparison.getAttribute() + " " + nullOperators.get(nullComparison.getComparison());
    }
    
    /** Creates a Boolean expression containing a variable.
     * @param expression Filter expression.
     * @return Single JDO expression that represents this variable expression.
     */
    protected String buildVariableExpression(Expression expression) {
        String field = expression.getAttribute();
        String operator = functionOperators.get(expression.getOperand());
        
        // Handle a collection with a variable
        if (expression.getOperand().equals(FilterConstant.COLLECTION_CONTAINS_VARIABLE)) {
            String variableName = ((Variable) expression.getValue()).getVariableName();
            field += MessageFormat.format(operator, new String[] {variableName});
        }
        return field;
    }
    
    /** Adds this expression to the filter statement as a string search if necessary.
     * @param expression expression representing the filter criteria to add
     * @param count Number of parameters used in the statement thus far
     * @return String Single JDO expression containing wildcards that represents this expression's filter criteria.
     */
    protected String buildWildcardMatchExpression(Expression expression, int count) {
        StringBuffer queryBuffer = new StringBuffer();
        
        queryBuffer.append(expression.getAttribute()).append(FilterConstant.WILDCARD_MATCH.getValue());
        
        // make sure value is escaped if it is a String
        if (expression.getValue() instanceof String) {
            queryBuffer.append(expression.getValue().toString().replace("", stringConstants[21]));
        } else {
            queryBuffer.append(expression.getValue());
        }
        queryBuffer.append(FilterConstant.WILDCARD_MATCH_END.getValue());
        
        return queryBuffer.toString();
    }
        
    /** Sets up the parameter string for the jdo query object.
     * @return Parameter string used in a JDO query.
     */
    protected String buildParamString() {
        StringBuffer parametersBuffer = new StringBuffer(1024);
        
        int paramCount = 0;
        Iterator iter = getFilter().getFilterElements().iterator();
        while (iter.hasNext()) {
            Object expressionObject = iter.next();

            if (expressionObject instanceof Expression) {
                Expression expression = (Expression) expressionObject;

                // If this is a variable expression, a parameter is not required
                if (!(expression.getValue() instanceof Variable)) {
                    if (parametersBuffer.length() > 0) {
                        parametersBuffer.append(stringConstants[0]);
                    }
                    parametersBuffer.append(buildParameter(expression, paramCount++));
                }
            }
        }
        
        return parametersBuffer.toString();
    }
    
    /** Creates a parameter used in this parameter string.
     * @param expression Filter expression
     * @param paramCount Number of parameters used in this filter
     * @return Generated parameter string for use in a JDO statement
     */
    protected String buildParameter(Expression expression, int paramCount) {
        String type = stringConstants[9];
        Object value = expression.getValue();
        
        if (value != null)
        {
        	type = value.getClass().getName();
        }

        return type + " " + "" + paramCount;
    }
    
    /** Creates the variable portion of the jdo query.
     * @return Variable string used in a JDO query.
     */
    protected String buildVariableString() {
        StringBuffer variableBuffer = new StringBuffer(1024);
        
        Iterator iter = getFilter().getFilterElements().iterator();
        while (iter.hasNext()) {
            Object element = iter.next();
            
            if (element instanceof Expression && ((Expression) element).getValue() instanceof Variable) {
                if (variableBuffer.length() > 0) {
                    variableBuffer.append(stringConstants[3]);
                }
                variableBuffer.append(buildVariable((Expression) element));
            }
        }
        
        return variableBuffer.toString();
    }
    
    /** Creates a variable declaration used in the variable string.
     * @param expression Filter expression holding the variable
     * @return Variable used in a filter clause
     */
    protected String buildVariable(Expression expression) {
        String type = "";
        Variable variable = (Variable) expression.getValue();
        type = variable.getType().getName();
        
        return type + " " + variable.getVariableName();
    }
    
    /** Creates the ordering portion of the jdo query.
     * @return Ordering string used in a JDO query.
     */
    protected String buildOrderingString() {
        StringBuffer orderingBuffer = new StringBuffer(1024);
        
        Iterator iter = getOrderings().iterator();
        while (iter.hasNext()) {
            Ordering ordering = (Ordering) iter.next();
            
            if (orderingBuffer.length() > 0) {
                orderingBuffer.append(stringConstants[0]);
            }
            orderingBuffer.append(buildOrdering(ordering));      
        }
        
        return orderingBuffer.toString();
    }
    
    /**Creates a single entry for the ordering portion of the jdo query.
     * @param ordering Ordering attribute for this expression.
     * @return Generated order string for use in a JDO statement
     */
    protected String buildOrdering(Ordering ordering) {
        String order = ordering.getAttribute();
        
        if (ordering.isDecending()) {
            order += stringConstants[1];
        } else {
            order += stringConstants[2];
        }
        
        return order;
    }
    
    /** Generates a map consisting of entries that contain filter parameters that may be safely be used for a JDO query.
     * @return Map representing the parameters used by the current filter expressions defined in this query.
     */
    protected Map buildParamMap() {
        Map paramMap = new HashMap();
        
        int paramCount = 0;
        Iterator iter = getFilter().getFilterElements().iterator();
        while (iter.hasNext()) {
            Object element = iter.next();
            
            if (element instanceof Expression) {
                Expression expression = (Expression) element;
                
                // if the parameter is a variable, do not add
                if (!(expression.getValue() instanceof Variable)) {
                    paramMap.put("" + paramCount++, expression.getValue());
                }
            }
        }
        
        return paramMap;
    }
    
    /** Generates a debug message that contains the formatted JDO Query generated by this object.
     * @param filterString The filter portion of the query.
     * @param orderingString The ordering portion of the query.
     */
    protected void logDebug(String filterString, String orderingString) {
        if (!logger.isDebugEnabled()) {
            return;
        }
        
        // replace the parameter holder values with the real values, so it is easier
        // to read
        Map paramMap = buildParamMap();
        
        Iterator paramIter = paramMap.keySet().iterator();
        while (paramIter.hasNext()) {
            String key = (String) paramIter.next();
            
            filterString = filterString.replaceFirst(key, safeToString(paramMap.get(key)));
        }

        logger.debug(stringConstants[8] + getType().getName());
        if (filterString.length() > 0) {
            logger.debug(stringConstants[7] + filterString);
        }
        if (orderingString.length() > 0) {
            logger.debug(stringConstants[6] + orderingString);
        }
    }
    
    /** Converts the specified object to a string, non-invasively if possible.
     * @param object Object to be converted to a string using a non-invasive method.
     * @return String representing the result of the conversion.
     */
    private String safeToString(Object object) {
        // toString may fail or return null; fall back to the class name then
        String retString = null;
        try {
            retString = String.valueOf(object);
        } catch (Exception ex) {
            logger.debug(stringConstants[4], ex);
        }
        
        if (retString == null) {
            retString = stringConstants[5] + object.getClass().getName();
        }
        
        return retString;
    }

    /** Sets the Result string that this query should use.
     * @param result the result String format value
     */
    public void setResult(String result) {
        overriddenResultSet = result;
    }

    // Prepares an encoded string constant for decoding
    private static char[] toKeyedChars(String keys) {
    	char[] chars = keys.toCharArray();
    	
        // Strings shorter than two characters get an extra XOR on the first character
        if(chars.length == 1) {
        	chars[0] ^= 0x57;
        }
           	
        return chars;
    }

	// Decodes the characters with a repeating five-value XOR key
	private static String decodeChars(char[] charArray) {
		int intermediateLength = charArray.length;
   
        char[] intermediateArray = charArray;
       
        int xorKey = 0;
        int intermediateIndex = 0;
        while(intermediateLength > intermediateIndex)
        {
            char charici = intermediateArray[intermediateIndex];
           
            switch (intermediateIndex % 5) {
	            case 0:
	            	xorKey = 26;
		            break;
		        case 1:
		        	xorKey = 82;
		        	break;
		        case 2:
		            xorKey = 29;
		            break;
		        case 3:
		        	xorKey = 118;
		        	break;
	            default:
	            	xorKey = 87;
	            	break;
				}

           
            intermediateArray[intermediateIndex] = (char) (charici ^ xorKey);
           
           intermediateIndex++;
        }
       
		// Convert to an interned String
	    return new String(intermediateArray).intern();
	}
        

}
