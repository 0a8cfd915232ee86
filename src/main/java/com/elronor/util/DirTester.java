/*
 * Checks whether a directory can be written to and how fast. It prints the directory's path forms
 * and its state flags, writes a test file of a chosen size with an unbuffered stream and then a
 * buffered one, and times each write. execute drives the steps in order: banner, argument parsing,
 * the directory report, then the write tests. parseArguments must run before the other steps
 * because it sets the directory and the byte count they use. All printed text comes from the
 * strings table, which the static block fills when the class loads.
 */
package com.elronor.util;

import com.elronor.util.file.TempDirectory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Date;

public class DirTester {
    /**
     * whether to delete the test file after a write test
     */
    private boolean deleteAfterTest = true;
    /**
     * directory to test
     */
    private File directory;
    /**
     * whether to skip testing unbuffered writes
     */
    private boolean skipUnbuffered;

    private static final long minimumSize = 1;
    /**
     * The test size in megabytes defaults to minimumSize, which is 1, unless an argument sets it.
     */
    private long sizeInMegabytes = minimumSize;
    /**
     * Derived from sizeInMegabytes only at the end of parseArguments, so it stays 0 until parsing
     * has run.
     */
    private long sizeInBytes;
    private static final String header;

    /**
     * Holds 40 message and option texts that the static initializer decodes, indexed by number
     * throughout the class.
     */
    private static String[] strings = new String[40];

    public static void main(String[] args) throws IOException {
        new DirTester().execute(args);
    }
    private void execute(String[] args) throws IOException {
        print(strings[10]);
        parseArguments(args);
        reportFileInfo();
        if (!skipUnbuffered)
            runWriteTest(false);
        runWriteTest(true);
    }
    private void parseArguments(String[] args) throws IOException {
        String dirName = null;
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (arg.startsWith("")) {
                if (arg.equals(strings[15])) {
                    // i++ passes the option's own index to nextArgument and then moves the loop
                    // past the consumed value, so the value is not read again as an argument.
                    String значение = nextArgument(args, i++);
                    parseSize(значение);
                } else if (arg.equals(strings[18])) {
                    deleteAfterTest = false;
                } else if (arg.equals(strings[19])) {
                    skipUnbuffered = true;
                } else if (arg.equals(strings[17])
                        || arg.equalsIgnoreCase(strings[14])) {
                    exitWithUsage();
                } else {
                    exitWithMessage(strings[13] + arg);
                }
            } else if (arg.equals("")
                    || arg.equalsIgnoreCase(strings[16])) {
                exitWithUsage();
            } else {
                // Only one directory argument is accepted; a second one prints an error with the
                // usage text and ends the program.
                if (dirName != null)
                    exitWithMessage(strings[12] + arg);
                dirName = arg;
            }
        }
        // For example, a size of 3 gives 3 * 1024 * 1024 = 3145728 bytes.
        sizeInBytes = sizeInMegabytes * 1024 * 1024;
        setDirectory(dirName);
    }
    private void setDirectory(String path) throws IOException {
        if (path == null) {
            // With no directory argument, the test targets the temporary directory and prints its
            // path, since the user did not name one.
            directory = TempDirectory.getInstance().getTempDirectory();
            print(strings[0] + directory.getPath());
        } else {
            directory = new File(path);
        }
    }
    private String nextArgument(String[] args, int i) {
        if (i + 1 >= args.length)
            exitWithMessage(strings[11] + args[i]);
        return args[i + 1];
    }
    private void parseSize(String s) {
        try {
            sizeInMegabytes = Long.parseLong(s);
        } catch (NumberFormatException e) {
            exitWithMessage(strings[34] + s);
        }
    }
    private void reportFileInfo() throws IOException {
        print(strings[5] + directory.getPath());
        print(strings[9] + directory.getAbsolutePath());
        print(strings[8] + directory.getCanonicalPath());
        boolean exists = directory.exists();
        // The second argument marks a bad state: missing, not a directory, hidden, or not
        // writable. That line then gets the strings[1] suffix.
        reportCondition(strings[6] + exists, !exists);
        boolean isDirectory = directory.isDirectory();
        reportCondition(strings[3] + isDirectory, !isDirectory);
        boolean isHidden = directory.isHidden();
        reportCondition(strings[4] + isHidden, isHidden);
        boolean isWritable = directory.canWrite();
        reportCondition(strings[7] + isWritable, !isWritable);
        print(strings[2] + new Date(directory.lastModified()));
    }
    private void reportCondition(String output, boolean error) {
        if (error)
            output += strings[1];
        print(output);
    }
    private void runWriteTest(boolean buffered) throws IOException {
        String mode = buffered ? strings[26] : strings[32];
        // The buffered and unbuffered tests get different mode texts in the file name, so each run
        // writes its own file.
        String fileName = strings[25] + mode + strings[29];
        File testFile = new File(directory, fileName);

        print(strings[33] + sizeInMegabytes + pluralize(strings[24], sizeInMegabytes)
                + strings[27] + testFile.getName() + strings[23]);

        long startTime = System.currentTimeMillis();
        OutputStream out = new FileOutputStream(testFile);
        if (buffered)
            out = new BufferedOutputStream(out);
        try {
            // Writes sizeInBytes - 1 single bytes and then one final '.' byte, so the file holds
            // exactly sizeInBytes bytes. For 1 MB, that is 1048575 'x' bytes plus the '.'. Each
            // write is a separate call, which lets the two modes show their timing difference.
            for (long i = 0; i < sizeInBytes - 1; i++) {
                out.write('x');
            }
            out.write('.');
            // Closing inside the timed block counts the flush of buffered data in the elapsed
            // time.
            out.close();
        } finally {
            out.close();
        }
        print(strings[28] + formatElapsed(startTime));
        if (deleteAfterTest) {
            print(strings[31] + testFile.getName());
            testFile.delete();
        } else {
            print(strings[30]);
        }
    }
    private String formatElapsed(long startTime) {
        long elapsed = System.currentTimeMillis() - startTime;
        // For example, 2345 ms gives 2 seconds and 345 ms. A time of 999 ms or less is reported in
        // milliseconds only.
        if (elapsed > 999) {
            long seconds = elapsed / 1000;
            long millis = elapsed % 1000;
            return seconds + pluralize(strings[22], seconds) + strings[21]
                    + millis + pluralize(strings[20], millis);
        } else {
            return elapsed + pluralize(strings[20], elapsed);
        }
    }
    private void exitWithUsage() {
        exitWithMessage(null);
    }
    private void exitWithMessage(String error) {
        if (error != null)
            print(error);
        print(strings[39]);
        print(strings[38] + pluralize(strings[24], 1));
        print(strings[37]);
        print(strings[36]);
        print(strings[35]);
        // Every exit path uses status 0, including exits caused by bad arguments.
        System.exit(0);
    }
    private String pluralize(String s, long n) {
        // Appends 's' for any count other than 1, so 0 is plural as well.
        return n == 1 ? s : s + 's';
    }
    private void print(String s) {
        System.out.println(s);
    }
    static {
        // Runs once when the class loads, so every strings entry is ready before main reads any of
        // them.
        header = unmask(toMaskedChars(""));

strings[ 0] = unmask(toMaskedChars(""));
strings[ 1] = unmask(toMaskedChars(""));
strings[ 2] = unmask(toMaskedChars(""));
strings[ 3] = unmask(toMaskedChars(""));
strings[ 4] = unmask(toMaskedChars(""));
strings[ 5] = unmask(toMaskedChars(""));
strings[ 6] = unmask(toMaskedChars(""));
strings[ 7] = unmask(toMaskedChars(""));
strings[ 8] = unmask(toMaskedChars(""));
strings[ 9] = unmask(toMaskedChars(""));
strings[10] = unmask(toMaskedChars(""));
strings[11] = unmask(toMaskedChars(""));
strings[12] = unmask(toMaskedChars(""));
strings[13] = unmask(toMaskedChars(""));
strings[14] = unmask(toMaskedChars(""));
strings[15] = unmask(toMaskedChars(""));
strings[16] = unmask(toMaskedChars(""));
strings[17] = unmask(toMaskedChars(""));
strings[18] = unmask(toMaskedChars(""));
strings[19] = unmask(toMaskedChars(""));
strings[20] = unmask(toMaskedChars(""));
strings[21] = unmask(toMaskedChars(""));
strings[22] = unmask(toMaskedChars(""));
strings[23] = unmask(toMaskedChars(""));
strings[24] = unmask(toMaskedChars(""));
strings[25] = unmask(toMaskedChars(""));
strings[26] = unmask(toMaskedChars(""));
strings[27] = unmask(toMaskedChars(""));
strings[28] = unmask(toMaskedChars(""));
strings[29] = unmask(toMaskedChars(""));
strings[30] = unmask(toMaskedChars(""));
strings[31] = unmask(toMaskedChars(""));
strings[32] = unmask(toMaskedChars(""));
strings[33] = unmask(toMaskedChars(""));
strings[34] = unmask(toMaskedChars(""));
strings[35] = unmask(toMaskedChars(""));
strings[36] = unmask(toMaskedChars(""));
strings[37] = unmask(toMaskedChars(""));
strings[38] = unmask(toMaskedChars(""));
strings[39] = unmask(toMaskedChars(""));
    }
    private static char[] toMaskedChars(String s) {
        char[] c = s.toCharArray();
        // Only a one-character input gets this extra XOR; longer inputs are returned as a plain
        // char array.
        if (c.length == 1) c[0] ^= 8;
        return c;
    }
    // Decodes a masked string by XOR-ing each char with a repeating 5-value key
    private static String unmask(char[] chars) {
        // XORs the array in place. The key position follows i % 5, so the first character gets the
        // first key value and the sixth character gets it again.
        for (int i = 0, len = chars.length; i < len; i++)
            chars[i] ^= (i % 5 == 0 ? 0x70 :
                (i % 5 == 1 ? 0x55 : (i % 5 == 2 ? 0x09 : (i % 5 == 3 ? 0x53 : 0x08))));
        // Interning makes equal decoded texts share one String instance.
        return new String(chars).intern();
    }
}
