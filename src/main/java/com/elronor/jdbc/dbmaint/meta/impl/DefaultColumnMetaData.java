package com.elronor.jdbc.dbmaint.meta.impl;

import com.elronor.jdbc.dbmaint.AbstractElement;
import com.elronor.jdbc.dbmaint.meta.ColumnMetaData;
import com.elronor.jdbc.dbmaint.meta.ForeignKeyMetaData;
import com.elronor.jdbc.dbmaint.meta.IndexMetaData;
import com.elronor.jdbc.dbmaint.meta.JdbcType;
import com.elronor.jdbc.dbmaint.meta.TableMetaData;
import com.elronor.jdbc.dbmaint.meta.impl.platforms.MySQLDatabaseMetaData;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

import org.dom4j.Element;

public class DefaultColumnMetaData extends AbstractElement implements ColumnMetaData {
	private TableMetaData table;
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
        decodeStrings(stringToChars("")),
        decodeStrings(stringToChars("")),
        decodeStrings(stringToChars("")),
        decodeStrings(stringToChars("")),
        decodeStrings(stringToChars("")),
        decodeStrings(stringToChars("")),
};
	public DefaultColumnMetaData(TableMetaData table, String name) {
		super(createElement(s[16]));
		this.table = table;
		setAttribute(s[1], name);
	}
	public DefaultColumnMetaData(TableMetaData table, ResultSet columnDefinition) throws SQLException {
		super(createElement(s[16]));
		this.table = table;
		setAttribute(s[1], columnDefinition.getString(s[12]));
		if ((table.getOwner() instanceof MySQLDatabaseMetaData)
				&& columnDefinition.getString(s[7]).equalsIgnoreCase(s[10])) {
			setAttribute(s[8], JdbcType.getJdbcType(Types.BLOB).getName());
		} else {
			if (columnDefinition.getInt(s[2]) == Types.OTHER) {
				JdbcType jdbcType = JdbcType.getJdbcType(columnDefinition
						.getString(s[7]));
				if (jdbcType == null) {
					setAttribute(s[8], JdbcType.getJdbcType(
							columnDefinition.getInt(s[2])).getName());
				} else {
					setAttribute(s[8], jdbcType.getName());
				}
			} else {
				setAttribute(s[8], JdbcType.getJdbcType(columnDefinition
						.getInt(s[2])).getName());
			}
		}
		setAttribute(s[11], columnDefinition.getInt(s[3]));
		setAttribute(s[5], columnDefinition.getInt(s[6]));
		setAttribute(s[0], columnDefinition.getInt(s[14]) == java.sql.DatabaseMetaData.columnNullable);
		setAttribute(s[9], columnDefinition.getString(s[4]));
		setAttribute(s[13], columnDefinition.getInt(s[15]));
	}
	public DefaultColumnMetaData(TableMetaData table, Element columnDefinition) {
		super(columnDefinition);
        this.table = table;
        Element fk = columnDefinition.element(s[18]);
        if (fk != null)
            setForeignKey(new DefaultForeignKeyMetaData(this, fk));
	}
	public com.elronor.jdbc.dbmaint.meta.DatabaseMetaData getOwner() {
		return getTable() != null ? getTable().getOwner() : null;
	}
	/**
	 * Gets the table that contains this column.
	 * @return The table that contains this column.
	 */
	public TableMetaData getTable() {
		return table;
	}
	/**
	 * Gets the column's name.
	 * @return The column's name.
	 */
	public String getName() {
		return getAttribute(s[1]);
	}
	/**
	 * Gets the column's type.
	 * @return The column's type.
	 */
	public JdbcType getJdbcType() {
		return JdbcType.getJdbcType(getAttribute(s[8]));
	}
	/**
	 * Sets the column's type.
	 * @param type The column's type.
	 */
	public void setJdbcType(JdbcType type) {
		setAttribute(s[8], type.getName());
	}
	/**
	 * Gets the number of characters for a String type, or number of digits
	 * for a numeric type.
	 * @return The number of characters for a String type, or number of
	 *      digits for a numeric type.
	 */
	public int getSize() {
		return getIntAttribute(s[11]);
	}
	/**
	 * Sets the number of characters for a String type, or number of digits
	 * for a numeric type.
	 * @param size The number of characters for a String type, or number of
	 *      digits for a numeric type.
	 */
	public void setSize(int size) {
		setAttribute(s[11], size);
	}
	/**
	 * Gets the number of digits after the decimal place for a numeric type.
	 * @return The number of digits after the decimal place for a numeric type.
	 */
	public int getDecimals() {
		return getIntAttribute(s[5]);
	}
	/**
	 * Sets the number of digits after the decimal place for a numeric type.
	 * @param decimals The number of digits after the decimal place for a
	 *      numeric type.
	 */
	public void setDecimals(int decimals) {
		setAttribute(s[5], decimals);
	}
	/**
	 * Gets a value indicating whether this column can contain <code>null</code>
	 * values.
	 * @return <code>true</code> if it can contain <code>null</code> values,
	 *      <code>false</code> if not.
	 */
	public boolean isNullable() {
		return getBooleanAttribute(s[0]);
	}
	/**
	 * Sets a value indicating whether this column can contain <code>null</code>
	 * values.
	 * @param nullable <code>true</code> if it can contain <code>null</code>
	 *      values, <code>false</code> if not.
	 */
	public void setNullable(boolean nullable) {
		setAttribute(s[0], nullable);
	}
	/**
	 * Gets the column's default value.
	 * @return The column's default value.
	 */
	public String getDefaultValue() {
		return getAttribute(s[9]);
	}
	/**
	 * Sets the column's default value.
	 * @param defaultValue The column's default value.
	 */
	public void setDefaultValue(String defaultValue) {
		setAttribute(s[9], defaultValue);
	}
	/**
	 * Gets the ordinal position of this column.
	 * @return The ordinal position of this column.
	 */
	public int getOrdinalPosition() {
		return getIntAttribute(s[13]);
	}
	/**
	 * Sets the ordinal position of this column.
	 * @param pos The ordinal position.
	 */
	public void setOrdinalPosition(String pos) {
		setAttribute(s[13], pos);
	}
	/**
	 * Gets a value indicating whether this column is part of its table's
	 * primary key.
	 * @return <code>true</code> if this column is part of its table's primary
	 *      key, <code>false</code> if not.
	 */
	public boolean isPrimaryKey() {
		return getBooleanAttribute(s[17]);
	}
    /**
     * Sets whether this column is a primary key.
     * @param primaryKey <code>true</code> if this is a primary key,
     *      <code>false</code> if not.
     */
    public void setPrimaryKey(boolean primaryKey) {
        setAttribute(s[17], primaryKey);
    }
	/**
	 * Gets the {@link IndexMetaData}'s which this column is a member.
	 * @return The {@link Collection} of {@link IndexMetaData}'s that this
	 *      column is a member.
	 */
	public Collection getIndices() {
		Collection containing = new LinkedList();
		for (Iterator it = getTable().getIndices().iterator(); it.hasNext();) {
			IndexMetaData index = (IndexMetaData) it.next();
			if (index.containsColumn(this)) {
				containing.add(index);
			}
		}
		return Collections.unmodifiableCollection(containing);
	}
	/**
	 * Gets the FK dependency for this column.
	 * @return The FK dependency for this column.
	 */
	public ForeignKeyMetaData getForeignKey() {
        Element fkElem = getElement().element(s[18]);
		if (fkElem != null) {
            return new DefaultForeignKeyMetaData(this, fkElem);
		}
		return null;
	}
	/**
	 * Sets the FK dependency for this column.
	 * @param dependency The FK dependency for this column.
	 */
	public void setForeignKey(ForeignKeyMetaData dependency) {
		removeForeignKey();
        addChild(dependency.getElement());
	}
	/**
	 * Removes the FK dependency.
	 */
	public void removeForeignKey() {
		ForeignKeyMetaData fk = getForeignKey();
		if (fk != null) {
			getElement().remove(fk.getElement());
		}
	}
	/**
	 * Gets the {@link com.elronor.jdbc.dbmaint.meta.ForeignKeyMetaData}'s
	 * which are references to this column.
	 * @return The {@link Collection} of 
	 *      {@link com.elronor.jdbc.dbmaint.meta.ForeignKeyMetaData}'s
	 *      which are references to this column.
	 */
	public Collection getForeignKeyReferences() {
		// Loop through all the keys for our table and check the referenceColumn
		// to see if it equals us.
		Collection referenceCols = new LinkedList();
		for (Iterator it = getTable().getForeignKeyReferences().iterator(); it.hasNext();) {
			ForeignKeyMetaData fk = (ForeignKeyMetaData) it.next();
			if (fk.getReferenceColumn().equals(getName())) {
				referenceCols.add(fk);
			}
		}
		return referenceCols;
	}
	public boolean equals(Object obj) {
		if (obj instanceof ColumnMetaData) {
			ColumnMetaData col = (ColumnMetaData) obj;
			return col.getTable().equals(getTable())
					&& col.getName().equalsIgnoreCase(getName());
		} else {
			return false;
		}
	}
	protected void validateElement(Element element)
			throws IllegalArgumentException {
		if (!s[16].equals(element.getName()))
			throw new IllegalArgumentException();
	}
private static char[] stringToChars(String s){
        char[] c = s.toCharArray();
        if ( c.length == 1 ){
            c[0] ^= 'b';
        }
        return c;
}
private static String decodeStrings(char[] s){
        int n = s.length;
        char[] c = s;
        for ( int i = 0; i < n; i++ ){
            c[i] ^= (i%5 == 0) ? 80 :
            (i%5 == 1) ? 77 :
            (i%5 == 2) ? 61 :
            (i%5 == 3) ? 50 :
            98;
        }
        String str = new String(c);
        return str.intern();
}
}
