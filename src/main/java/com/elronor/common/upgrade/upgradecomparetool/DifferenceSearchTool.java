package com.elronor.common.upgrade.upgradecomparetool;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class DifferenceSearchTool {

	private static final String constantText = decodeString(xorToChars(""));
	private static final Logger logger;

	/**
	 * The set of relative paths of the subtrees to compare, from the MY directory hierarchy and the UPGRADE
	 * directory hierarchy.
	 */
	private TreeSet<String> relativePaths = new TreeSet<String>();

	/**
	 * indicates that we should output all logging to the console only, and not to the output file
	 */
	private static boolean consoleOnly = false;

	/**
	 * Indicates that identical files should not be logged.
	 */
	private static boolean skipIdentical = false;

	/**
	 * Indicates that file content should not be compared.
	 */
	private static boolean ignoreContent = false;

	/**
	 * Indicates that the detailed properties values should be printed, or a summarized record should be
	 * printed back.
	 */
	private static boolean showDetails = false;

	/**
	 * Indicates that property values should be displayed.
	 */
	private static boolean showValues = false;

	/**
	 * Indicates that the output file should be overwritten
	 */
	private static boolean forceOutput = false;

	/**
	 * The default filename to write summary output to.
	 */
	private static String outputPath = decodeString(xorToChars(""));

	/**
	 * encoded list of strings
	 */
	private static String[] strings;

	static {
		String[] values = new String[61];
		values[0] = decodeString(xorToChars(""));
		values[1] = decodeString(xorToChars(""));
		values[2] = decodeString(xorToChars(""));
		values[3] = decodeString(xorToChars(""));
		values[4] = decodeString(xorToChars(""));
		values[5] = decodeString(xorToChars(""));
		values[6] = decodeString(xorToChars(""));
		values[7] = decodeString(xorToChars(""));
		values[8] = decodeString(xorToChars(""));
		values[9] = decodeString(xorToChars(""));
		values[10] = decodeString(xorToChars(""));
		values[11] = decodeString(xorToChars(""));
		values[12] = decodeString(xorToChars(""));
		values[13] = decodeString(xorToChars(""));
		values[14] = decodeString(xorToChars(""));
		values[15] = decodeString(xorToChars(""));
		values[16] = decodeString(xorToChars(""));
		values[17] = decodeString(xorToChars(""));
		values[18] = decodeString(xorToChars(""));
		values[19] = decodeString(xorToChars(""));
		values[20] = decodeString(xorToChars(""));
		values[21] = decodeString(xorToChars(""));
		values[22] = decodeString(xorToChars(""));
		values[23] = decodeString(xorToChars(""));
		values[24] = decodeString(xorToChars(""));
		values[25] = decodeString(xorToChars(""));
		values[26] = decodeString(xorToChars(""));
		values[27] = decodeString(xorToChars(""));
		values[28] = decodeString(xorToChars(""));
		values[29] = decodeString(xorToChars(""));
		values[30] = decodeString(xorToChars(""));
		values[31] = decodeString(xorToChars(""));
		values[32] = decodeString(xorToChars(""));
		values[33] = decodeString(xorToChars(""));
		values[34] = decodeString(xorToChars(""));
		values[35] = decodeString(xorToChars(""));
		values[36] = decodeString(xorToChars(""));
		values[37] = decodeString(xorToChars(""));
		values[38] = decodeString(xorToChars(""));
		values[39] = decodeString(xorToChars(""));
		values[40] = decodeString(xorToChars(""));
		values[41] = decodeString(xorToChars(""));
		values[42] = decodeString(xorToChars(""));
		values[43] = decodeString(xorToChars(""));
		values[44] = decodeString(xorToChars(""));
		values[45] = decodeString(xorToChars(""));
		values[46] = decodeString(xorToChars(""));
		values[47] = decodeString(xorToChars(""));
		values[48] = decodeString(xorToChars(""));
		values[49] = decodeString(xorToChars(""));
		values[50] = decodeString(xorToChars(""));
		values[51] = decodeString(xorToChars(""));
		values[52] = decodeString(xorToChars(""));
		values[53] = decodeString(xorToChars(""));
		values[54] = decodeString(xorToChars(""));
		values[55] = decodeString(xorToChars(""));
		values[56] = decodeString(xorToChars(""));
		values[57] = decodeString(xorToChars(""));
		values[58] = decodeString(xorToChars(""));
		values[59] = decodeString(xorToChars(""));
		values[60] = decodeString(xorToChars(""));
		strings = values;
		logger = Logger.getLogger(decodeString(xorToChars("")));
	}

	public static void main(String args[])  throws IOException {
		new DifferenceSearchTool().execute(args);
	}

	/**
	 * Creates the tool with the default set of relative paths to compare.
	 */
	private DifferenceSearchTool() {
		relativePaths.add(strings[35]);
		relativePaths.add(strings[34]);
		relativePaths.add(strings[36]);
	}

	/**
	 * Compare files and folders found at the relative paths to the difference search tool.  Find all the
	 * differences, and log the information.
	 *
	 * @param args command line arguments
	 */
	private void execute(String[] args) throws IOException {
		logger.info(strings[22]);
		parseArguments(args);
		compareDirectories();
	}

	private void parseArguments(String[] args) {

		// look for a list of files and directories to exclude, as well as
		// an outStream filename
		for (int ii = 0; ii < args.length; ii++) {
			String arg = args[ii];
			if (arg.startsWith("")) {

				if (arg.equalsIgnoreCase(strings[12])) {
					//add the next token in the argument list as a file or subtree for comparison
					String ext = nextArgument(args, ii++);
					relativePaths.add(ext);
				} else if (arg.equalsIgnoreCase(strings[9])) {
					//remove the next token in the argument list as a file or subtree for comparison
					String ext = nextArgument(args, ii++);
					relativePaths.remove(ext);
				} else if (arg.equalsIgnoreCase(strings[14])) {
					outputPath = nextArgument(args, ii++);
				} else if (arg.equalsIgnoreCase(strings[5])) {
					consoleOnly = true;
				} else if (arg.equalsIgnoreCase(strings[16])) {
					skipIdentical = true;
				} else if (arg.equalsIgnoreCase(strings[1])) {
					ignoreContent = true;
				} else if (arg.equalsIgnoreCase(strings[15])) {
					forceOutput = true;
				} else if (arg.equalsIgnoreCase(strings[13])) {
					showValues = true;
				} else if (arg.equalsIgnoreCase(strings[4])) {
					// collect the values in a SimpleDateFormat string, up to the next option token
					String sdf = collectValues(args, ii++);
					// calls back to SnapshotHelper for interpreting the input, and class state
					if (!SnapshotHelper.setSDF(sdf)) {
						// show the usage and exit
						showUsage();
					} else {
						// advance the command line to the next non-value token
						ii += sdf.split(strings[11]).length - 1;
					}
				} else if (arg.equalsIgnoreCase(strings[2])) {
					showDetails = true;
				} else if (arg.equals(strings[7]) || arg.equalsIgnoreCase(strings[8])) {
					showUsage();
				} else
					logStdout(strings[10] + arg);
			} else {
				if (arg.equals("") || arg.equalsIgnoreCase(strings[3])) {
					showUsage();
				}
				exitWithUsage(strings[6] + arg);
			}
		}
	}

	/**
	 * Log file structure usage instructions.
	 */
	private void showUsage() {
		exitWithUsage(null);
	}

	private void exitWithUsage(String msg) {
		if (msg != null) {
			logStdout(msg);
		}
		logStdout(strings[49]);
		logStdout(strings[59]);
		logStdout(strings[39]);
		logStdout(strings[60] + outputPath + strings[41]);
		logStdout(strings[43]);
		logStdout(strings[54]);
		logStdout(strings[48]);
		logStdout(strings[56]);
		logStdout(strings[46]);
		logStdout(strings[52]);
		logStdout(strings[45]);
		logStdout(strings[50]);
		logStdout(strings[44]);
		logStdout(strings[51]);
		logStdout(strings[47]);
		logStdout(strings[42]);
		logStdout(strings[53]);
		logStdout(strings[55]);
		logStdout(strings[40]);
		logStdout(strings[57]);
		logStdout(strings[58]);
		System.exit(0);
	}

	/**
	 * Get the next argument in the list of arguments.  If there is none, show the usage, naming
	 * the specific arg[idx] that caused the issue, and exit.
	 *
	 * @param args list of command line arguments
	 * @param idx index of the most recently processed argument
	 *
	 * @return the argument value that follows the specified index
	 */
	private String nextArgument(String[] args, int idx) {
		if (idx + 1 >= args.length) {
			exitWithUsage(strings[0] + args[idx]);
		}
		return args[idx + 1];
	}

	/**
	 * Collect the values that follow directly behind an argument, until an option token is found.
	 * Other arguments should continue to the parse process.  If there are
	 * no values following, this is an error.  If there is at least one string value, return the value(s)
	 * separated by a single blank.
	 *
	 * @param args the complete list of command line arguments
	 * @param idx the index of the last processed argument -- gather the value starting at the next argument
	 *
	 * @return a single string containing the value tokens, separated by a single blank
	 */
	private String collectValues(String[] args, int idx) {
		boolean done = false;
		int gotValues = 0;
		String sdf = "";

		int ii = idx;
		while (!done) {
			ii++;
			if (ii >= args.length) {
				if (gotValues == 0) exitWithUsage(strings[0] + args[idx]);
				done = true;
			}
			if (!done) {
				String val = args[ii];
				if (val.startsWith("")) {
					done = true;
				} else {
					//got a value
					if (gotValues++ > 0) sdf += " ";
					sdf += val;
				}
			}
		}
		logger.debug(strings[38] + gotValues + strings[37] + sdf);
		return sdf;
	}

	/**
	 * Log the specified message to stdout
	 *
	 * @param msg the specified message
	 */
	public void logStdout(String msg) {
		System.out.println(msg);
	}

	/**
	 * Send the specified string to the console, and log to the logging file.
	 *
	 * @param msg the specified message
	 */
	public void logBoth(String msg) {
		System.out.println(msg);
		logger.info(msg);
	}

	/**
	 * Compare a set of files or subtrees in the current directory structure to the same named sets in the
	 * upgrade directory structure.  The differences are then written to the output file, or to the log.
	 */
	private void compareDirectories() {
		// get the current working directory, and the install or upgrade directory
		File myDir = SnapshotHelper.getMyDirectory();
		if (myDir != null)
			logBoth(strings[24] + myDir.getAbsolutePath());

		File upgradeDir = SnapshotHelper.getUpgradeDirectory();
		if (upgradeDir != null)
			logBoth(strings[27] + upgradeDir.getAbsolutePath());

		// compare my directory tree structure to the upgrade directory tree structure
		if (myDir != null && upgradeDir != null) {

			// iterate through all of the relative path to subtrees, and aggregate the differences
			TreeMap<String, FoundDifference> differences = new TreeMap<String, FoundDifference>();
			for (String relativePath : relativePaths) {
				logBoth(strings[26] + relativePath);
				compareSubtree(upgradeDir, myDir, differences, relativePath);
			}

			logBoth(strings[32] + differences.size() + strings[28]);
			long nunDifs = 0;

			File outFile = new File(outputPath);
			PrintStream out = null;
			try {
				if (!consoleOnly && (forceOutput || SnapshotHelper.verifyOutput(outFile))) {
					out = new PrintStream(new BufferedOutputStream(new FileOutputStream(outFile)));
				}
			} catch (IOException ioex) {
				logBoth(strings[29] + outputPath);
			}
			if (out != null) {
				logBoth(strings[25] + outFile.getAbsolutePath());
			}

			for (String key : differences.keySet()) {
				FoundDifference dif = differences.get(key);
				if (!dif.getIsValid()) {
					logBoth(strings[30] + dif.getName() + strings[33] + dif.getErrMsg());
				}
				if (skipIdentical && dif.getIsSame()) {
					continue;
				}
				nunDifs++;

				// output the file difference information
				String text = dif.toString(showDetails, showValues);

				if (consoleOnly) {
					logger.info(text);
				} else {
					logger.debug(text);
					if (out != null) {
						out.println(text);
					}
				}
			}
			if (skipIdentical && out != null) {
				logBoth(strings[23] + nunDifs + strings[31]);
			}
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * Compare a sub-tree of the MY folder to the sub-tree of the UPGRADE folder.  The sub-tree of interest is
	 * defined by the relative path.
	 *
	 * Walk through the two directory structures at the same time, recursively comparing the elements,
	 * and record the differences in the map.
	 *
	 * @param upgradeDir base install directory
	 * @param myDir base running directory
	 * @param differences the file difference information for all of the files in the two managed directory structures
	 * @param relativePath the relative path and sub-tree name to be compared for a difference search.
	 */
	private void compareSubtree(File upgradeDir,
							   File myDir, TreeMap<String, FoundDifference> differences,
							   String relativePath) {
		StringBuffer logline = new StringBuffer();
		logline.append(strings[20]);

		File upgradeSubtree = null;
		if (upgradeDir != null) {
			upgradeSubtree = new File(upgradeDir, relativePath);
			logline.append(strings[19]);
			logline.append(upgradeSubtree.getAbsolutePath());
		}
		File myRunningSubtree = null;

		if (myDir != null) {
			myRunningSubtree = new File(myDir, relativePath);
			if (upgradeSubtree != null) {
				logline.append(strings[18]);
			}
			logline.append(strings[17]);
			logline.append(myRunningSubtree.getAbsolutePath());
		}
		logger.info(logline.toString());

		// record the difference for the subtrees themselves
		recordDifference(upgradeDir, upgradeSubtree, myDir, myRunningSubtree, differences);

		// handle the folders and file differences
		// split the children from both directories into sets of objects that need to be compared
		TreeMap<String, File> upgradeChildren = SnapshotHelper.searchFolder(upgradeDir, upgradeSubtree);

		TreeMap<String, File> myRunningChildren = SnapshotHelper.searchFolder(myDir, myRunningSubtree);

		// handle the files
		for (String upgradeFileKey : upgradeChildren.keySet()) {
			File upgradeFile = upgradeChildren.get(upgradeFileKey);
			if (!upgradeFile.isDirectory()) {
				if (myRunningChildren.containsKey(upgradeFileKey)) {
					File myRunningFile = myRunningChildren.get(upgradeFileKey);
					recordDifference(upgradeDir, upgradeFile, myDir, myRunningFile, differences);
					myRunningChildren.remove(upgradeFileKey);
				} else {
					recordDifference(upgradeDir, upgradeFile, null, null, differences);
				}
			}
		}
		for (String myRunningFileKey : myRunningChildren.keySet()) {
			File myRunningFile = myRunningChildren.get(myRunningFileKey);
			if (!myRunningFile.isDirectory()) {
				recordDifference(null, null, myDir, myRunningFile, differences);
			}
		}

		// handle the subtrees
		for (String upgradeFolderKey : upgradeChildren.keySet()) {
			File upgradeFile = upgradeChildren.get(upgradeFolderKey);
			if (upgradeFile.isDirectory()) {
				if (myRunningChildren.containsKey(upgradeFolderKey)) {
					// remove the key, then compare the two subtrees
					myRunningChildren.remove(upgradeFolderKey);
					compareSubtree(upgradeDir, myDir, differences, upgradeFolderKey);
				} else {
					// only members from the install dir were found
					compareSubtree(upgradeDir, null, differences, upgradeFolderKey);
				}
			}
		}
		for (String myFileKey : myRunningChildren.keySet()) {
			File myRunningFile = myRunningChildren.get(myFileKey);
			if (myRunningFile.isDirectory()) {
				// only members from the current dir were found
				compareSubtree(null, myDir, differences, myFileKey);
			}
		}
	}

	/**
	 * Build a FoundDifference instance that identifies the differences between two similar files and store
	 * the information in a map, using a relative name as the key.
	 *
	 * @param upgradeDir the base upgrade directory
	 * @param upgradeFile the actual file or subfolder found in the upgrade directory
	 * @param myDir the base current version directory
	 * @param myFile the actual file or subfolder found in the current directory
	 * @param differences the file difference information for all of the files in the two managed directory structures
	 */
	private void recordDifference(File upgradeDir, File upgradeFile, File myDir, File myFile, TreeMap<String, FoundDifference> differences) {
		String fileName = SnapshotHelper.getRelativeKey(upgradeDir, upgradeFile, false);
		if (fileName.length() == 0)
			fileName = SnapshotHelper.getRelativeKey(myDir, myFile, false);

		if (fileName.length() == 0) {
			logBoth(strings[21] + upgradeDir + strings[18] + myDir);
		}
		differences.put(fileName, new FoundDifference(fileName, upgradeFile, myFile, ignoreContent));
	}

	private static char[] xorToChars(String xx) {
		char[] yy = xx.toCharArray();

		//strings shorter than 2 characters get an extra XOR of their first character with 'a'
		if (yy.length == 1) {
			yy[0] = (char) (yy[0] ^ 'a');
		}
		return yy;
	}

	/**
	 * Decode the given characters in place and return them as an interned string.
	 */
	private static String decodeString(char[] xx) {
		char[] yy = xx;
		int length = xx.length;

		//For each character in our string, we XOR against an int value.
		//Since XOR is a symmetric function if we pass in an encoded array, we get our original value back.


		for (int i = 0; i < length; i++) {
			int rotVal;
			switch (i % 5) {
				case 0:
					rotVal = 'H';
					break;
				case 1:
					rotVal = 28;
					break;
				case 2:
					rotVal = 29;
					break;
				case 3:
					rotVal = 70;
					break;
				default:
					rotVal = 'a';
			}
			yy[i] = (char) ((int) yy[i] ^ rotVal);
		}
		return new String(yy).intern();
	}
}
