package com.elronor.util.zip;

import com.elronor.util.archive.Archive;
import com.elronor.util.archive.ArchiveEntry;
import com.elronor.util.io.IoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

public class Zip extends Archive
{
    private ZipOutputStream archiveOut= null;
    private ZipInputStream archiveIn= null;
    private static final Logger logger;

private static final String[] messages= {decodeString(stringToChars("")),
decodeString(stringToChars("")),
decodeString(stringToChars("")),
decodeString(stringToChars("")),
decodeString(stringToChars("")),
decodeString(stringToChars("")),
decodeString(stringToChars("")),
decodeString(stringToChars("")),
decodeString(stringToChars("")),
decodeString(stringToChars("")),
decodeString(stringToChars("")),
decodeString(stringToChars("")),
decodeString(stringToChars("")),
decodeString(stringToChars("")),
decodeString(stringToChars("")),
decodeString(stringToChars("")),
decodeString(stringToChars("")),
decodeString(stringToChars("")),
decodeString(stringToChars("")),
decodeString(stringToChars("")),
decodeString(stringToChars("")),
decodeString(stringToChars("")),
decodeString(stringToChars("")),
decodeString(stringToChars("")),
decodeString(stringToChars("")),
decodeString(stringToChars("")),
decodeString(stringToChars("")),
decodeString(stringToChars("")),
decodeString(stringToChars("")) };

    static
    {
        logger= Logger.getLogger(decodeString(stringToChars("")));
    }

    /**
     * Archives a file or directory structure to the passed in output
     * stream.
     *  
     * @param source A file or directory root which to archive.
     * @param baseDir The base directory; the source must lie within it.
     * The file path written to the stream will be archived relative to
     * this directory.
     * @param out The output stream to write archive to.
     * @throws IOException An unrecoverable error occurred while
     * writing the output stream.
     */
    public static void archive(File source, File baseDir,
        OutputStream out) throws IOException
    {
        archive(source,baseDir,out,null);
    }



    /**
     * Archives a file or directory structure to the passed in output
     * stream.
     *  
     * @param source A file or directory root which to archive.
     * @param baseDir The base directory; the source must lie within it.
     * The file path written to the stream will be archived relative to
     * this directory.
     * @param out The output stream to write archive to.
     * @param listener A listener to notify as files are added to the
     * ZIP output stream.
     * @throws IOException An unrecoverable error occurred while
     * writing the output stream.
     */
    public static void archive(File source, File baseDir,
        OutputStream out, ZipListener listener) throws IOException
    {
        if(source==null)
            throw new IllegalArgumentException(
                messages[24]);

        if(baseDir==null)
            throw new IllegalArgumentException(
                messages[25]);

        if(out==null)
            throw new IllegalArgumentException(
                messages[22]);

        if(!source.exists())
            throw new IllegalArgumentException(source.getCanonicalPath()+ messages[20]);

        if(!baseDir.isDirectory())
            throw new IllegalArgumentException(baseDir.getCanonicalPath()+ messages[23]);

        if(!(source.getCanonicalPath().startsWith(baseDir.getCanonicalPath())))
            throw new IllegalArgumentException(source.getCanonicalPath()+
        		 messages[26]+baseDir.getCanonicalPath());

        if(logger.isDebugEnabled())
            logger.debug( messages[27]+source.getCanonicalPath()+
        		 messages[21]+baseDir.getCanonicalPath());

        ZipOutputStream zipOut= null;

        try
        {
            zipOut= new ZipOutputStream(out);
            Zip zip= new Zip(listener);
            zip.archiveFiles(source,baseDir,zipOut);
        }
        finally
        {
            try
            {
                if(zipOut!=null)
                    zipOut.close();
            }
            catch(IOException ex){}
        }
    }



    /**
     * Extracts a zip input stream into the passed in target directory.
     *  
     * @param in The zip input stream to be extracted to the target
     * directory.
     * @param targetDir The target directory where files will be
     * written to.
     * @throws IOException An unrecoverable error occurred while
     * reading the archive stream or while writing the output files.
     */
    public static void extract(InputStream in, File targetDir)
        throws IOException
    {
        extract(in,targetDir,null);
    }



    /**
     * Extracts a zip input stream into the passed in target directory.
     *  
     * @param in The zip input stream to be extracted to the target
     * directory.
     * @param targetDir The target directory where files will be
     * written to.
     * @param listener A listener to notify of files that have been
     * extracted.
     * @throws IOException An unrecoverable error occurred while
     * reading the archive stream or while writing the output files.
     */
    public static void extract(InputStream in, File targetDir,
        ZipListener listener) throws IOException
    {
        if(in==null)
            throw new IllegalArgumentException(
                messages[12]);

        if(targetDir==null)
            throw new IllegalArgumentException(
                messages[15]);

        if(targetDir.isFile())
            throw new IllegalArgumentException(
                messages[14]+
                targetDir.getCanonicalPath());

        if(logger.isDebugEnabled())
            logger.debug( messages[13]+
                targetDir.getCanonicalPath());

        ZipInputStream zipIn= null;

        try
        {
            zipIn= new ZipInputStream(in);
            Zip zip= new Zip(listener);
            zip.extractStream(zipIn,targetDir);
        }
        finally
        {
            try
            {
                if(zipIn!=null)
                    zipIn.close();
            }
            catch(IOException ex){}
        }
    }



    /**
     * Read the stream and return the number of entries in the archive.
     * Indexing the entire stream may be intensive and expensive.
     *  
     * @param in The zip input stream.
     * @return The number of entries in the archive.
     * @throws IOException An unrecoverable error occurred while
     * reading the archive stream.
     */
    public static long countEntries(InputStream in) throws IOException
    {
        if(in==null)
            throw new IllegalArgumentException( messages[12]);

        ZipInputStream zipIn= null;

        try
        {
            zipIn= new ZipInputStream(in);
            Zip zip= new Zip();
            return zip.countStreamEntries(zipIn);
        }
        finally
        {
            IoUtil.close(zipIn);
        }
    }



    private Zip()
    {
        super(logger);
    }



    private Zip(ZipListener listener)
    {
        super(logger,listener);
    }



    private long countStreamEntries(ZipInputStream in) throws IOException
    {
        long count= 0;

        while(in.getNextEntry()!=null)
            count++;

        return count;
    }



    private void archiveFiles(File source, File baseDir,
        ZipOutputStream out) throws IOException
    {
        archiveOut= out;
        archive(source,baseDir);
    }



    @Override
    protected ArchiveEntry createEntry(String name)
    {
        return new EntryAdapter(new ZipEntry(name));
    }



    @Override
    protected OutputStream getArchiveOutputStream()
    {
        return archiveOut;
    }



    private void extractStream(ZipInputStream in, File targetDir)
        throws IOException
    {
        archiveIn= in;
        extract(targetDir);
    }



    @Override
    protected InputStream getArchiveInputStream()
    {
        return archiveIn;
    }



    @Override
    protected ArchiveEntry getNextEntry() throws IOException
    {
        if(archiveIn==null)
            return null;

        ZipEntry ze= archiveIn.getNextEntry();
        return (ze==null)?null:new EntryAdapter(ze);
    }



    /**
     * Command-line entry point.
     */
    public static void main(String[] args)
    {
        if(args.length<1)
            printUsage();

        try
        {
            if( messages[18].equalsIgnoreCase(args[0]))
                listArchive(args);
            else if( messages[16].equalsIgnoreCase(args[0]))
                printPaths(args);
            else if( messages[19].equalsIgnoreCase(args[0]))
                createArchive(args);
            else if( messages[17].equalsIgnoreCase(args[0]))
                extractArchive(args);
            else
                printUsage();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            System.exit(1);
        }
    }



    private static void printUsage()
    {
        System.err.println( messages[1]);
        System.err.println(
             messages[2]);
        System.err.println(
             messages[3]);
        System.err.println(
             messages[4]);
        System.err.println(
             messages[5]);
        System.exit(1);
    }



    private static void createArchive(String[] args) throws IOException
    {
        if(args.length!=4)
            printUsage();

        File source= new File(args[1]);
        File baseDir= new File(args[2]);
        File outFile= new File(args[3]);

        if(outFile.isDirectory())
            printUsage();

        archive(source,baseDir,new FileOutputStream(outFile),
            new ConsoleListener( messages[0]));
    }



    private static void extractArchive(String[] args) throws IOException
    {
        if(args.length!=3)
            printUsage();

        File infile= new File(args[1]);

        if(!infile.isFile())
            printUsage();

        File targetDir= new File(args[2]);

        if(targetDir.isFile())
            printUsage();

        targetDir.mkdirs();
        System.out.println( messages[6]+countEntries(new FileInputStream(infile))+
             messages[8]);
        extract(new FileInputStream(infile),targetDir,
            new ConsoleListener( messages[7]));
    }



    private static void listArchive(String[] args) throws IOException
    {
        if(args.length<2)
            printUsage();

        for(int i=1; i<args.length; i++)
        {
            File archive= new File(args[i]).getCanonicalFile();
            System.out.println( messages[9]+archive+
                "");

            if(archive.isFile())
            {
                ZipInputStream zipIn= null;

                try
                {
                    zipIn= new ZipInputStream(new FileInputStream(archive));

                    ZipEntry ze;

                    while((ze=zipIn.getNextEntry())!=null)
                    {
                        zipIn.closeEntry();
                        System.out.println("\t"+ze.getName()+
                            "\t"+new Date(ze.getTime())+
                            "\t"+ze.getSize());
                    }
                }
                finally
                {
                    try
                    {
                        if(zipIn!=null)
                            zipIn.close();
                    }
                    catch(IOException ex){}
                }
            }
            else
            {
                File[] files= archive.listFiles();

                for(int j=0; files!=null && j<files.length; j++)
                    System.out.println("\t"+files[j]);
            }
        }
    }



    private static void printPaths(String[] args) throws IOException
    {
        if(args.length<2)
            printUsage();

        for(int i=1; i<args.length; i++)
        {
            File f= new File(args[i]);
            System.out.println( messages[10]+
                f+ messages[11]+f.getParentFile());

            File canonicalFile= f.getCanonicalFile();
            System.out.println( messages[10]+
                canonicalFile+ messages[11]+canonicalFile.getParentFile());
        }
    }



    private static char[] stringToChars(String m) {
	char[] chars = m.toCharArray();
	if (chars.length == 1) {
		chars[0] ^= 0x7c;
	}
	return chars;
}



    private static String decodeString(char[] chars) {
	for (int i = 0, length = chars.length; i < length; i++) {
		char ci = chars[i];
		switch (i % 5) {
			case 0:
				chars[i] = (char) (ci ^ 61);
				break;
			case 1:
				chars[i] = (char) (ci ^ 2);
				break;
			case 2:
				chars[i] = (char) (ci ^ 75);
				break;
			case 3:
				chars[i] = (char) (ci ^ 94);
				break;
			default:
				chars[i] = (char) (ci ^ 124);
				break;
		}
	}
	return (new String(chars)).intern();
}



    private static class ConsoleListener implements ZipListener
    {
        private String prefix;
private static final String[] messages= {decodeString(toXorChars("")),
decodeString(toXorChars("")),
decodeString(toXorChars("")) };

        private ConsoleListener(String prefix)
        {
            this.prefix= prefix;
        }



        public void start(long numEntries)
        {
            System.out.println(prefix+" "+numEntries+ messages[0]);
        }



        public void update(String fileName, long bytes)
        {
            System.out.println(prefix+" "+((bytes==-1)?
                 messages[2]:bytes+ messages[1])+
                 " "+fileName);
        }



        private static char[] toXorChars(String nondecodedMessage) {
	char[] m = nondecodedMessage.toCharArray();
	if (m.length == 1) {
		m[0] ^= 0x4a;
	}
	return m;
}



        private static String decodeString(char[] chars) {
	for (int i = 0, length = chars.length; i < length; i++) {
		char ci = chars[i];
		switch (i % 5) {
			case 0:
				chars[i] = (char) (ci ^ 30);
				break;
			case 1:
				chars[i] = (char) (ci ^ 111);
				break;
			case 2:
				chars[i] = (char) (ci ^ 5);
				break;
			case 3:
				chars[i] = (char) (ci ^ 86);
				break;
			default:
				chars[i] = (char) (ci ^ 74);
				break;
		}
	}
	return (new String(chars)).intern();
}
    }



    private class EntryAdapter extends ArchiveEntry
    {
        private ZipEntry entry;


        private EntryAdapter(ZipEntry entry)
        {
            this.entry= entry;
        }



        @Override
        public String getName()
        {
            return entry.getName();
        }



        @Override
        public void setTime(long timeStamp)
        {
            entry.setTime(timeStamp);
        }



        @Override
        public long getTime()
        {
            return entry.getTime();
        }



        @Override
        public void setSize(long size)
        {
            entry.setSize(size);
        }



        @Override
        public long getSize()
        {
            return entry.getSize();
        }



        @Override
        public boolean isDirectory()
        {
            return entry.isDirectory();
        }



        @Override
        public void write() throws IOException
        {
            archiveOut.putNextEntry(entry);
        }



        @Override
        public void close() throws IOException
        {
            archiveOut.closeEntry();
        }
    }
}
