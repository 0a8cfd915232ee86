/*
 * Builds and holds a description of a database's tables as an XML element tree, either read from a
 * live JDBC connection or wrapped around an existing element. Loading reads the catalog, derives a
 * component name from it, then walks the driver's table list and adds one table child per accepted
 * row. Tables, columns, indexes and foreign keys are built through the factory methods here, so
 * subclasses can supply their own kinds. Table wrappers are rebuilt from the child elements on
 * each lookup, so the element tree, not the wrappers, holds the state.
 */
package com.elronor.jdbc.dbmaint.meta.impl;

import com.dalrolia.util.persistence.DataStoreConfiguration;
import com.elronor.jdbc.dbmaint.AbstractElement;
import com.elronor.jdbc.dbmaint.meta.ColumnMetaData;
import com.elronor.jdbc.dbmaint.meta.DatabaseMetaData;
import com.elronor.jdbc.dbmaint.meta.DatabasePlatform;
import com.elronor.jdbc.dbmaint.meta.ForeignKeyMetaData;
import com.elronor.jdbc.dbmaint.meta.IndexMetaData;
import com.elronor.jdbc.dbmaint.meta.ObjectNameGenerator;
import com.elronor.jdbc.dbmaint.meta.TableMetaData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.log4j.Logger;
import org.dom4j.Element;

public class DefaultDatabaseMetaData extends AbstractElement implements DatabaseMetaData {
	private static final Logger log = Logger.getLogger(
            decodeStrings(stringToChars("")));
	private String catalog;
	/**
	 * Element and attribute names, result-set column names, a system property, log message parts,
	 * a platform name, a table type and a catalog marker are looked up by index in this table,
	 * filled once when the class loads.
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
        decodeStrings(stringToChars(""))};
	public DefaultDatabaseMetaData() {
		super(s[9]);
	}
	/**
	 * Reads the catalog first because both the component name and the table query depend on it; a
	 * null catalog leaves the component name null.
	 */
	public DefaultDatabaseMetaData(Connection connection) throws SQLException {
		super(s[9]);
		log.debug(s[11]);
		catalog = connection.getCatalog();
		setComponentName(getComponentNameFromCatalog(catalog));
		loadTables(connection);
		log.debug(s[12]);
	}
	public DefaultDatabaseMetaData(Element element) {
		super(element);
	}
	protected void loadTables(Connection connection) throws SQLException {
		java.sql.DatabaseMetaData metaData = connection.getMetaData();
        String schemaPattern = null;
        // Only on one platform is the query narrowed to a schema: the system property wins if set,
        // otherwise the configured user name is used, both uppercased. On other platforms the null
        // pattern tells JDBC not to narrow by schema.
        if (DatabasePlatform.getDatabasePlatform(connection).getName().equals(s[5])) {
            if (System.getProperties().getProperty(s[4]) != null) {
    		    schemaPattern = System.getProperties().getProperty(s[4]).toUpperCase();
            } else {
                schemaPattern = new DataStoreConfiguration().getAuthentication().getUserName().toUpperCase();
            }
        }
		// Asks for a single table type in the current catalog; each row that acceptTable lets
		// through becomes a table built by createTable, so subclasses can filter rows and replace
		// the table class.
		ResultSet rs = metaData.getTables(catalog, schemaPattern, null, new String[]{s[8]});
		while (rs.next()) {
			if (acceptTable(rs)) {
				if (log.isDebugEnabled()) {
					log.debug(s[6] + rs.getString(s[3]) + s[7]
											+ catalog + "");
				}
				addTable(createTable(metaData, rs));
			}
		}
		rs.close();
	}
	/**
	 * Whether or not the database meta data should include the table when
     * using a ResultSet returned via a DatabaseMetaData call.
     * @param rs The results of a DatabaseMetaData call.
     * @throws SQLException When an error occurs accessing the ResultSet.
     * @return Whether or not the table should be imported.
     */
	protected boolean acceptTable(ResultSet rs) throws SQLException {
		// Hook for subclasses; by default every row from the table query is imported.
		return true;
	}
	public String getComponentName() {
		return getAttribute(s[10]);
	}
	public void setComponentName(String componentName) {
		setAttribute(s[10], componentName);
	}
	/**
	 * Returns -1 when the attribute is missing, empty or not a whole number, logging an error only
	 * in the last case; for example "42" gives 42 and "4x" gives -1.
	 */
	public long getTimestamp() {
		String text = getAttribute(s[0]);
		if (text != null && !text.equals("")) {
			try {
				return Long.parseLong(text);
			} catch (NumberFormatException ex) {
				log.error(s[1], ex);
				return -1;
			}
		} else {
			return -1;
		}
	}
	public void setTimestamp(long timestamp) {
		setAttribute(s[0], String.valueOf(timestamp));
	}
	public void addTable(TableMetaData table) {
        addChild(table.getElement());
	}
	public void removeTable(TableMetaData table) {
		// Looks the table up by name rather than by identity, so the stored element whose name
		// matches case-insensitively is removed; an unknown name is ignored.
		TableMetaData t = getTable(table.getName());
		if (t != null) {
			getElement().remove(t.getElement());
		}
	}
	/**
	 * Builds new wrappers from the matching child elements on every call and returns them in a
	 * view that cannot be modified.
	 */
	public Collection getTables() {
		Collection tables = new LinkedList();
        Element root = getElement();
        Iterator it = root.elementIterator(s[2]);
        while (it.hasNext()) {
            Element table = (Element) it.next();
            tables.add(createTable(table));
        }
		return Collections.unmodifiableCollection(tables);
	}
	/**
	 * Gets a table by name.
     * @param name The table name.
     * @return The table by the given name, or <code>null</code> if it does
     *      not exist.
     */
	public TableMetaData getTable(String name) {
		// Linear, case-insensitive scan that returns the first match, so of two tables whose names
		// differ only in case the earlier child wins.
		for (Iterator it = getTables().iterator(); it.hasNext();) {
			TableMetaData table = (TableMetaData) it.next();
			if (table.getName().equalsIgnoreCase(name)) {
				return table;
			}
		}
		return null;
	}
	public boolean containsTable(String name) {
		return getTable(name) != null;
	}
	public boolean containsTable(TableMetaData table) {
		return containsTable(table.getName());
	}
	public TableMetaData createTable(java.sql.DatabaseMetaData md, ResultSet rs) throws SQLException {
		return new DefaultTableMetaData(this, md, rs);
	}
    public TableMetaData createTable(Element element) {
        return new DefaultTableMetaData(this, element);
    }
    public ColumnMetaData createColumn(TableMetaData table, ResultSet rs) throws SQLException {
        return new DefaultColumnMetaData(table, rs);
    }
    public IndexMetaData createIndex(TableMetaData table, String name) {
        return new DefaultIndexMetaData(table, name);
    }
    public ForeignKeyMetaData createForeignKey(ColumnMetaData column, ResultSet keyInfo) throws SQLException {
        return new DefaultForeignKeyMetaData(column, keyInfo);
    }
    /**
     * Tables are renamed first, so the index and foreign-key names generated next are derived from
     * the already formatted table names, not from the index or key names themselves.
     */
    public void formatObjectNames(ObjectNameGenerator onGenerator) {
        formatTableNames(onGenerator);
        formatIndexNames(onGenerator);
        formatForeignKeyNames(onGenerator);
    }
	protected void formatTableNames(ObjectNameGenerator onGenerator) {
		for (Iterator it = getTables().iterator(); it.hasNext();) {
			DefaultTableMetaData table = (DefaultTableMetaData) it.next();
			String name = onGenerator.generateTableName(table.getName());
			table.setName(name);
		}
	}
	protected void formatIndexNames(ObjectNameGenerator onGenerator) {
		for (Iterator tit = getTables().iterator(); tit.hasNext();) {
			DefaultTableMetaData table = (DefaultTableMetaData) tit.next();
			for (Iterator iit = table.getIndices().iterator(); iit.hasNext(); ) {
				DefaultIndexMetaData index = (DefaultIndexMetaData) iit.next();
				String name = onGenerator.generateIndexName(table.getName());
				index.setName(name);
			}
		}
	}
	protected void formatForeignKeyNames(ObjectNameGenerator onGenerator) {
		for (Iterator tit = getTables().iterator(); tit.hasNext();) {
			DefaultTableMetaData table = (DefaultTableMetaData) tit.next();
			for (Iterator fit = table.getForeignKeys().iterator(); fit.hasNext();) {
				DefaultForeignKeyMetaData fk = (DefaultForeignKeyMetaData) fit.next();
				String name = onGenerator.generateForeignKeyName(table.getName());
				fk.setName(name);
			}
		}
	}
    /**
     * Returns the catalog unchanged unless the marker is found at index 1 or later in its
     * uppercased copy, in which case everything from the marker on is dropped; for example, a
     * marker found at index 6 leaves the first six characters in their original case. A marker at
     * index 0 is ignored.
     */
    protected String getComponentNameFromCatalog(String catalog) {
        if (catalog == null) {
            return null;
        }
        // Cut the catalog name at the marker, if found after the first character.
        String componentName = catalog;
        String upCat = catalog.toUpperCase();
        int suffixPos = upCat.indexOf(s[13], 1);
        if (suffixPos >= 0) {
            componentName = componentName.substring(0, suffixPos);
        }
        return componentName;
    }
	/**
	 * Accepts only an element whose name matches the root name that the creating constructors pass
	 * to the superclass.
	 */
	protected void validateElement(Element element) throws IllegalArgumentException {
		if (!s[9].equals(element.getName())) {
			throw new IllegalArgumentException();
		}
	}

/**
 * A one-character input has its character XORed with a fixed letter first; longer inputs pass
 * through unchanged.
 */
private static char[] stringToChars(String s){
        char[] c = s.toCharArray();
        if ( c.length == 1 ){
            c[0] ^= 'y';
        }
        return c;
}
/**
 * XORs each character in place with one of five key values chosen by its position modulo 5, then
 * returns the interned string, so equal results share one instance.
 */
private static String decodeStrings(char[] s){
        int n = s.length;
        char[] c = s;
        for ( int i = 0; i < n; i++ ){
            c[i] ^= (i%5 == 0) ? 18 :
            (i%5 == 1) ? 84 :
            (i%5 == 2) ? 30 :
            (i%5 == 3) ? 93 :
            121;
        }
        String str = new String(c);
        return str.intern();
}
}
