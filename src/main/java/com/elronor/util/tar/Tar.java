package com.elronor.util.tar;

import com.elronor.util.archive.Archive;
import com.elronor.util.archive.ArchiveEntry;
import com.elronor.util.io.IoUtil;
import org.apache.tools.tar.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * Utility class that handles creating, reading, and extracting TAR archives.
 */
public class Tar extends Archive {
    /**
     * Output stream for writing a tar achive
     */
    private TarOutputStream archiveOutput = null;

    /**
     * Input stream for reading a tar archive
     */
    private TarInputStream archiveInput = null;

    /**
     * Buffer size used for streaming to and from the archive
     */
    private static final int BUFFER_SIZE = 4096;

    /**
     * Logging framework object
     */
    private static final Logger logger;

    /**
     * Decoded strings
     */
    private static String[] messages1 = {
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars(""))
    };

    static {
        logger = Logger.getLogger(decodeString(stringToChars("")));
    }

    /**
     * Create a tar archive from a directory or individual file.<br>
     * <br>
     * This method performs no filtering of system or application files. The archive is created starting
     * with the source resource and including all sub contents if the source is a directory.
     * 
     * @param source root source entry to archive
     * @param base source base directory to use when calculating relative tar entry names
     * @param stream stream to write the archive to
     * @throws IOException if the archive could not be written to the specified stream for some reason
     * @throws IllegalArgumentException if source, base or stream are null
     * @see #archive(File, File, OutputStream, TarListener)
     */
    public static void archive(File source, File base, OutputStream stream) throws IOException {
        // Create archive without listener
        archive(source, base, stream, null);
    }

    /**
     * Create a tar archive from a directory or individual file.<br>
     * <br>
     * This method performs no filtering of system or application files. The archive is created starting
     * with the source resource and including all sub contents if the source is a directory.
     * 
     * @param source root source entry to archive
     * @param base source base directory to use when calculating relative tar entry names
     * @param stream stream to write the archive to
     * @param listener callback object to receive progress information. If set to null, no progress
     *            information is provided.
     * @throws IOException if the archive could not be written to the specified stream for some reason
     * @throws IllegalArgumentException if source, base or stream are null
     */
    public static void archive(File source, File base, OutputStream stream, TarListener listener)
        throws IOException {
        // Validate arguments
        if (source == null) {
            throw new IllegalArgumentException(messages1[16]);
        } else if (base == null) {
            throw new IllegalArgumentException(messages1[19]);
        } else if (stream == null) {
            throw new IllegalArgumentException(messages1[18]);
        } else if (!source.exists()) {
            throw new IllegalArgumentException(source.getCanonicalPath() + messages1[21]);
        } else if (!base.isDirectory()) {
            throw new IllegalArgumentException(base.getCanonicalPath() + messages1[15]);
        } else if (!source.getCanonicalPath().startsWith(base.getCanonicalPath())) {
            throw new IllegalArgumentException(source.getCanonicalPath() + messages1[17]
                + base.getCanonicalPath());
        } else if (logger.isDebugEnabled()) {
            logger.debug(messages1[20] + source.getCanonicalPath() + messages1[14]
                + base.getCanonicalPath() + messages1[9] + BUFFER_SIZE + messages1[7]);
        }

        // Create new tar writer
        TarOutputStream output = null;
        try {
            output = new TarOutputStream(stream, BUFFER_SIZE);
            // Make sure longer resource paths are tar'd correctly
            output.setLongFileMode(TarOutputStream.LONGFILE_GNU);

            // Create a tar archive
            new Tar(listener).archiveTo(source, base, output);
        } finally {
            // Be sure to close the tar output
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException caught) {}
        }
    }

    /**
     * Extract a tar archive from the specified stream to the target directory.<br>
     * <br>
     * If file or directory entries exist with same name in the target location they will be overwritten.
     * 
     * @param stream stream to read archive from
     * @param target destination directory to write archive files to
     * @throws IOException if the archive could not be extracted for some reason
     * @throws IllegalArgumentException if stream is null or target is null or a file
     * @see #extract(InputStream, File, TarListener)
     */
    public static void extract(InputStream stream, File target) throws IOException {
        // Extract without a listener
        extract(stream, target, null);
    }

    /**
     * Extract a tar archive from the specified stream to the target directory.<br>
     * <br>
     * If file or directory entries exist with same name in the target location they will be overwritten.
     * 
     * @param stream stream to read archive from
     * @param target destination directory to write archive files to
     * @param listener callback object to receive progress information. If set to null, no progress
     *            information is provided.
     * @throws IOException if the archive could not be extracted for some reason
     * @throws IllegalArgumentException if stream is null or target is null or a file
     */
    public static void extract(InputStream stream, File target, TarListener listener) throws IOException {
        // Validate arguments
        if (stream == null) {
            throw new IllegalArgumentException(messages1[8]);
        } else if (target == null) {
            throw new IllegalArgumentException(messages1[10]);
        } else if (target.isFile()) {
            throw new IllegalArgumentException(messages1[11] + target.getCanonicalPath());
        } else if (logger.isDebugEnabled()) {
            logger.debug(messages1[12] + target.getCanonicalPath()
                + messages1[9] + BUFFER_SIZE + messages1[7]);
        }

        // Create a tar reader
        TarInputStream input = null;
        try {
            input = new TarInputStream(stream, BUFFER_SIZE);

            // Extract the archive to the target directory
            new Tar(listener).extractFrom(input, target);
        } finally {
            // Be sure to close the tar input stream
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException caught) {}
        }
    }

    /**
     * Returns the total number of entries in the archive.
     * 
     * @param stream stream to read archive from
     * @return total number of entries
     * @throws IOException if the archive count could not be extracted for some reason
     * @throws IllegalArgumentException if stream is null
     */
    public static long countEntries(InputStream stream) throws IOException {
        // Validate arguments
        if (stream == null) {
            throw new IllegalArgumentException(messages1[8]);
        }

        // Create a tar reader
        TarInputStream input = null;

        try {
            input = new TarInputStream(stream, BUFFER_SIZE);
            // Count all of the expected archive entries
            return new Tar().countStreamEntries(input);
        } finally {
            // Be sure to close the stream
            IoUtil.close(input);
        }
    }

    /**
     * Initializes a new Tar instance
     */
    private Tar() {
        super(logger);
    }

    /**
     * Initializes a new Tar instance with the specified listener
     * 
     * @param listener callback object to receive progress information
     */
    private Tar(TarListener listener) {
        super(logger, listener);
    }

    /**
     * Internal method to count all of the expected archive entries
     * 
     * @param input tar stream to read from
     * @return total number of entries
     * @throws IOException if input steam could not be read for some reason
     */
    private long countStreamEntries(TarInputStream input) throws IOException {
        // Counter
        long count = 0;

        // Read all of the entries from the stream
        while (input.getNextEntry() != null) {
            // Increment counter
            count++;
        }

        // Total stream entries
        return count;
    }

    /**
     * Archive entries starting at the source, using the base to clean up tar paths, and stream them out
     * 
     * @param source root source entry to archive
     * @param base source base directory to use when calculating relative tar entry names
     * @param output tar writer to stream archive to
     * @throws IOException if archive could not be written
     */
    private void archiveTo(File source, File base, TarOutputStream output) throws IOException {
        // Store output stream object for the entries
        archiveOutput = output;

        // Archive all source entries
        archive(source, base);
    }

    /**
     * Returns an entry with the specified name to write content to using the output stream returned by
     * {@link #getArchiveOutputStream}.
     * 
     * @param name name of entry to return (tar entry name)
     * @return new Archive entry object
     */
    @Override
    protected ArchiveEntry createEntry(String name) {
        // Create a new entry
        return new TarEntryAdapter(new TarEntry(name));
    }

    /**
     * Return output stream to write entry contents to
     * 
     * @return archive output stream object
     */
    @Override
    protected OutputStream getArchiveOutputStream() {
        return archiveOutput;
    }

    /**
     * Return input stream to read entry contents from
     * 
     * @return archive input stream object
     */
    @Override
    protected InputStream getArchiveInputStream() {
        return archiveInput;
    }

    /**
     * Returns the next entry from the archive stream or null if there are no more entries.
     * 
     * @return next archive entry or null
     * @throws IOException if next entry could not be read for some reason
     */
    @Override
    protected ArchiveEntry getNextEntry() throws IOException {
        // Handle the edge case of not having an input stream to pull from
        if (archiveInput == null) {
            // No more entries
            return null;
        }

        // Read the next entry from the input stream
        TarEntry entry = archiveInput.getNextEntry();

        // Return the entry, or no more entries
        return (entry == null) ? null : new TarEntryAdapter(entry);
    }

    /**
     * Extract archive to the target directory, using the stream from the input stream as the source of
     * archived data
     * 
     * @param input tar stream to read archive from
     * @param target destination directory to write archive files to
     * @throws IOException if archive could not be read
     */
    private void extractFrom(TarInputStream input, File target) throws IOException {
        // Set input stream for extract
        archiveInput = input;

        // Extract all archive contents
        extract(target);
    }

    /**
     * Main method for executing tar operations from the command line.
     * 
     * @param args command line arguments
     */
    public static void main(String[] args) {
        // Help
        if (args.length < 1) {
            printUsageAndExit();
        }

        // Validate arguments
        try {
            if (messages1[3].equalsIgnoreCase(args[0])) {
                // List
                runList(args);
            } else if (messages1[1].equalsIgnoreCase(args[0])) {
                runPaths(args);
            } else if (messages1[2].equalsIgnoreCase(args[0])) {
                // Create archive
                runCreate(args);
            } else if (messages1[0].equalsIgnoreCase(args[0])) {
                // Expand archive
                runExtract(args);
            } else {
                // Usage
                printUsageAndExit();
            }
        } catch (Exception caught) {
            caught.printStackTrace();
            // End
            System.exit(1);
        }
    }

    /**
     * Prints usage to std err and exits
     */
    private static void printUsageAndExit() {
        System.err.println(messages1[25]);
        System.err.println(messages1[23]);
        System.err.println(messages1[22]);
        System.err.println(messages1[24]);
        System.err.println(messages1[26]);
        // End program
        System.exit(1);
    }

    /**
     * Creates a new archive at the specified target composed of entries in the source resource.
     * 
     * @param args command line arguments
     * @throws IOException if an I/O error occurs
     */
    private static void runCreate(String[] args) throws IOException {
        if (args.length != 4) {
            printUsageAndExit();
        }

        File source = new File(args[1]);
        File base = new File(args[2]);
        File target = new File(args[3]);

        if (target.isDirectory()) {
            printUsageAndExit();
        }

        // Create new tar
        archive(source, base, new FileOutputStream(target), new PrintingTarListener(messages1[13]));
    }

    /**
     * Expands an archive file to a target directory.
     * 
     * @param args command line arguments
     * @throws IOException if an I/O error occurs
     */
    private static void runExtract(String[] args) throws IOException {
        if (args.length != 3) {
            printUsageAndExit();
        }

        // Archive must be a file
        File archiveFile = new File(args[1]);
        if (!archiveFile.isFile()) {
            printUsageAndExit();
        }

        // Get destination
        File destination = new File(args[2]);
        if (destination.isFile()) {
            printUsageAndExit();
        }
        // Ensure that the destination directory exists
        destination.mkdirs();

        // Get and print archive entries
        System.out.println(messages1[4] + countEntries(new FileInputStream(archiveFile))
            + messages1[6]);
        // Extract tar
        extract(new FileInputStream(archiveFile), destination, new PrintingTarListener(messages1[5]));
    }

    /**
     * Lists the contents of an archive to the console
     * 
     * @param args command line arguments
     * @throws IOException if an I/O error occurs
     */
    private static void runList(String[] args) throws IOException {
        // Require at lest two arguments
        if (args.length < 2) {
            printUsageAndExit();
        }

        // Handle each token
        for (int i = 1; i < args.length; i++) {
            // Print file name
            File file = new File(args[i]).getCanonicalFile();
            System.out.println(messages1[29] + file + "");

            // Check the type
            if (file.isFile()) {
                TarInputStream tarStream = null;
                try {
                    tarStream = new TarInputStream(new FileInputStream(file));
                    TarEntry entry;
                    while ((entry = tarStream.getNextEntry()) != null) {
                        // Tab out
                        System.out.println("\t" + entry.getName() + "\t"
                            + entry.getModTime() + "\t" + entry.getSize());
                    }
                } finally {
                    // Be sure to close
                    try {
                        if (tarStream != null) {
                            tarStream.close();
                        }
                    } catch (IOException caught) {}
                }
            } else {
                // Get directory contents
                File[] files = file.listFiles();
                // Print contents
                for (int j = 0; (files != null) && (j < files.length); j++) {
                    // Print content
                    System.out.println("\t" + files[j]);
                }
            }
        }
    }

    /**
     * Prints each given path with its parent, both as given and in canonical form
     * 
     * @param args command line arguments
     * @throws IOException if an I/O error occurs
     */
    private static void runPaths(String[] args) throws IOException {
        if (args.length < 2) {
            printUsageAndExit();
        }

        for (int i = 1; i < args.length; i++) {
            File source = new File(args[i]);
            System.out.println(messages1[27] + source + messages1[28] + source.getParentFile());

            // Show canonical
            source = source.getCanonicalFile();
            System.out.println(messages1[27] + source + messages1[28] + source.getParentFile());
        }
    }

    /**
     * String transformation method for strings initially found in the message archive
     * 
     * @param input string to transform
     * @return string characters
     */
    private static char[] stringToChars(String input) {
        // Get character array
        char[] chars = input.toCharArray();

        // Single character strings get an extra mask
        if (chars.length == 1) {
            // Update
            chars[0] ^= 0x47;
        }

        // Return chars
        return chars;
    }

    /**
     * String transformation method for strings initially found in the message archive
     * 
     * @param input character array to transform as a string
     * @return unscrambled string
     */
    private static String decodeString(char[] input) {
        // Handle each char and accumulate in the result
        for (int i = 0, length = input.length; i < length; i++) {
            // Decode next string character
            switch (i % 5) {
                case 0:
                    input[i] ^= 36;
                    break;
                case 1:
                    input[i] ^= 119;
                    break;
                case 2:
                    input[i] ^= 124;
                    break;
                case 3:
                    input[i] ^= 52;
                    break;
                default:
                    input[i] ^= 71;
            }
        }

        // String representation, put in String cache
        return (new String(input)).intern();
    }

    /**
     * Implementation of the <code>TarListener</code> interface that will print information about the tar
     * extract and create operations to the console
     */
    private static class PrintingTarListener implements TarListener {
        /**
         * Label that should be prefixed to printed messages
         */
        private String label;

        /**
         * String messages
         */
        private static String[] messages = {
            decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars(""))
        };

        /**
         * Initializes a new PrintingTarListener instance
         * 
         * @param label String that should be prefixed on all printed messages
         */
        private PrintingTarListener(String label) {
            this.label = label;
        }

        /**
         * Start the tar process
         * 
         * @param count total number of entries to process
         */
        public void start(long count) {
            // Print the upper bound of the tar operation
            System.out.println(label + " " + count + messages[2]);
        }

        /**
         * Update with completed tar entry
         * 
         * @param name name of tar entry
         * @param size total number of bytes for the entry or -1 if not known
         */
        public void update(String name, long size) {
            // Print the entry size, or the text for an unknown size
            System.out.println(label + " " + ((size == -1) ? messages[0] : size
                + messages[1]) + " " + name);
        }

        /**
         * String transformation method for the listener's strings
         * 
         * @param input string to transform
         * @return string characters
         */
        private static char[] stringToChars(String input) {
            char[] chars = input.toCharArray();
            // Single character strings get an extra mask
            if (chars.length == 1) {
                chars[0] ^= 0x53;
            }
            return chars;
        }

        /**
         * String transformation method for the listener's strings
         * 
         * @param input character array to transform as a string
         * @return unscrambled string
         */
        private static String decodeString(char[] input) {
            for (int i = 0, length = input.length; i < length; i++) {
                switch (i % 5) {
                    case 0:
                        input[i] ^= 96;
                        break;
                    case 1:
                        input[i] ^= 88;
                        break;
                    case 2:
                        input[i] ^= 10;
                        break;
                    case 3:
                        input[i] ^= 78;
                        break;
                    default:
                        input[i] ^= 83;
                }
            }
            return (new String(input)).intern();
        }
    }

    // *******************************************
    // * Inner class TarEntryAdapter
    // *******************************************

    private class TarEntryAdapter extends ArchiveEntry {
        private TarEntry entry;

        private TarEntryAdapter(TarEntry entry) {
            this.entry = entry;
        }

        @Override
        public String getName() {
            return entry.getName();
        }

        @Override
        public void setTime(long time) {
            entry.setModTime(time);
        }

        @Override
        public long getTime() {
            return entry.getModTime().getTime();
        }

        @Override
        public void setSize(long size) {
            entry.setSize(size);
        }

        @Override
        public long getSize() {
            return entry.getSize();
        }

        @Override
        public boolean isDirectory() {
            return entry.isDirectory();
        }

        @Override
        public void write() throws IOException {
            archiveOutput.putNextEntry(entry);
        }

        @Override
        public void close() throws IOException {
            archiveOutput.closeEntry();
        }
    }
}
