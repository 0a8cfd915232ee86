/*
 * Produces alert output by building an XML document for the alert and running it through an XSLT
 * stylesheet read from a file path, which is the class's single persistent field. One format
 * overload writes the transformed document to a caller's stream; the other reads an XML file, adds
 * the alert to it and writes the transformed result back over the same file. Reads and writes of
 * the path pass through loadStylesheetPath and storeStylesheetPath, so an attached JDO state
 * manager mediates them. The static block registers the class and its field with JDOImplHelper.
 */
package com.elronor.alerts.actions.formatters;

import com.elronor.alerts.ActiveAlert;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.io.DocumentSource;
import org.dom4j.io.SAXReader;

public class TransformerFormatter extends XmlFormatter implements PersistenceCapable
{
    /**
     * Receives the transformer, missing-file and other errors caught in the format methods.
     */
    private static final Logger logger;
    private String stylesheetPath;
    /**
     * Managed field count of XmlFormatter; stylesheetPath is field number inheritedFieldCount + 0.
     */
    private static int inheritedFieldCount;
    private static String[] jdoFieldNames;
    private static Class[] jdoFieldTypes;
    private static byte[] jdoFieldFlags;
    private static Class jdoPersistenceCapableSuperclass;
    // Cached class lookups used during registration
    static Class persistenceSuperclassCache;
    static Class fieldTypeCache;
    static Class registeredClassCache;
    private static final long serialVersionUID;
/**
 * Stored texts placed before logged errors: index 0 for a missing file, 2 for a transformer
 * failure, and 1 for any other exception in the file-based format.
 */
private static String[] messageStrings = new String[]{
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars(""))};

    static {
        // Runs after messageStrings is initialized, since it appears later in the class.
        // inheritedFieldCount is read from XmlFormatter before registerClass, so field numbers are
        // offset correctly.
        serialVersionUID = 1405870091621118764L;
        logger = Logger.getLogger(fromXorChars(toXorChars("")));
        inheritedFieldCount = XmlFormatter.jdoGetManagedFieldCount();
        jdoPersistenceCapableSuperclass = persistenceSuperclassCache != null ? persistenceSuperclassCache
                : (persistenceSuperclassCache = classForName(fromXorChars(toXorChars(""))));
        jdoFieldNames = new String[]{fromXorChars(toXorChars(""))};
        jdoFieldTypes = new Class[]{fieldTypeCache != null ? fieldTypeCache
                : (fieldTypeCache = classForName(fromXorChars(toXorChars(""))))};
        jdoFieldFlags = new byte[]{21};
        JDOImplHelper.registerClass(registeredClassCache != null ? registeredClassCache
                : (registeredClassCache = classForName(fromXorChars(toXorChars("")))),
                jdoFieldNames, jdoFieldTypes, jdoFieldFlags, jdoPersistenceCapableSuperclass, new TransformerFormatter());
    }

    /**
     * The copy gets the path through the constructor, and then copyInto stores the same path
     * again.
     */
    @Override
    public Object copy() {
        TransformerFormatter formatter = new TransformerFormatter(loadStylesheetPath(this));
        copyInto(formatter);
        return formatter;
    }

    @Override
    public void copyInto(Object target) {
        // A null target is ignored; a target that is not a TransformerFormatter throws
        // ClassCastException.
        if (target == null) {
            return;
        }
        storeStylesheetPath((TransformerFormatter) target, loadStylesheetPath(this));
    }

    // Decodes an obfuscated string literal
    private static String fromXorChars(char[] chars) {
        // Each character is XORed with a key that cycles over five values by index modulo 5, and
        // the result is interned.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 27;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * The stylesheet is reopened and compiled into a new Transformer on every call, so edits to
     * the file apply to the next alert. createXml builds the document from the alert's definition
     * and source data. TransformerException and FileNotFoundException are logged with the
     * stylesheet path, while other exceptions propagate.
     */
    @Override
    public void format(ActiveAlert alert, OutputStream stream) {
        try {
            Document document = createXml(alert.getAlertDefinition(), alert.getSourceData());
            StreamSource source = new StreamSource(new FileInputStream(loadStylesheetPath(this)));
            TransformerFactory.newInstance().newTransformer(source)
                    .transform(new DocumentSource(document), new StreamResult(stream));
        } catch (TransformerException e) {
            logger.error(messageStrings[2] + loadStylesheetPath(this), e);
        } catch (FileNotFoundException e) {
            logger.error(messageStrings[0] + loadStylesheetPath(this), e);
        }
    }

    /**
     * Treats path as an existing XML file: it is parsed, addXml merges the alert into the parsed
     * document, and the transformed result replaces the file's contents. Every exception is caught
     * and logged.
     */
    @Override
    public void format(ActiveAlert alert, String path) {
        try {
            InputStream input = new FileInputStream(path);
            SAXReader reader = new SAXReader();
            // External entities and DTDs are not resolved
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document document = addXml(alert, reader.read(input));
            // The input is closed before FileOutputStream opens the same path and truncates it;
            // the document has been fully read by then.
            input.close();
            StreamSource source = new StreamSource(new FileInputStream(loadStylesheetPath(this)));
            TransformerFactory.newInstance().newTransformer(source)
                    .transform(new DocumentSource(document), new StreamResult(new FileOutputStream(path)));
        } catch (TransformerException e) {
            logger.error(messageStrings[2] + loadStylesheetPath(this), e);
        } catch (FileNotFoundException e) {
            // Either the XML file at path or the stylesheet can be the missing file here.
            logger.error(messageStrings[0] + loadStylesheetPath(this), e);
        } catch (Exception e) {
            // Any other failure, such as a parse error from SAXReader or an I/O error, is logged
            // with a fixed message and no path.
            logger.error(messageStrings[1], e);
        }
    }

    public String getStylesheetPath() {
        return loadStylesheetPath(this);
    }

    public void setStylesheetPath(String stylesheetPath) {
        storeStylesheetPath(this, stylesheetPath);
    }

    /**
     * Stores the path through storeStylesheetPath; the file is not opened until format runs.
     */
    public TransformerFormatter(String stylesheetPath) {
        storeStylesheetPath(this, stylesheetPath);
    }

    /**
     * Used by jdoNewInstance and the static registration; leaves stylesheetPath null.
     */
    protected TransformerFormatter() {
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError, so a failed lookup in the static block
     * aborts class initialization.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Only a one-character string has its character XORed; strings of other lengths pass through
     * unchanged as arrays.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1b;
        }
        return chars;
    }

    /**
     * Creates an empty instance owned by sm and flagged LOAD_REQUIRED, so the path is fetched
     * through the state manager on first read; key fields come from oid.
     */
    @Override
    public PersistenceCapable jdoNewInstance(StateManager sm, Object oid) {
        TransformerFormatter result = new TransformerFormatter();
        result.jdoStateManager = sm;
        result.jdoFlags = LOAD_REQUIRED;
        result.jdoCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    @Override
    public PersistenceCapable jdoNewInstance(StateManager sm) {
        TransformerFormatter result = new TransformerFormatter();
        result.jdoStateManager = sm;
        result.jdoFlags = LOAD_REQUIRED;
        return result;
    }

    /**
     * Adds this class's one field to XmlFormatter's count, giving the offset a subclass would
     * start from.
     */
    protected static int jdoGetManagedFieldCount() {
        return 1 + XmlFormatter.jdoGetManagedFieldCount();
    }

    /**
     * Numbers below inheritedFieldCount are passed to XmlFormatter, the next number sets
     * stylesheetPath from the state manager, and any other number throws IllegalArgumentException.
     */
    @Override
    public void jdoReplaceField(int index) {
        int fieldIndex = index - inheritedFieldCount;
        if (fieldIndex < 0) {
            super.jdoReplaceField(index);
            return;
        }
        switch (fieldIndex) {
            case 0:
                stylesheetPath = jdoStateManager.replacingStringField(this, index);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public void jdoReplaceFields(int[] fieldNumbers) {
        int i = 0;
        while (i < fieldNumbers.length) {
            jdoReplaceField(fieldNumbers[i]);
            i++;
        }
    }

    /**
     * Uses the same numbering as jdoReplaceField, but hands the current stylesheetPath to the
     * state manager.
     */
    @Override
    public void jdoProvideField(int index) {
        int fieldIndex = index - inheritedFieldCount;
        if (fieldIndex < 0) {
            super.jdoProvideField(index);
            return;
        }
        switch (fieldIndex) {
            case 0:
                jdoStateManager.providedStringField(this, index, stylesheetPath);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public void jdoProvideFields(int[] fieldNumbers) {
        int i = 0;
        while (i < fieldNumbers.length) {
            jdoProvideField(fieldNumbers[i]);
            i++;
        }
    }

    /**
     * Copies the field directly from obj, skipping storeStylesheetPath and its state-manager
     * checks.
     */
    protected void jdoCopyField(TransformerFormatter obj, int index) {
        int fieldIndex = index - inheritedFieldCount;
        if (fieldIndex < 0) {
            super.jdoCopyField(obj, index);
            return;
        }
        switch (fieldIndex) {
            case 0:
                stylesheetPath = obj.stylesheetPath;
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Throws IllegalArgumentException for objects managed by a different state manager and
     * IllegalStateException for an unmanaged pair, before copying any field.
     */
    @Override
    public void jdoCopyFields(Object obj, int[] fieldNumbers) {
        if (((TransformerFormatter) obj).jdoStateManager != this.jdoStateManager) {
            throw new IllegalArgumentException();
        } else if (jdoStateManager == null) {
            throw new IllegalStateException();
        } else {
            int i = 0;
            while (i < fieldNumbers.length) {
                jdoCopyField((TransformerFormatter) obj, fieldNumbers[i]);
                i++;
            }
        }
    }

    /**
     * Reads the field directly unless a state manager is attached, flags are above READ_WRITE_OK
     * and the field is not yet loaded; in that case the state manager returns the value.
     */
    private static final String loadStylesheetPath(TransformerFormatter o) {
        if (o.jdoFlags <= READ_WRITE_OK || o.jdoStateManager == null || o.jdoStateManager.isLoaded(o, inheritedFieldCount + 0)) {
            return o.stylesheetPath;
        }
        return o.jdoStateManager.getStringField(o, inheritedFieldCount + 0, o.stylesheetPath);
    }

    /**
     * Assigns directly with READ_WRITE_OK flags or no state manager; otherwise passes the old and
     * new path to the state manager's setStringField.
     */
    private static final void storeStylesheetPath(TransformerFormatter o, String v) {
        if (o.jdoFlags == READ_WRITE_OK) {
            o.stylesheetPath = v;
        } else if (o.jdoStateManager == null) {
            o.stylesheetPath = v;
        } else {
            o.jdoStateManager.setStringField(o, inheritedFieldCount + 0, o.stylesheetPath, v);
        }
    }

    /**
     * Calls jdoPreSerialize first, so managed fields are loaded before defaultWriteObject writes
     * them.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        jdoPreSerialize();
        oos.defaultWriteObject();
    }

    /**
     * Restores fields by default deserialization only.
     */
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        ois.defaultReadObject();
    }
}
