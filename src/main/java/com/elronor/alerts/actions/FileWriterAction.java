package com.elronor.alerts.actions;

import com.elronor.alerts.ActiveAlert;
import com.elronor.alerts.AlertDefinition;
import com.elronor.alerts.InprocessAlert;
import com.elronor.alerts.actions.formatters.AlertFormatter;
import com.elronor.alerts.actions.formatters.XmlFormatter;
import com.elronor.persistence.util.Counter;
import com.elronor.util.GUIDGenerator;
import com.elronor.util.file.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The <code>FileWriterAction</code> class is an 
 * {@link AbstractAlertAction AbstractAlertAction} 
 * that formats and dumps the of an 
 * {@link ActiveAlert ActiveAlert} to a file as was 
 * specified by this object's 
 * {@link AlertDefinition AlertDefinition}.
 * 
 */
public class FileWriterAction
extends AbstractAlertAction
{
    private static final Logger logger = Logger.getLogger(unmask(maskedChars("")));

    private static String logPrefix = 
        unmask(maskedChars(""));

    private String pathname;

    public static final String FILENAME_COUNTER = 
        unmask(maskedChars(""));

    public static final int FILENAME_COUNTER_PREALLOCATE = 100;

    public static final int APPEND_TO_FILE = 0;

    public static final int OVERWRITE_FILE = 1;

    public static final int SEQUENTIALLY_NUMBER_FILE = 2;

    public static final int UNIQUELY_NAMED_FILE = 3;

    private int writerType;

    private AlertFormatter formatter;
/**
 * Constructor.
 *
 */
    protected FileWriterAction()
    {
    }
/**
 * Constructor.
 *
 * @param inPathname Fully qualified path to destination file.
 * @param inFormatter Reference to formatter that will be used 
 *      when dumping data to the file.
 * 
 */
    public FileWriterAction(String inPathname, AlertFormatter inFormatter)
    {
        super();
        setPathname(inPathname);
        setWriterType(APPEND_TO_FILE);
        setFormatter(inFormatter);
    }
/**
 * Constructor.
 *
 * @param inPathname Fully qualified path to destination file.
 * @param inWriterType Identifies the type of action to be taken 
 *      when generating the destination filename.
 * @param inFormatter Reference to formatter that will be used 
 *      when dumping data to the file.
 * 
 */
    public FileWriterAction(String inPathname, int inWriterType, AlertFormatter inFormatter)
    {
        super();
        setPathname(inPathname);
        writerType = inWriterType;
        setFormatter(inFormatter);
    }
/**
 * This method creates a replica of this 
 * <code>FileWriterAction</code> object.
 * 
 * @return  An exact duplicate of this 
 *          <code>FileWriterAction</code> object.
 * 
 */
    public Object copy()
    {
        FileWriterAction result = new FileWriterAction(getPathname(), writerType, getFormatter());
        copyInto(result);
        return result;
    }
/**
 * This method copies the contents of this 
 * <code>FileWriterAction</code> object into 
 * another instance of the same class.
 * 
 * @param inObject The <code>FileWriterAction</code> 
 *     object into which this object's attributes 
 *     will be written.
 * 
 */
    public void copyInto(Object inObject)
    {
        if (inObject == null)
        {
            return;
        }
        super.copyInto(inObject);
        FileWriterAction target = (FileWriterAction)inObject;
        target.pathname = getPathname();
        target.writerType = writerType;
        target.formatter = (AlertFormatter)getFormatter().copy();
    }

    public AlertFormatter getFormatter()
    {
        return formatter;
    }

    public String getPathname()
    {
        return pathname;
    }

    public boolean isAppendWriter()
    {
        return (writerType == APPEND_TO_FILE);
    }

    public void setAppendWriter()
    {
        writerType = APPEND_TO_FILE;
    }
/**
 * Sets the writer type; values outside the known range 
 * fall back to appending.
 * 
 * @param inWriterType 
 * 
 */
    public void setWriterType(int inWriterType)
    {
        if (inWriterType >= 0 && inWriterType <= 3)
        {
            writerType = inWriterType;
        } 
        else 
        {
            writerType = APPEND_TO_FILE;
        }
    }

    public boolean isOverwriteWriter()
    {
        return (writerType == OVERWRITE_FILE);
    }

    public void setOverwriteWriter()
    {
        writerType = OVERWRITE_FILE;
    }

    public boolean isUniqueFileWriter()
    {
        return (writerType == UNIQUELY_NAMED_FILE);
    }

    public void setUniqueFileWriter()
    {
        writerType = UNIQUELY_NAMED_FILE;
    }

    public boolean isSequentialWriter()
    {
        return (writerType == SEQUENTIALLY_NUMBER_FILE);
    }

    public void setSequentialWriter()
    {
        writerType = SEQUENTIALLY_NUMBER_FILE;
    }
/**
 * This method invokes the <code>FileWriterAction</code> by 
 * dumping the {@link ActiveAlert ActiveAlert} event to the 
 * file as was previously specified by this object's 
 * {@link AlertDefinition AlertDefinition}.
 * <p>This method looks up the pathname specified in the 
 * {@link AlertDefinition AlertDefinition} and writes 
 * the data from the {@link ActiveAlert ActiveAlert} to 
 * that file as was designated.</p>
 * 
 * @param inAlert The {@link ActiveAlert ActiveAlert} 
 *     that triggered this <code>FileWriterAction</code>.
 * 
 */
    public void invoke(ActiveAlert inAlert)
    {
        try 
        {
            switch (writerType) 
            {
            case OVERWRITE_FILE: 
                FileOutputStream overwriteOutput = new FileOutputStream(getPathname());
                getFormatter().format(inAlert, overwriteOutput);
                break;
            case SEQUENTIALLY_NUMBER_FILE: 
                FileOutputStream sequenceStream = new FileOutputStream(createSequencedFilename(getPathname()));
                getFormatter().format(inAlert, sequenceStream);
                break;
            case UNIQUELY_NAMED_FILE: 
                FileOutputStream uniqueStream = new FileOutputStream(createUniqueFilename(getPathname()));
                getFormatter().format(inAlert, uniqueStream);
                break;
            default: 
                if (hasXmlFormatter())
                {
                    formatAlert(inAlert);
                }
                else
                {
                    FileOutputStream appendOutput = new FileOutputStream(getPathname(), true);
                    getFormatter().format(inAlert, appendOutput);
                }
            }
        }
        catch (Exception ex)
        {
            logger.error(logPrefix + ex.toString());
        }
    }
/**
 * This method invokes the <code>FileWriterAction</code> by 
 * dumping the {@link InprocessAlert InprocessAlert} to the 
 * file as was previously specified by this object's 
 * {@link AlertDefinition AlertDefinition}.
 * 
 * @param inAlert The {@link InprocessAlert InprocessAlert} 
 *     that triggered this <code>FileWriterAction</code>.
 * 
 */
    public void invoke(InprocessAlert inAlert)
    {
        try 
        {
            AlertDefinition alertDef = inAlert.getAlertDefinition();
        	List alertSourceData = inAlert.getAllComplexSourceData();
            switch (writerType) 
            {
            case OVERWRITE_FILE: 
                FileOutputStream overwriteOutput = new FileOutputStream(getPathname());
                getFormatter().format(alertDef, alertSourceData, overwriteOutput);
                break;
            case SEQUENTIALLY_NUMBER_FILE: 
                FileOutputStream sequenceStream = new FileOutputStream(createSequencedFilename(getPathname()));
                getFormatter().format(alertDef, alertSourceData, sequenceStream);
                break;
            case UNIQUELY_NAMED_FILE: 
                FileOutputStream uniqueStream = new FileOutputStream(createUniqueFilename(getPathname()));
                getFormatter().format(alertDef, alertSourceData, uniqueStream);
                break;
            default: 
                if (hasXmlFormatter())
                {
                    formatInprocessAlert(inAlert);
                }
                else
                {
                    FileOutputStream appendOutput = new FileOutputStream(getPathname(), true);
                    getFormatter().format(alertDef, alertSourceData, appendOutput);
                }
            }
        }
        catch (Exception ex)
        {
            logger.error(logPrefix + ex.toString());
        }
    }

    private boolean hasXmlFormatter()
    {
        return isXmlFormatter();
    }

    private boolean isXmlFormatter()
    {
        return (getFormatter() instanceof XmlFormatter);
    }

    private void formatAlert(ActiveAlert inAlert)
    {
        XmlFormatter xmlFormat = (XmlFormatter) getFormatter(); 
        xmlFormat.format(inAlert, getPathname());        
    }
    
	private void formatInprocessAlert(InprocessAlert inAlert)
	{
		XmlFormatter xmlFormat = (XmlFormatter) getFormatter(); 
        xmlFormat.format(inAlert, getPathname());        
	}
/**
 * Replaces the formatter, deleting the previous one 
 * unless it equals the new one.
 * 
 * @param inFormatter 
 * 
 */
    public void setFormatter(AlertFormatter inFormatter)
    {
        if (formatter != null)
        {
            if (formatter.equals(inFormatter))
            {
                return;
            }
            formatter.delete();
        }
        formatter = inFormatter;
    }

    public void setPathname(String inPathname)
    {
        pathname = inPathname;
    }

    protected String createSequencedFilename(String inPathname)
    {
        return (FileUtil.insertSequenceNumber(inPathname, (int)nextSequenceNumber()));
    }

    protected String createUniqueFilename(String inPathname)
    {
        File file = new File(inPathname);
        StringBuffer buffer = new StringBuffer();
        buffer.append(file.getParent());
        buffer.append(File.separatorChar);
        buffer.append(Integer.toHexString(GUIDGenerator.getInstance().getGUID().hashCode()));
        buffer.append(nextSequenceNumber());
        buffer.append(FileUtil.getExtension(inPathname));
        return FileUtil.beautifyPath(buffer.toString());
    }
/**
 * This method returns the next sequence number.
 * 
 * @return  the next sequence number that should be used 
 *          when generating a sequenced filename.
 * 
 */
    private long nextSequenceNumber()
    {
        return (Counter.getInstance(FILENAME_COUNTER, FILENAME_COUNTER_PREALLOCATE).incrementCounter());
    }
/**
 * First step of restoring text that is stored masked in the class file.
 * 
 */
    private static char[] maskedChars(String inText)
    {
        char[] chars = inText.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x78;
        }
        return chars;
    }
/**
 * Second step of restoring masked text: XORs each character 
 * with a key chosen by its position.
 * 
 */
    private static String unmask(char[] inChars)
    {
        for (int index = 0; index < inChars.length; index++)
        {
            int key;
            switch (index % 5)
            {
            case 0:
                key = 13;
                break;
            case 1:
                key = 116;
                break;
            case 2:
                key = 44;
                break;
            case 3:
                key = 103;
                break;
            default:
                key = 120;
                break;
            }
            inChars[index] = (char)(inChars[index] ^ key);
        }
        return new String(inChars).intern();
    }

    private static final long serialVersionUID = -889129654290799681L;


    }
