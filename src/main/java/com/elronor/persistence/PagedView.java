/*
 * Runs a Query once and slices its full result into fixed-size pages, numbered from 1. getPage
 * executes the paged query, records the row count that getPageCount then uses, copies out the
 * requested page and closes the query, so each view serves a single getPage call.
 */
package com.elronor.persistence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

public class PagedView {
    private static final Logger log = Logger.getLogger(fromXorChars(toXorChars("")));

    private Query   query      = null;
    private int     pageSize;
    /**
     * Stays -1 until getPage has run.
     */
    private int     rowCount   = -1;
    @SuppressWarnings({"DuplicateStringLiteralInspection"})
	private static String strings[] = {
        fromXorChars(toXorChars("")),                                      //0
        fromXorChars(toXorChars("")),                                                   //1
    };	
    

    public PagedView(int pageSize, Query query) {
        if (pageSize <= 0) {
            throw new IllegalArgumentException();
        }
        if (query == null) {
            throw new IllegalArgumentException();
        }

        this.pageSize = pageSize;
        this.query = query;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getPageCount() {
        // Rounds up: 25 rows with pageSize 10 give 2 full pages plus one partial page, so 3.
        int pageCount = rowCount/pageSize;

        if (rowCount%pageSize != 0)  {
            pageCount++;
        }

        return pageCount;
    }

    public List getPage(int page) {
        if (page < 1) {
            throw new IndexOutOfBoundsException(strings[ 0 ] + page);
        }

		long time = System.currentTimeMillis();

        List resultList = query.executePagedQuery(pageSize);
        rowCount = resultList.size();

        List pageList =  pageOf(resultList, page);

        // After this the query field is null, so a second getPage call cannot execute it again.
        query.close ();
        query = null;

		if (log.isDebugEnabled ()) {
            log.debug(strings[ 1 ] + (System.currentTimeMillis() - time));
        }
	

        return pageList;
    }

    private List pageOf(List resultList, int page) {

        // For example, page 3 with pageSize 10 and 25 rows starts at index 20, and the loop copies
        // indexes 20 to 24, five items. Page 4 starts at 30 and returns the empty list.
        int firstIndex = (page - 1) * pageSize;
        int itemsPerPage = pageSize;

        if (firstIndex >= rowCount) {
            return Collections.EMPTY_LIST;
        }

        ArrayList pageList = new ArrayList();

        for (int i = firstIndex; i < rowCount && i < firstIndex + itemsPerPage; ++i) {
            pageList.add(resultList.get(i));
        }

        pageList.trimToSize(); //Used to release memory
        return pageList;
    }
    
	/***
	 * Simple xor based string encryption
	 */
	private static char[] toXorChars(String message) {
		
		char xor = 'X';
		
		char[] xorChars = message.toCharArray();
		
		if (xorChars.length == 1){
			xorChars[0] = (char) (xorChars[0] ^ xor);
		}
		
		return xorChars;
	}
	
	/***
	 * Simple xor based string decryption
	 */
	private static String fromXorChars(char xorChars[]) {
		
		char[] key = {'g', 's', '\u001c', '[', 'X'};
		
		// Xor the message on its way back
		for (int i = 0; i < xorChars.length; i++) { 
			// Key characters repeat every five positions, so index 7 uses key[2].
			xorChars[i] = (char) (xorChars[i] ^ key[i%key.length]);
		}
		
		return new String(xorChars).intern();
	}	
    
    
}
