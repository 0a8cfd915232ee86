package com.elronor.alerts;

import com.dalrolia.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * This is a utility class that has helper methods that aid in the persistence of the 
 * Alerts objects data.  
 *
 */
public class PersistenceUtil {
	private static final Logger logger = Logger.getLogger(PersistenceUtil.class);
	
	public static String StringCollectionExternalizer(Collection collection) {
		StringBuffer buffer = new StringBuffer();
		for (Iterator it = collection.iterator(); it.hasNext();) {
			buffer.append(it.next());
			if (it.hasNext()) {
				buffer.append(";");
			}
		}
		return buffer.toString();
	}
	
	public static Collection StringCollectionFactory(String string) {
		String[] splits = string.split(";");
		Collection collection = new ArrayList();
		for (int i = 0; i < splits.length; i++) {
			if (!StringUtil.isNullEmptyOrBlank(splits[i])){
				collection.add(splits[i]);
			}
		}
		return collection;
	}
	
	
}
