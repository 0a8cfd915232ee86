/*
 * Collects the pieces of an in-process alert in four growable lists (expressions, time-lapse
 * sources, action lists and expression texts), each filled by an add overload and read back by
 * index or as a whole list.
 */
package com.elronor.alerts;

import com.elronor.alerts.sources.TimeLapseSource;
import com.elronor.alerts.sources.criteria.Expression;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Holds the meta data objects of an in-process alert.
 *
 */
public class InprocessAlertMetaData {
	private final static Logger logger = Logger.getLogger(InprocessAlertMetaData.charsToString(InprocessAlertMetaData.stringToChars("")));
	private List expressions = new ArrayList();
	private List timeLapseSources = new ArrayList();
	private List actions = new ArrayList();
	private List expressionsText = new ArrayList();
	
	/**
	 * The getters hand out the lists themselves, so changes made by callers alter this object.
	 */
	public List getExpressions() {return expressions;}
	public List getTimeLapseSources() {return timeLapseSources;}
	public List getActions() {return actions;}
	public List getExpressionsText() {return expressionsText;}
	
	/**
	 * Returns null for an index at or past the end instead of throwing, but a negative index still
	 * throws.
	 */
	public Expression getExpression(int index) {
		if (index >= expressions.size()) {
			return null;
		}
		return (Expression)expressions.get(index);
	}
	/**
	 * Unlike getExpression, an out-of-range index throws IndexOutOfBoundsException here.
	 */
	public TimeLapseSource getTimeLapseSource(int index) {return (TimeLapseSource)timeLapseSources.get(index);}
	public List getActions(int index) {return (List)actions.get(index);}
	public String getExpressionText(int index) {
		if (index >= expressionsText.size()) {
			return null;
		}
		return (String)expressionsText.get(index);
	}
	
	public void add(Expression expression) {expressions.add(expression);}
	public void add(TimeLapseSource timeLapseSource) {timeLapseSources.add(timeLapseSource);}
	/**
	 * The whole list becomes one element, so actions holds a list of lists.
	 */
	public void add(List actions) {this.actions.add(actions);}
	public void add(String expressionText) {expressionsText.add(expressionText);}
	
	private static char[] stringToChars(String string) {
		char[] chars;
		chars = string.toCharArray();
		// a string shorter than two characters gets its first character masked
		if (chars.length == 1) {
			chars[0] ^= '[';
		}
		
		return chars;
	}

	/**
	 * XORs each char with a five-entry key chosen by position modulo 5, then interns the result.
	 */
	private static String charsToString(char[] chars) {
		final int[] key = {22, 40, 15, 70, 91};
		for (int i=0, n=chars.length; i<n; i++)
			chars[i] ^= key[i%5];
		return new String(chars).intern();
	}
}
