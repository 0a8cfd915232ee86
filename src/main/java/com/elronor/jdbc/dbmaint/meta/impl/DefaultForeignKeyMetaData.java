/*
 * Describes one foreign key held by a column, storing its name, referenced table and column, and
 * its update, delete and deferrability rules as attributes of an XML element. It is built either
 * from a row of JDBC key information, with the integer rule codes turned into action objects, or
 * around an existing element. Rules are stored as the actions' values and turned back into action
 * objects on each read. Table and owner are reached through the column, so both are null when no
 * column was given.
 */
package com.elronor.jdbc.dbmaint.meta.impl;

import com.elronor.jdbc.dbmaint.AbstractElement;
import com.elronor.jdbc.dbmaint.meta.ColumnMetaData;
import com.elronor.jdbc.dbmaint.meta.ForeignKeyMetaData;
import com.elronor.jdbc.dbmaint.meta.TableMetaData;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.dom4j.Element;

public class DefaultForeignKeyMetaData extends AbstractElement implements ForeignKeyMetaData {
	private ColumnMetaData column;
	/**
	 * Attribute names, the element name and result-set column names, looked up by index and filled
	 * once when the class loads.
	 */
	private static String[] s = {
	    decodeStrings(stringToChars("")),
        decodeStrings(stringToChars("")),
        decodeStrings(stringToChars("")),
        decodeStrings(stringToChars("")),
        decodeStrings(stringToChars("")),
        decodeStrings(stringToChars("")),
        decodeStrings(stringToChars("")),
        decodeStrings(stringToChars("")),
        decodeStrings(stringToChars("")),
        decodeStrings(stringToChars("")),
        decodeStrings(stringToChars("")),
        decodeStrings(stringToChars("")),
        decodeStrings(stringToChars("")),
};
	public DefaultForeignKeyMetaData(ColumnMetaData column, Element definition) {
		super(definition);
		this.column = column;
	}
    /**
     * Creates the element under the same name that validateElement requires, then copies the row;
     * the rule columns are read as ints and mapped to actions before being stored.
     */
    public DefaultForeignKeyMetaData(ColumnMetaData column, ResultSet fkInfo) throws SQLException {
        super(createElement(s[9]));
        this.column = column;
        setAttribute(s[8], fkInfo.getString(s[7]));
        setReferenceTable(fkInfo.getString(s[4]));
        setReferenceColumn(fkInfo.getString(s[6]));
        setUpdateRule(ReferenceAction.getReferenceAction(fkInfo.getInt(s[5])));
        setDeleteRule(ReferenceAction.getReferenceAction(fkInfo.getInt(s[2])));
        setDeferrabilityRule(DeferrabilityAction.getDeferrabilityAction(fkInfo.getInt(s[3])));
    }
	public com.elronor.jdbc.dbmaint.meta.DatabaseMetaData getOwner() {
		return getTable() != null ? getTable().getOwner() : null;
	}
	public TableMetaData getTable() {
		return getColumn() != null ? getColumn().getTable() : null;
	}
	public ColumnMetaData getColumn() {
		return column;
	}
	public String getName() {
		return getAttribute(s[8]);
	}
    public void setName(String name) {
        setAttribute(s[8], name);
    }
	public String getReferenceTable() {
		return getAttribute(s[1]);
	}
    void setReferenceTable(String referenceTable) {
        setAttribute(s[1], referenceTable);
    }
	public String getReferenceColumn() {
		return getAttribute(s[12]);
	}
	public void setReferenceColumn(String referenceColumn) {
		setAttribute(s[12], referenceColumn);
	}
	public ReferenceAction getUpdateRule() {
		// Each read converts the stored value back into an action object; nothing is cached.
		return ReferenceAction.getReferenceAction(getAttribute(s[0]));
	}
    void setUpdateRule(ReferenceAction updateRule) {
        setAttribute(s[0], updateRule.getValue());
    }
	public ReferenceAction getDeleteRule() {
		return ReferenceAction.getReferenceAction(getAttribute(s[11]));
	}
	public void setDeleteRule(ReferenceAction deleteRule) {
		setAttribute(s[11], deleteRule.getValue());
	}
	public DeferrabilityAction getDeferrablityRule() {
		return DeferrabilityAction.getDeferrabilityAction(getAttribute(s[10]));
	}
    void setDeferrabilityRule(DeferrabilityAction deferrability) {
        setAttribute(s[10], deferrability.getValue());
    }
	/**
	 * Rejects any element whose name differs from the one the ResultSet constructor creates.
	 */
	protected void validateElement(Element element) throws IllegalArgumentException {
		if (!s[9].equals(element.getName()))
			throw new IllegalArgumentException();
	}
    /**
     * Same scheme as the decoder below, with its own key letter for one-character input.
     */
    private static char[] stringToChars(String s){
        char[] c = s.toCharArray();
        if ( c.length == 1 ){
            c[0] ^= 'h';
        }
        return c;
    }
    /**
     * XORs each character in place with one of five key values chosen by position modulo 5 and
     * returns the interned result.
     */
    private static String decodeStrings(char[] s){
        int n = s.length;
        char[] c = s;
        for ( int i = 0; i < n; i++ ){
            c[i] ^= (i%5 == 0) ? 13 :
            (i%5 == 1) ? 112 :
            (i%5 == 2) ? 26 :
            (i%5 == 3) ? 9 :
            104;
        }
        String str = new String(c);
        return str.intern();
    }
}
