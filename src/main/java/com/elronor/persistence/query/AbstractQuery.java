package com.elronor.persistence.query;

import com.elronor.persistence.Query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The implementation of {@link Query}. This query can be built one of two ways. Either a filter can be passed into the
 * constructor using the {@link #AbstractQuery(Class, Filter)} constructor or it can be built using the "append" methods.
 */
public abstract class AbstractQuery
    implements Query
{
    public static final String ASTERISK_WILDCARD = "";

    public static final String QUESTION_WILDCARD = "";
    
    /**
     * The {@link Class} for which this {@link Query} was created.
     */
    private Class type;
    
    /**
     * The {@link Filter} for this {@link Query}.
     */
    private Filter filter;
    
    /**
     * The {@link LinkedList} of {@link Ordering} objects which represent the ordering of the {@link Query}.
     */
    private LinkedList orderings = new LinkedList();
    
    /**
     * Whether or not the results are to be pinned to the cache.
     */
    private boolean pinToCache;
    
    /**
     * Constructor 
     */
    protected AbstractQuery(Class type)
    {
        this(type, new Filter());
    }
    
    /**
     * Constructor
     */
    protected AbstractQuery(Class type, Filter filter)
    {
        this.type   = type;
        this.filter = filter;
    }

    
    /**
     * @see Query#getType()
     */
    public Class getType()
    {
        return type;
    }
    
    /**
     * @see Query#getFilter()
     */
    public Filter getFilter()
    {
        return filter;
    }
    
    public List getOrderings()
    {
        return Collections.unmodifiableList(orderings);
    }
    
    /**
     * @see Query#setPinToCache(boolean)
     */
    public void setPinToCache(boolean pinToCache)
    {
        this.pinToCache = pinToCache;
    }
    
    /**
     * @see Query#getPinToCache()
     */
    public boolean getPinToCache()
    {
        return this.pinToCache;
    }
    
    
    /**
     * @see Query#findFirst()
     */
    public Object findFirst()
    {
        // Retrieve the first result
        Collection results = retrieveRangedResults(0, 1);
        
        try
        {
            if (results != null && results.size() != 0)
            {
                // Return the first result
                return results.iterator().next();
            }
            
            // No results, so return null
            return null;
        }
        finally
        {
            // Make sure we release all resources
            close();
        }
    }
    
    
    /**
     * @see Query#findOnly()
     */
    public Object findOnly()
    {
        // Retrieve the leading results from the query
        Collection results = retrieveRangedResults(0, 1);

        try
        {
            // If the results are null or there are no elements, return null
            if (results == null || results.size() == 0)
            {
                return null;
            }
            
            // If there are more than one element, throw an IllegalStateException 
            if (results.size() > 1)
            {
                throw new IllegalStateException(messages[0]);
            }
            
            // Return the only element
            return results.iterator().next();
        }
        finally
        {
            // Make sure we release all resources
            close();
        }
    }

    
    /**
     * @see Query#execute()
     */
    public List execute()
    {
        return (List)execute(true);
    }

    
    /**
     * @see Query#execute(boolean)
     */
    public Collection execute(boolean isLarge)
    { 
        Collection retVal = null;
        
        if (isLarge)
        {
            retVal = retrieveResults();
            
            // Copy the results into a list, then close the query.
            retVal = new ArrayList(retVal);
            close();
        }
        else
        {
            // The results are returned without closing the query.
            retVal = retrieveResults();
        }
        
        return retVal;
    }

    
    /**
     * @see Query#executePagedQuery(int)
     */
    public List executePagedQuery(int pageSize)
    {
        return (List)retrievePagedResults(pageSize);
    }
    
    /**
     * @see Query#executeRangedQuery(long, long)
     */
    public List executeRangedQuery(long startIndex, long endIndex)
    {
        return (List)retrieveRangedResults(startIndex, endIndex);
    }
    
    
    /**
     * @see Query#executeCountQuery()
     */
    public Long executeCountQuery()
    {
        return retrieveCountedResults();
    }
    
    
    /**
     * @see Query#execute(int)
     */
    public List execute(int maxResults)
    {
        return execute(0, maxResults);
    }
    
    /**
     * @see Query#execute(int, int)
     */
    public List execute(int rangeStart, int maxResults)
    {
        // Some basic precondition checking
        if (rangeStart < 0)
        {
            throw new IllegalArgumentException(messages[2]);
        }
        
        if (maxResults <= 0)
        {
            throw new IllegalArgumentException(messages[1]);
        }
        
        // Retrieve the results
        Collection results = retrieveResults();
        
        // The range starts past the end of the results, so simply return.
        if (rangeStart >= results.size())
        {
            close();
            return Collections.EMPTY_LIST;
        }
        
        // Create a new list preallocated to maxResults
        ArrayList returnList = new ArrayList(maxResults);
        int index = 0;
        Iterator resultsIterator = results.iterator();
        
        // Peel off the first entries until we're at the start of our range
        while (resultsIterator.hasNext() && index < rangeStart)
        {
            resultsIterator.next();
            index++;
        }
        
        // Start adding elements to the list until either we run out of elements or our selection is of the correct
        // size
        index = 0;
        while (resultsIterator.hasNext())
        {
            returnList.add(resultsIterator.next());
            index++;
            
            if (index == maxResults)
            {
                // Trim to size, but it really should be unnecessary
                returnList.trimToSize();
                break;
            }
        }
        
        // We better close
        close();
        
        return returnList;
    }

    
    /**
     * Executes the query and retrieves all Object results in the data source.
     * @return A collection of Objects matching the query.
     */
    protected abstract Collection retrieveResults();

    /**
     * Executes the query and retrieve all Objects from the data source with
     * paged results.
     * @param pageSize
     * @return the paged results.
     */
    protected abstract Collection retrievePagedResults(int pageSize);
    
    /**
     * Executes the query and retrieves all Objects from the data source within
     * a range specified by startIndex and endIndex.
     * @param startIndex
     * @param endIndex
     * @return the results within the range.
     */
    protected abstract Collection retrieveRangedResults(long startIndex, long endIndex);
    
    /**
     * Executes the query to retrieve a count of the objects that match the query.
     * @return a Long object representing the number of objects that match
     *         the query.
     */
    protected abstract Long retrieveCountedResults();

    
    /**
     * Frees up any resources held by the Query object.
     * @throws Throwable 
     */
    @Override
    protected void finalize()
        throws Throwable
    {
        close();
        super.finalize();
    }
    
    
    /**
     * For the remaining methods, please see {@link Query}
     */
    public Query appendEQ(String memberName, Object value)
    {
        filter.appendEQ(memberName, value);
        return this;
    }
    
    public Query appendEQ(String memberName, Object value, boolean allowWildcards)
    {
        filter.appendEQ(memberName, value, allowWildcards);
        return this;
    }
    
    public Query appendNE(String memberName, Object value)
    {
        filter.appendNE(memberName, value);
        return this;
    }

    public Query appendGT(String memberName, Object value)
    {
        filter.appendGT(memberName, value);
        return this;
    }

    public Query appendGE(String memberName, Object value)
    {
        filter.appendGE(memberName, value);
        return this;
    }

    public Query appendLT(String memberName, Object value)
    {
        filter.appendLT(memberName, value);
        return this;
    }

    public Query appendLE(String memberName, Object value)
    {
        filter.appendLE(memberName, value);
        return this;
    }

    public Query appendIsNull(String memberName)
    {
        filter.appendIsNull(memberName);
        return this;
    }

    public Query appendNot()
    { 
        filter.appendNot();
        return this;
    }

    public Query appendIsNotNull(String memberName)
    {
        filter.appendIsNotNull(memberName);
        return this;
    }

    public Query appendStartsWith(String memberName, Object value)
    {
        filter.appendStartsWith(memberName, value);
        return this;
    }
    
    public Query appendEndsWith(String memberName, Object value)
    {
        filter.appendEndsWith(memberName, value);
        return this;
    }
    
    public Query appendContains(String memberName, Object value)
    {
        filter.appendContains(memberName, value);
        return this;
    }
    
    public Query appendCollectionContains(String memberName, Object value)
    {
        filter.appendCollectionContains(memberName, value);
        return this;
    }
    
    public Query appendCollectionContainsVariable(String memberName, Class valueType, String variableName)
    {
        filter.appendCollectionContainsVariable(memberName, valueType, variableName);
        return this;
    }

    public Query appendMapContainsKey(String memberName, Object value)
    {
        filter.appendMapContainsKey(memberName, value);
        return this;
    }

    public Query appendMapContainsValue(String memberName, Object value)
    {
        filter.appendMapContainsValue(memberName, value);
        return this;
    }

    public Query appendAnd()
    {
        filter.appendAnd();
        return this;
    }

    public Query appendOr()
    {
        filter.appendOr();
        return this;
    }

    public Query appendBeginBlock()
    {
        filter.appendBeginBlock();
        return this;
    }

    public Query appendEndBlock()
    {
        filter.appendEndBlock();
        return this;
    }
    
    public boolean isFilterEmpty()
    {
        return filter.isEmpty();
    }
    
    public void appendAscendingOrder(String memberName)
    {
        orderings.add(new Ordering(memberName, false));
    }

    public void appendDescendingOrder(String memberName)
    {
        orderings.add(new Ordering(memberName, true));
    }
    
    /**
     * list of internal messages
     */
    private static String[] messages = {
        
        decodeChars(toKeyedChars("")),
        decodeChars(toKeyedChars("")),
        decodeChars(toKeyedChars("")) };

    private static char[] toKeyedChars(String s)
    {
        char[] chars = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 12;
        return chars;
    }

    private static String decodeChars(char[] chars)
    {
        for(int i = 0; chars.length > i; i++)
        {
            char c = chars[i];
            switch(i % 5)
            {
            case 0: // '\0'
                c ^= 'I';
                break;

            case 1: // '\001'
                c ^= 'N';
                break;

            case 2: // '\002'
                c ^= 'w';
                break;

            case 3: // '\003'
                c ^= 'a';
                break;

            default:
                c ^= '\f';
                break;
            }
            chars[i] = c;
        }

        return (new String(chars)).intern();
    }    
}
