package com.elronor.clustercontroller.httpserver;

import com.elronor.common.system.SystemProperties;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.mortbay.jetty.Request;
import org.mortbay.jetty.handler.AbstractHandler;
import org.mortbay.util.MultiMap;

public class XSSFilterHandler extends AbstractHandler {

	private static String[] strings = {xorToString(toXorChars("")),
		xorToString(toXorChars("")), xorToString(toXorChars("")),
		xorToString(toXorChars("")), xorToString(toXorChars(""))};
	    private static final Logger logger = Logger
	    .getLogger(xorToString(toXorChars("")));

        private static final Pattern scriptPattern = Pattern.compile(xorToString(toXorChars("")));
	
	public void handle(String string, HttpServletRequest req, HttpServletResponse res, int int1)
			throws IOException, ServletException {

		/* Filtering runs the parameter values through a regular expression.
		   Carefully crafted input may make the matching take a long time,
		   so XSS filtering can be disabled via the System properties.
		*/

		if(isFilterEnabled()&&req instanceof Request) {
			filterRequest((Request)req);
		}
	}


	/**
	 * Determine if the filter is enabled.
	 */
	private boolean isFilterEnabled() {
		return SystemProperties.getValueAsBoolean(strings[4],
				Boolean.parseBoolean(strings[3]));
	}

	/**
	 * Do the dirty work of parsing through params on the request
	 */
	private void filterRequest (Request req) {
		try {
			/* Calling getParameterMap() makes the request extract its
			   parameters, so the parameters MultiMap below is populated
			   and can be changed in place. */

			req.getParameterMap();
			
			/* Give us access to the parameter MultiMap */
			MultiMap mp = req.getParameters();
			Set<?> keySet = mp.keySet();
			Object obj = null;
			for (Object c : keySet) {
				obj = mp.get(c);
				if (obj instanceof String) {
					mp.put(c, filterValue((String)obj));
				} else if (obj instanceof ArrayList) {
					filterList((ArrayList)obj);
				}
			}
		} catch (Exception e) {
			logger.warn(strings[0],e); 
		}
	}

	/**
	 * Rather than copying the ArrayList passed in, we'll do string replacment
	 * in place.
	 * 
	 * @param list
	 * @return the same list
	 */
	private ArrayList filterList(ArrayList list) {
		Object obj = null;
		for (int i=0;  i < list.size(); i++) {
			obj = list.get(i);
			if (obj instanceof String) {
				list.set(i, stripScripts((String)obj));
			}
		}
		return list;
	}

	
	/**
	 * Given a String value, send it off for filtering, and return a 
	 * new filtered String.
	 * 
	 * @param val
	 * @return String
	 */
	private String filterValue (String val) {
		return stripScripts(val);
	}

	/**
	 * Perform the regex and return a new String
	 * @param val
	 * @return String
	 */
	private String stripScripts(String val) {
		String cleanValue = scriptPattern.matcher(val).replaceAll("");

		if(logger.isDebugEnabled() && !val.equals(cleanValue)) {
			logger.debug(strings[1]+ val + strings[2] + cleanValue + "");
		}
		return cleanValue;
	}

	private static char[] toXorChars(String val) {
		char[] returnChar = val.toCharArray();
		if (returnChar.length == 1) {
			returnChar[0] = (char)(returnChar[0] ^ 90);
		}
		return returnChar;
	}

	private static String xorToString(char[] src) {
		for(int i=0,j=src.length; i < j;i++){
			switch(i%5) {
			case 0:
				src[i] ^= 69;
				break;
			case 1:
				src[i] ^= 114;
				break;
			case 2:
				src[i] ^= 115;
				break;
			case 3:
				src[i] ^= 58;
				break;
			default:
				src[i] ^= 90;
				break;
			}
		}
		return (new String(src)).intern();
	}
}
