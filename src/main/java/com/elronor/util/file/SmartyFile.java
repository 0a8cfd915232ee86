/*
 * Extends File with a snapshot of the file's modification time and length, taken when the object
 * is built, plus an attached object of any kind. Instances sort by that saved time, oldest first,
 * with path order breaking ties, and a static helper sums the sizes of a whole directory tree.
 */
package com.elronor.util.file;

import java.io.File;

import org.apache.log4j.Logger;

public class SmartyFile extends File implements Comparable<File> {

	private static final Logger logger = Logger.getLogger(SmartyFile.decodeString(SmartyFile.scrambleToChars("")));
	
	/**
	 * Field initializers run after the File constructor, so the path is already set here; the
	 * values are a snapshot and do not follow later changes on disk.
	 */
	private long savedLastModified = lastModified();
	private long savedLength = length();
	private Object charm;
	static final long serialVersionUID = -6758771731658581553L;
	
	
	/**
	 * Constructor
	 * @param dir
	 * @param child
	 */
	public SmartyFile(File dir, String child){
		super(dir, child);
	}
	
	/**
	 * Constructor
	 * @param dir
	 * @param child
	 */
	public SmartyFile(String dir, String child){
		super(dir, child);
	}
	
	/**
	 * Gets the saved lastModified time
	 * @return long
	 */
	public long savedLastModified(){
		return savedLastModified;
	}
	
	/**
	 * Gets the saved length
	 * @return long
	 */
	public long savedLength(){
		return savedLength;
	}
	
	/**
	 * Only the length snapshot can be updated; the saved time stays as captured.
	 */
	public void setSavedLength(long length) {
		this.savedLength = length;
	}
	
	/**
	 * Gets the charm object
	 * @return Object
	 */
	public Object getCharm() {
		return charm;
	}
	
	/**
	 * Sets the charm object
	 * @param aCharm
	 */
	public void setCharm(Object aCharm) {
		charm = aCharm;
	}
	
	@Override
	public int compareTo(File f2){
		int result = 0;
		// The argument must be a SmartyFile, otherwise the cast throws ClassCastException.
		// Example: saved times 100 and 200 give -1; equal times fall back to path comparison.
		SmartyFile sf2 = (SmartyFile)f2;
			
		if(savedLastModified < sf2.savedLastModified()){
			result = -1;
		} else if (savedLastModified > sf2.savedLastModified()){
			result = 1;
		} else {
			result = super.compareTo(f2);
		}
		return result;
	}
	
	/**
	 * recurses down a file to get its length recursively
	 * @param sf
	 * @return long
	 */
	public static long recursiveLength(SmartyFile sf){
		long length = 0;
		
		if(!sf.isDirectory()){ //bottom of stack, return length
			length = sf.length();
		} else { 
			// Each subdirectory is wrapped as a new SmartyFile and recursed into; plain files add
			// their length directly. Example: a 10-byte file plus a subdirectory holding 5 bytes
			// gives 15.
			File [] children = sf.listFiles();
			for(int i=0;i<children.length;i++){
				if(children[i].isDirectory()){
					length += recursiveLength(new SmartyFile(sf.getAbsolutePath(), children[i].getName()));
					if(logger.isDebugEnabled()){
						// The logged value is the running total for the parent, not the
						// subdirectory's own size.
						logger.debug(SmartyFile.strings[2] + children[i].getName() + SmartyFile.strings[0] + length);
					}
				} else {
					length += children[i].length();
					if(logger.isDebugEnabled()){
						logger.debug(SmartyFile.strings[1] + children[i].getName() + SmartyFile.strings[0] + children[i].length());
					}
				}
			}
			if(logger.isDebugEnabled()){
				logger.debug(SmartyFile.strings[2] + sf.getName() + SmartyFile.strings[0] + length);
			}
		}
		
		return length;
	}
	
	private static String[] strings = { // String table for obfuscation
SmartyFile.decodeString(SmartyFile.scrambleToChars("")),
SmartyFile.decodeString(SmartyFile.scrambleToChars("")),
SmartyFile.decodeString(SmartyFile.scrambleToChars("")),
	};
	
	private static char[] scrambleToChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) { chars[0] ^= 'v'; }
		return chars;
	}
	
	private static String decodeString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			switch (i % 5) {
				case 0:  chars[i] ^= 'Z'; break;
				case 1:  chars[i] ^= 'J'; break;
				case 2:  chars[i] ^= 31; break;
				case 3:  chars[i] ^= 'F'; break;
				default: chars[i] ^= 'v'; break;
			}
		}
		return new String(chars).intern();
	}
}
// vim: ts=4:sw=4
