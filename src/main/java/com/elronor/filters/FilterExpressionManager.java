package com.elronor.filters;

import com.dalrolia.cluster.tokenmanager.TokenManager;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;

import java.util.Collection;
import java.util.Collections;

import org.apache.log4j.Logger;

/**
 * This class is responsible for reading filter expressions from persistent storage.
 */
public class FilterExpressionManager {

    private static final Logger logger = Logger.getLogger(toDecodedString(toKeyedChars("")));
    private static FilterExpressionManager instance = null;
    
    
    /**
     * Return an instance of this filter expression manager.
     * @return return an instance of this filter expression manager.
     */
    public static FilterExpressionManager getInstance() {
        try{
	        TokenManager.getInstance().getToken(strings[3]);
	        
	        if (instance == null)
	            instance = new FilterExpressionManager();
        }finally{
	        TokenManager.getInstance().returnToken(strings[3]);
        }
        return instance;
    }
    
    private FilterExpressionManager() {
        // do nothing.
    }

    /**
     * Get a list of all filter expressions stored in persistent storage.
     * @return return a list of all filter expressions stored in persistent storage.
     * @throws FilterExpressionException Thrown if a exception occurs while retrieving filters.
     */
    public Collection<FilterExpression> getFilters() throws FilterExpressionException {
        Collection<FilterExpression> filters = Collections.emptyList();
        try {
            filters = getDataStoreManager().createQuery(FilterExpression.class).execute();
        }
        catch (Exception ex) {
            String errMsg = strings[1];
            logger.error(errMsg, ex);
            throw new FilterExpressionException(errMsg + strings[0] + ex.toString(), ex);
        }
        return filters;
    }

    /**
     * Get a filter expression from storage given a id (oid) value.
     * @param id id or oid of a filter in data persistent storage, such as in a database.
     * @return return  a filter expression from storage given a id (oid) value.
     * @throws FilterExpressionException thrown if the filter could not be retrieved.
     */
    public FilterExpression getFilterExpression(String id) throws FilterExpressionException {
        FilterExpression filter = null;
        
        try {
            if (id == null) {
                return null;
            }
            
            filter = (FilterExpression) getDataStoreManager().getObject(Long.valueOf(id), FilterExpression.class);
        } catch (Exception ex) {
            String errMsg = strings[2] + id;
            logger.error(errMsg, ex);
            throw new FilterExpressionException(errMsg + strings[0] + ex.toString(), ex);
        }
        return filter;
    }

    private DataStoreManager getDataStoreManager() {
        return DataStoreManagerManager.getInstance().currentDataStoreManager();    
    }
    
	private static char[] toKeyedChars(String s) {
		char ac[] = s.toCharArray();
		if(ac.length == 1)
			ac[0] = (char)(ac[0] ^ 0x21);
		return ac;
	}
	
	private static String toDecodedString(char ac[]) {
		int i = ac.length;
		for (int j = 0; j < i; j++) {
			char c = ac[j];
			int k = 0;
			switch(j % 5) {
			case 0: 
				k = 0x25;
				break;
			case 1: 
				k = 0x35;
				break;
			case 2: 
				k = 0x35;
				break;
			case 3: 
				k = 0x12;
				break;
			case 4: 
				k = 0x21;
				break;
			}
			ac[j] = (char)(c ^ k);
		}
		return (new String(ac)).intern();	
	}
    
    private static String strings[] = {
    	toDecodedString(toKeyedChars("")),
    	toDecodedString(toKeyedChars("")),
    	toDecodedString(toKeyedChars("")),
    	toDecodedString(toKeyedChars("")),
    };

}
