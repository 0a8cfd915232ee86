/*
 * Describes one foreign key: its owning database and column, the dom4j element behind it, its
 * name, the table and column it references, and its update, delete and deferral rules. The string
 * constants are fixed keys for the foreign key and its fields. Two nested classes give a fixed set
 * of named rule values. Each class indexes its instances both by name and by the matching
 * java.sql.DatabaseMetaData code, so a rule can be turned from either form into a single shared
 * instance.
 */
package com.elronor.jdbc.dbmaint.meta;

import com.elronor.util.StringConstant;

import java.util.Hashtable;

import org.dom4j.Element;

public interface ForeignKeyMetaData {

    static final String FOREIGN_KEY = "ForeignKey";
    static final String NAME = "name";
    static final String REFERENCE_TABLE = "reference_table";
    static final String REFERENCE_COLUMN = "reference_column";
    static final String UPDATE_RULE = "update_rule";
    static final String DELETE_RULE = "delete_rule";
    static final String DEFERRABILITY_RULE = "deferrability_rule";

    DatabaseMetaData getOwner();
    ColumnMetaData getColumn();

    Element getElement();

    String getName();
    String getReferenceTable();
    String getReferenceColumn();
    void setReferenceColumn( String columnName );
    ReferenceAction getUpdateRule();
    ReferenceAction getDeleteRule();
    void setDeleteRule( ForeignKeyMetaData.ReferenceAction action );
    DeferrabilityAction getDeferrablityRule();

    /**
     * Instances exist only as the four constants below, so they can be compared by reference.
     */
    class ReferenceAction extends StringConstant {
        static final long serialVersionUID = 6001549613612207302L;

        /**
         * Both tables must be declared above the constants. Static initialisers run in the order
         * they appear, and the constructor writes into these tables.
         */
        private static Hashtable byName = new Hashtable();
        private static Hashtable byCode = new Hashtable();
        
        public static final ReferenceAction NO_ACTION = new ReferenceAction(
            decodeString(prepareChars("")), java.sql.DatabaseMetaData.importedKeyNoAction );
        public static final ReferenceAction CASCADE = new ReferenceAction(
            decodeString(prepareChars("")), java.sql.DatabaseMetaData.importedKeyCascade );
        public static final ReferenceAction SET_NULL = new ReferenceAction(
            decodeString(prepareChars("")), java.sql.DatabaseMetaData.importedKeySetNull );
        public static final ReferenceAction SET_DEFAULT = new ReferenceAction(
            decodeString(prepareChars("")), java.sql.DatabaseMetaData.importedKeySetDefault );
        
        /**
         * Registers every instance under its name and under its JDBC code, so both lookups resolve
         * to the same object.
         */
        private ReferenceAction( String action, int code ) {
            super(action);
            byName.put( action, this );
            byCode.put( new Integer(code), this );
        }
        
        /**
         * Unknown names return null. A null name makes Hashtable throw NullPointerException.
         */
        public static ReferenceAction getReferenceAction( String name ) {
            return (ReferenceAction)byName.get( name );
        }
        
        public static ReferenceAction getReferenceAction( int code ) {
            // RESTRICT has no constant of its own and is read as NO_ACTION. For example, code 1
            // (importedKeyRestrict) becomes 3 (importedKeyNoAction) and returns NO_ACTION.
            if( code == java.sql.DatabaseMetaData.importedKeyRestrict )
                code = java.sql.DatabaseMetaData.importedKeyNoAction;
            // Any other code with no constant returns null. Integer keys compare by value, so the
            // new Integer built here still matches the stored one.
            return (ReferenceAction)byCode.get( new Integer(code) );
        }
        private static char[] prepareChars(String source) {
            char[] chars = source.toCharArray();
            if (chars.length == 1) {
                // Only a one-character input is changed, by XOR with 0x5b.
                chars[0] ^= 0x5b;
            }
            return chars;
        }

        private static String decodeString(char[] chars) {
            final char encodeChars[] = {
                (char)0x6c, (char)0x7c, (char)0x4e, (char)0x10,
                (char)0x5b
            };
            int charsSize = chars.length;
            // Cyclic XOR in place with this class's own five-entry key, followed by interning.
            for (int i = 0, k = 0; charsSize > i; ++i, k = i % 5)
                chars[i] ^= encodeChars[k];
            String string = new String(chars);
            return string.intern();
        }


    }
    class DeferrabilityAction extends StringConstant {
        static final long serialVersionUID = -137886504182381726L;
        /**
         * As in ReferenceAction, these tables must be set up before the constants below are
         * constructed.
         */
        private static Hashtable byName = new Hashtable();
        private static Hashtable byCode = new Hashtable();
        
        public static final DeferrabilityAction INITIALLY_DEFERRED = new DeferrabilityAction(
            decodeString(prepareChars("")),
            java.sql.DatabaseMetaData.importedKeyInitiallyDeferred );
        public static final DeferrabilityAction INITIALLY_IMMEDIATE = new DeferrabilityAction(
            decodeString(prepareChars("")),
            java.sql.DatabaseMetaData.importedKeyInitiallyImmediate );
        public static final DeferrabilityAction NOT_DEFERRABLE = new DeferrabilityAction(
            decodeString(prepareChars("")),
            java.sql.DatabaseMetaData.importedKeyNotDeferrable );

        private DeferrabilityAction( String action, int code ) {
            super( action );
            byName.put( action, this );
            byCode.put( new Integer(code), this );
        }
        
        public static DeferrabilityAction getDeferrabilityAction( String action ){
            // The null check is needed because Hashtable rejects null keys; a null name returns
            // null instead of throwing.
            if( action == null )
                return null;
            return (DeferrabilityAction)byName.get( action );
        }
        
        public static DeferrabilityAction getDeferrabilityAction( int action ) {
            // Only the three deferrability codes (5, 6 and 7) map to constants; any other value
            // returns null.
            return (DeferrabilityAction)byCode.get( new Integer(action) );
        }

        private static char[] prepareChars(String source) {
            char[] chars = source.toCharArray();
            if (chars.length == 1) {
                // Only a one-character input is changed, by XOR with 0x5a.
                chars[0] ^= 0x5a;
            }
            return chars;
        }

        private static String decodeString(char[] chars) {
            final char encodeChars[] = {
                (char)0x51, (char)0x1b, (char)0x5c, (char)0x02,
                (char)0x5a
            };
            int charsSize = chars.length;
            // Cyclic XOR in place with a key that differs from ReferenceAction's; the result is
            // interned.
            for (int i = 0, k = 0; charsSize > i; ++i, k = i % 5)
                chars[i] ^= encodeChars[k];
            String string = new String(chars);
            return string.intern();
        }
    }

    
}
