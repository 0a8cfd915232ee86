package com.elronor.persistence;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Gives paged or ranged access to the results of a {@link Query}.
 */
public class RangedView {

    //~ Static variables/initializers
    // --------------------------------------------------------------------------------------

    private static final Logger LOG = Logger.getLogger(xorDecode(toMaskedChars("")));

    //~ Instance variables
    // ----------------------------------------------------------------------------------------

    private Query query = null;
    private int rowCount = -1;
    private int pageSize = -1;
    private boolean closeAfterRange = true;
    
    private static String []messages = {
        xorDecode(toMaskedChars("")),
        xorDecode(toMaskedChars("")),
        xorDecode(toMaskedChars("")),
        xorDecode(toMaskedChars("")),
        xorDecode(toMaskedChars("")),
        xorDecode(toMaskedChars("")),
        xorDecode(toMaskedChars("")),
        xorDecode(toMaskedChars("")) 
    };

    //~ Constructors
    // -------------------------------------------------------------------------------------------

    /**
     * Creates a RangedView object.
     *
     * @param query the query to view
     *
     * @throws IllegalArgumentException if the query is null
     */
    public RangedView(Query query) {

        if (query == null) {
            throw new IllegalArgumentException();
        }

        this.query = query;
    }

    /**
     * Creates a RangedView object.
     *
     * @param query the query to view
     * @param closeAfterRange whether to close the query after a range has been read
     *
     * @throws IllegalArgumentException if the query is null
     */
    public RangedView(Query query, boolean closeAfterRange) {

        if (query == null) {
            throw new IllegalArgumentException();
        }

        this.query = query;
        this.closeAfterRange = closeAfterRange;
    }

    /**
     * Creates a new RangedView object.
     *
     * @param query the query to view
     * @param closeAfterRange whether to close the query after a range has been read
     * @param pageSize the number of rows per page
     */
    public RangedView(Query query, boolean closeAfterRange, int pageSize) {

        if (query == null) {
            throw new IllegalArgumentException();
        }

        this.query = query;
        this.closeAfterRange = closeAfterRange;
        setPageSize(pageSize);
    }

    //~ Methods
    // ----------------------------------------------------------------------------------------------

    /**
     * Returns the total number of rows; the count query runs only once.
     *
     * @return int
     *
     */
    public int getRowCount() {

        if (query == null) {
            throw new NullPointerException(messages[3]);
        }

        if (rowCount < 0) {
            rowCount = query.executeCountQuery().intValue();
        }

        return rowCount;
    }

    /**
     * Sets the number of rows per page.
     *
     * @param pageSize the page size, at least 1
     */
    public void setPageSize(int pageSize) {

        if (pageSize < 1) {
            throw new IndexOutOfBoundsException(messages[0] + pageSize);
        }

        this.pageSize = pageSize;
    }

    /**
     * Returns the number of pages, counting a partial last page.
     *
     * @return the page count
     */
    public int getPageCount() {

        if (pageSize < 1) {
            throw new IndexOutOfBoundsException(messages[1]);
        }

        int pageCount = getRowCount() / pageSize;

        if ((rowCount % pageSize) != 0) {
            ++pageCount;
        }

        return pageCount;
    }

    /**
     * Returns the rows of the given page.
     *
     * @param pageNum the page number, starting at 1
     *
     * @return the rows of that page
     */
    public List getPage(int pageNum) {

        if (pageNum < 1) {
            throw new IndexOutOfBoundsException(messages[2] + pageNum);
        }

        if (pageSize < 1) {
            throw new IndexOutOfBoundsException(messages[1]);
        }

        return getRange((pageNum * pageSize) - pageSize, pageNum * pageSize);
    }

    /**
     * Returns the rows between the given bounds.
     *
     * @param start the first row index
     * @param end the end row index
     *
     * @return the rows in that range
     */
    public List getRange(int start, int end) {

        if (start < 0) {
            throw new IndexOutOfBoundsException(messages[4] + start);
        }

        if ((end < 0) || (end < start)) {
            throw new IndexOutOfBoundsException(messages[7] + end);
        }

        long timeBefore = System.currentTimeMillis();

        List result = query.executeRangedQuery(start, end);

        if (LOG.isDebugEnabled()) {
            LOG.debug(messages[5] + (System.currentTimeMillis() - timeBefore) + messages[6]);
        }

        if (closeAfterRange) {
            close();
        }

        return result;
    }

    /**
     * Closes the underlying query, if still open.
     */
    public void close() {

        if (query != null) {
            query.close();
            query = null;
        }
    }

    // First step of decoding the obfuscated string constants.
    private static char[] toMaskedChars(String in) {
    	char[] out = in.toCharArray();
    	if(out.length== 1) out[0] ^= '&';
    	return out;
    }

    // Second step: XOR each char with a key cycling over five values.
    private static String xorDecode(char inCharArray[]) {
    	for(int i=0; i<inCharArray.length; ++i) {
    		int key;
    		switch(i%5) {
    			case 1:
    				key = '^';
					break;
    		
    			case 2:
    				key = 0x1c;
					break;
    		
    			case 3:
    				key = 'P';
					break;
    		
    			case 4:
    				key = 0x26;
					break;
    	    		
    			default:
    				key = '?';
    				break;
    		}
    		inCharArray[i] = (char)((int) inCharArray[i] ^ key);
    	}
    	return new String(inCharArray).intern();
    }

}
