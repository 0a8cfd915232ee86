/*
 * Renders an alert as one line of text by copying a stored message template to the output and
 * replacing each {…} placeholder with data from the alert's list of SourceData objects. format
 * walks the template, and resolvePlaceholder chooses between a wildcard join, a latest-value
 * lookup and an "index, name" lookup. Every read or write of the template goes through loadMessage
 * and storeMessage, so an attached JDO state manager mediates access. The static block registers
 * the class and its one managed field with JDOImplHelper, and the jdo* methods map field numbers
 * past the superclass's fields onto that field.
 */
package com.elronor.alerts.actions.formatters;

import com.dalrolia.util.StringUtil;
import com.elronor.alerts.ActiveAlert;
import com.elronor.alerts.AlertDefinition;
import com.elronor.alerts.DataElement;
import com.elronor.alerts.DataType;
import com.elronor.alerts.SourceData;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

public class TextFormatter extends AlertFormatter implements PersistenceCapable
{
    /**
     * Compared against the trimmed placeholder text; a match makes the placeholder expand to every
     * data element of every source.
     */
    public static String WILDCARD_INDICATOR;
    private String message;
    /**
     * Number of persistent fields managed by AlertFormatter; message is field number
     * inheritedFieldCount + 0, and the jdo* methods subtract this count to tell their own field
     * from inherited ones.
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
 * Fixed texts used as the latest-value keyword, as the separator between joined values, and as the
 * pieces of the text returned when a placeholder cannot be resolved; index 0 is also the data
 * element name that getLastData reads.
 */
private static String[] messageStrings = new String[]{
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars(""))};

    /**
     * The copy gets the message through the constructor and then again through copyInto, so both
     * paths store the same template.
     */
    public Object copy() {
        TextFormatter formatter = new TextFormatter(loadMessage(this));
        copyInto(formatter);
        return formatter;
    }

    public void copyInto(Object target) {
        // A null target is ignored; a target that is not a TextFormatter fails with
        // ClassCastException at the cast below.
        if (target == null) {
            return;
        }
        storeMessage((TextFormatter) target, loadMessage(this));
    }

    // Decodes an obfuscated string literal
    private static String fromXorChars(char[] chars) {
        // Each character is XORed with a key chosen by its position modulo 5, so the key sequence
        // repeats every five characters; the result is interned so equal texts share one instance.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Delegates to the list-based overload with the alert's definition and source data.
     */
    @Override
    public void format(ActiveAlert alert, OutputStream stream) {
        format(alert.getAlertDefinition(), alert.getSourceData(), stream);
    }

    @Override
    public void format(AlertDefinition definition, List dataList, OutputStream stream) {
        // Autoflushing PrintWriter; closing it at the end also closes the caller's stream.
        PrintWriter writer = new PrintWriter(stream, true);
        // position marks the first template character not yet written; each pass prints up to the
        // next '{', or prints the rest of the template and stops when none remains.
        int position = 0;
        while (true) {
            int open = loadMessage(this).indexOf('{', position);
            if (open == -1) {
                writer.print(loadMessage(this).substring(position));
            } else {
                writer.print(loadMessage(this).substring(position, open));
            }
            if (open == -1) {
                break;
            }
            position = open;
            // A doubled brace skips the first one
            if (loadMessage(this).charAt(open + 1) == '{') {
                position++;
                continue;
            }
            int close = loadMessage(this).indexOf('}', open);
            // An unmatched '{' ends formatting, and the text from that brace onward is not
            // written.
            if (close == -1) {
                break;
            }
            // The text between the braces is passed untrimmed; resolvePlaceholder trims where it
            // needs to.
            String value = resolvePlaceholder(dataList, loadMessage(this).substring(open + 1, close));
            // Null, empty or blank values print nothing, so the surrounding template text ends up
            // adjacent.
            if (!StringUtil.isNullEmptyOrBlank(value)) {
                writer.print(value);
            }
            position = close + 1;
        }
        // Every call ends the output with one line separator, even when the template has no
        // placeholders.
        writer.println();
        writer.flush();
        writer.close();
    }

    public String getMessage() {
        return loadMessage(this);
    }

    /**
     * Checks run in a fixed order: wildcard, then the latest keyword, then the "index, name" form.
     * For "2, price", "2" parses to 2, the name trims to "price", and the value of element price
     * in dataList.get(1) is returned. Each failure case returns a stored text joined with the
     * placeholder or the index instead of a value.
     */
    private String resolvePlaceholder(List dataList, String placeholder) {
        if (isWildcard(placeholder)) {
            return joinAllData(dataList);
        }
        if (isLatestKeyword(placeholder)) {
            return getLastData(dataList);
        }

        int commaIdx = placeholder.indexOf(',');
        if (commaIdx == -1) {
            return messageStrings[4] + placeholder + "";
        }

        int dataListIdx;
        try {
            dataListIdx = Integer.parseInt(placeholder.substring(0, commaIdx).trim());
        } catch (NumberFormatException e) {
            return messageStrings[7] + placeholder + "";
        }

        String name = placeholder.substring(commaIdx + 1).trim();
        if (StringUtil.isNullEmptyOrBlank(name)) {
            return messageStrings[1] + placeholder + "";
        }

        // Indexes are 1-based, so 0 and negative numbers are rejected here.
        if (dataListIdx < 1) {
            return messageStrings[3] + dataListIdx + messageStrings[6];
        }

        // With three sources, "5, price" reaches this branch, and the returned text carries both 5
        // and the list size 3.
        if (dataListIdx > dataList.size()) {
            StringBuilder sb = new StringBuilder();
            sb.append(messageStrings[3]).append(dataListIdx).append(messageStrings[2])
                    .append(dataList.size()).append("");
            return sb.toString();
        }

        SourceData sd = (SourceData) dataList.get(dataListIdx - 1);
        if (sd == null) {
            return messageStrings[7] + placeholder + "";
        }

        DataElement de = sd.getData(name);
        if (de == null) {
            return messageStrings[5] + placeholder + "";
        }
        // DataType.toString turns the element's value into the text written in place of the
        // placeholder.
        return DataType.toString(de.getValue());
    }

    private boolean isWildcard(String placeholder) {
        return placeholder.trim().equals(WILDCARD_INDICATOR);
    }

    /**
     * For every non-null element whose name is not an internal id, appends its name, its value and
     * the separator, across all sources in list order; an empty list gives an empty result.
     */
    private String joinAllData(List dataList) {
        StringBuffer values = new StringBuffer();

        Iterator sds = dataList.iterator();
        while (sds.hasNext()) {
            for (DataElement de : ((SourceData) sds.next()).getData()) {
                if (de != null && !de.isNameInternalId()) {
                    values.append("").append(de.getName())
                            .append("").append(DataType.toString(de.getValue()))
                            .append(messageStrings[8]);
                }
            }
        }

        return values.toString();
    }

    private boolean isLatestKeyword(String placeholder) {
        return placeholder.trim().equals(messageStrings[0]);
    }

    /**
     * Reads the element named by the keyword from the last source only. A missing element gives an
     * empty string, and an empty list makes get(-1) throw.
     */
    private String getLastData(List dataList) {
        SourceData sd = (SourceData) dataList.get(dataList.size() - 1);
        DataElement de = sd.getData(messageStrings[0]);
        return de != null ? DataType.toString(de.getValue()) : "";
    }

    public void setMessage(String message) {
        storeMessage(this, message);
    }

    /**
     * Stores the template through storeMessage, the same way setMessage does.
     */
    public TextFormatter(String message) {
        storeMessage(this, message);
    }

    /**
     * No-argument constructor used by jdoNewInstance and by the static registration; it leaves
     * message null.
     */
    protected TextFormatter() {
    }

    /**
     * Converts ClassNotFoundException into NoClassDefFoundError, so a failed lookup in the static
     * block aborts class initialization.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static {
        // inheritedFieldCount must be set before registration, because the jdo* methods and field
        // accessors offset by it. registerClass receives the field name, type and flag arrays, the
        // persistent superclass and a prototype built with the protected constructor.
        serialVersionUID = -5635874016988404764L;
        WILDCARD_INDICATOR = "";
        inheritedFieldCount = AlertFormatter.jdoGetManagedFieldCount();
        jdoPersistenceCapableSuperclass = persistenceSuperclassCache != null ? persistenceSuperclassCache
                : (persistenceSuperclassCache = classForName(fromXorChars(toXorChars(""))));
        jdoFieldNames = new String[]{fromXorChars(toXorChars(""))};
        jdoFieldTypes = new Class[]{fieldTypeCache != null ? fieldTypeCache
                : (fieldTypeCache = classForName(fromXorChars(toXorChars(""))))};
        jdoFieldFlags = new byte[]{21};
        JDOImplHelper.registerClass(registeredClassCache != null ? registeredClassCache
                : (registeredClassCache = classForName(fromXorChars(toXorChars("")))),
                jdoFieldNames, jdoFieldTypes, jdoFieldFlags, jdoPersistenceCapableSuperclass, new TextFormatter());
    }

    /**
     * Only a string of exactly one character has that character XORed; strings of other lengths
     * pass through as their character arrays.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x32;
        }
        return chars;
    }

    /**
     * Reports the superclass's managed fields plus this class's one field, so a subclass can
     * offset past both.
     */
    protected static int jdoGetManagedFieldCount() {
        return 1 + AlertFormatter.jdoGetManagedFieldCount();
    }

    /**
     * Creates an empty instance bound to sm and flagged LOAD_REQUIRED, so field reads go through
     * the state manager; key fields are copied from oid.
     */
    @Override
    public PersistenceCapable jdoNewInstance(StateManager sm, Object oid) {
        TextFormatter result = new TextFormatter();
        result.jdoStateManager = sm;
        result.jdoFlags = LOAD_REQUIRED;
        result.jdoCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    @Override
    public PersistenceCapable jdoNewInstance(StateManager sm) {
        TextFormatter result = new TextFormatter();
        result.jdoStateManager = sm;
        result.jdoFlags = LOAD_REQUIRED;
        return result;
    }

    /**
     * Field numbers below inheritedFieldCount go to AlertFormatter, the number inheritedFieldCount
     * takes message from the state manager, and any higher number throws IllegalArgumentException.
     */
    @Override
    public void jdoReplaceField(int index) {
        int index2 = index - inheritedFieldCount;
        if (index2 < 0) {
            super.jdoReplaceField(index);
            return;
        }
        switch (index2) {
            case 0:
                message = jdoStateManager.replacingStringField(this, index);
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
     * Mirror of jdoReplaceField: hands the current message to the state manager under this class's
     * field number.
     */
    @Override
    public void jdoProvideField(int index) {
        int index2 = index - inheritedFieldCount;
        if (index2 < 0) {
            super.jdoProvideField(index);
            return;
        }
        switch (index2) {
            case 0:
                jdoStateManager.providedStringField(this, index, message);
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
     * Copies message directly from obj, bypassing storeMessage, with the same field-number split
     * as jdoReplaceField.
     */
    protected void jdoCopyField(TextFormatter obj, int index) {
        int index2 = index - inheritedFieldCount;
        if (index2 < 0) {
            super.jdoCopyField(obj, index);
            return;
        }
        switch (index2) {
            case 0:
                message = obj.message;
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Both objects must share the same non-null state manager; otherwise IllegalArgumentException
     * or IllegalStateException is thrown before any field is copied.
     */
    @Override
    public void jdoCopyFields(Object obj, int[] fieldNumbers) {
        if (((TextFormatter) obj).jdoStateManager != this.jdoStateManager) {
            throw new IllegalArgumentException();
        } else if (jdoStateManager == null) {
            throw new IllegalStateException();
        } else {
            int i = 0;
            while (i < fieldNumbers.length) {
                jdoCopyField((TextFormatter) obj, fieldNumbers[i]);
                i++;
            }
        }
    }

    /**
     * Returns the field directly when flags are at or below READ_WRITE_OK, no state manager is
     * attached or the field is already loaded; otherwise the state manager supplies the value,
     * given the current field as a fallback.
     */
    private static final String loadMessage(TextFormatter o) {
        if (o.jdoFlags <= READ_WRITE_OK || o.jdoStateManager == null || o.jdoStateManager.isLoaded(o, inheritedFieldCount + 0)) {
            return o.message;
        }
        return o.jdoStateManager.getStringField(o, inheritedFieldCount + 0, o.message);
    }

    /**
     * Writes directly when flags equal READ_WRITE_OK or no state manager is attached; otherwise
     * the state manager gets the old and new values and sets the field itself.
     */
    private static final void storeMessage(TextFormatter o, String v) {
        if (o.jdoFlags == READ_WRITE_OK) {
            o.message = v;
        } else if (o.jdoStateManager == null) {
            o.message = v;
        } else {
            o.jdoStateManager.setStringField(o, inheritedFieldCount + 0, o.message, v);
        }
    }

    /**
     * jdoPreSerialize runs before default serialization, so fields still held by a state manager
     * are loaded first.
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
