/*
 * Represents one database table as a dom4j element holding schema and name attributes, with column
 * and index elements as children and a link to the owning DatabaseMetaData. The JDBC constructor
 * reads the table row and then loads columns, primary keys, indices and foreign keys in that
 * order, since each later step looks up columns by name and would find none before loadColumns.
 * Column and index wrappers are rebuilt from the element on each access, and foreign keys are
 * gathered from the columns, not stored on the table. The accept* hooks let subclasses filter rows
 * of each JDBC result set.
 */
package com.elronor.jdbc.dbmaint.meta.impl;

import com.elronor.jdbc.dbmaint.AbstractElement;
import com.elronor.jdbc.dbmaint.meta.ColumnMetaData;
import com.elronor.jdbc.dbmaint.meta.DatabaseMetaData;
import com.elronor.jdbc.dbmaint.meta.ForeignKeyMetaData;
import com.elronor.jdbc.dbmaint.meta.IndexMetaData;
import com.elronor.jdbc.dbmaint.meta.TableMetaData;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

import org.dom4j.Element;

public class DefaultTableMetaData
    extends AbstractElement
    implements TableMetaData {

    /**
     * Factory for the column, index and foreign key objects built while loading, and the source of
     * sibling tables for getForeignKeyReferences, which returns null when this is null.
     */
    private DatabaseMetaData database;
    
    /**
     * Names used by this class: 0 the name attribute, 1 the index-name result column, 2 the column
     * element name, 3 the table element name, 4, 6 and 7 the table, schema and catalog result
     * columns, 5 the schema attribute, 8 the flag whose negation gives uniqueness, 9 the
     * column-name result column, 10 the index element name, 11 the foreign key column-name result
     * column.
     */
    private static String[] strings = new String[] {
        decode(encode("")), decode(encode("")),
        decode(encode("")), decode(encode("")),
        decode(encode("")), decode(encode("")),
        decode(encode("")), decode(encode("")),
        decode(encode("")), decode(encode("")),
        decode(encode("")), decode(encode(""))
    };
    
    // Creates a new table with the given name
    public DefaultTableMetaData(DatabaseMetaData database, String name) {

        // Creates a bare table element with only a name; no schema is set and nothing is loaded.
        super(strings[3]);
        
        this.database = database;
        
        setAttribute(strings[0], name);
        
    }
    
    // Creates a new table and initializes it
    // from a JDBC table metadata result set
    public DefaultTableMetaData(DatabaseMetaData database, 
            java.sql.DatabaseMetaData jdbcMetaData, ResultSet tableResultSet) 
            throws SQLException {
        
        super(strings[3]);
        
        this.database = database;
        
        // Read catalog, schema name and name of the table
        String catalog = tableResultSet.getString(strings[7]);
        // The catalog is passed to the loaders but never stored; only schema and name become
        // attributes.
        String schema = tableResultSet.getString(strings[6]);
        String tableName = tableResultSet.getString(strings[4]);
        // These attributes must be set before the load calls, because each loader queries JDBC
        // through getSchemaName and getName.
        setAttribute(strings[5], schema);
        setAttribute(strings[0], tableName);

        // Now, fill out all of columns and other information for the table
        loadColumns(jdbcMetaData, catalog);
        // Primary keys are marked on columns already loaded, so this must follow loadColumns.
        loadPrimaryKeys(jdbcMetaData, catalog);
        // Indices look up their columns by name, so they too need the columns first.
        loadIndices(jdbcMetaData, catalog);
        loadForeignKeys(jdbcMetaData, catalog);
        
    }
    
    // Wraps an existing table element
    public DefaultTableMetaData(DatabaseMetaData database, Element element) {
        // Wraps an element as it stands; no JDBC access happens and no columns are loaded.
        super(element);
        
        this.database = database;
        
    }
    
    // Initializes the columns of the table
    protected void loadColumns(java.sql.DatabaseMetaData jdbcMetaData, 
        String catalog) throws SQLException {
        
        // A null column-name pattern asks JDBC for every column of the table.
        ResultSet columnResultSet = jdbcMetaData.getColumns(catalog, 
            getSchemaName(), getName(), null);
        
        while (columnResultSet.next()) {

            if (acceptColumn(columnResultSet)) {
                
                // The database builds each column from the current row, so the subclass choice of
                // column type lives there.
                addColumn(database.createColumn(this, columnResultSet));

            }

        }
        
        // Close the cursor
        columnResultSet.close();
        
    }
    
    /**
     * Hook for subclasses; the default keeps every column row.
     */
    protected boolean acceptColumn(ResultSet columnResultSet)
        throws SQLException {
    
        return true;

    }

    // Initializes the primary keys for the table
    protected void loadPrimaryKeys(java.sql.DatabaseMetaData jdbcMetaData,
        String catalog) throws SQLException {
    
        ResultSet primaryKeyResultSet = jdbcMetaData.getPrimaryKeys(catalog, 
            getSchemaName(), getName());
        
        while (primaryKeyResultSet.next()) {

            if (acceptPrimaryKey(primaryKeyResultSet)) {

                // One row per key column; markPrimaryKey ignores names that match no loaded
                // column, such as one dropped by acceptColumn.
                markPrimaryKey(primaryKeyResultSet.getString(
                    strings[9]));
                
            }

        }
        
        // Close the cursor
        primaryKeyResultSet.close();
        
    }
    
    protected boolean acceptPrimaryKey(ResultSet primaryKeyResultSet)
        throws SQLException {
        
        return true;
        
    }
        
    // Initializes the indices (if any) for the table
    protected void loadIndices(java.sql.DatabaseMetaData jdbcMetaData,
        String catalog) throws SQLException {
        
        // unique=false asks for all indices, not only unique ones, and approximate=true lets the
        // driver return approximate values.
        ResultSet indexResultSet = jdbcMetaData.getIndexInfo(catalog, 
            getSchemaName(), getName(), false, true);
        
        while (indexResultSet.next()) {

            if (acceptIndex(indexResultSet)) {
                
                // Each row is one column of an index, so an index over (A,B) gives two rows with
                // the same name: the first creates the index and adds A, the second finds it
                // through getIndex and adds B.
                String indexName = indexResultSet.getString(
                    strings[1]);
                
                // Uniqueness is taken from the first row of each index only; later rows for the
                // same name do not change it.
                boolean unique = !indexResultSet.getBoolean(
                    strings[8]);
                
                IndexMetaData index = getIndex(indexName);
                
                if (index == null) {
                    
                    index = database.createIndex(this, indexName);
                    
                    index.setUnique(unique);
                    
                }
                
                ColumnMetaData column = getColumn(
                    indexResultSet.getString(
                        strings[9]));

                index.addColumn(column);
                
                // For a new index this attaches its element to the table; for one found by
                // getIndex the element is already a child, and removing it first means it is not
                // added a second time.
                addIndex(index);
                
            }
            
        }
        
        // Close the cursor
        indexResultSet.close();
        
    }

    protected boolean acceptIndex(ResultSet indexResultSet)
        throws SQLException {
        
        // Rows without an index name, which JDBC returns for table statistics, are skipped.
        return indexResultSet.getString(strings[1]) != null;
        
    }
    
    // Initializes the foreign keys for the table.
    protected void loadForeignKeys(java.sql.DatabaseMetaData jdbcMetaData,
            String catalog) throws SQLException {
    
        // Imported keys are the keys of this table that point at other tables' primary keys.
        ResultSet foreignKeyResultSet = jdbcMetaData.getImportedKeys(catalog, 
            getSchemaName(), getName());
        
        while (foreignKeyResultSet.next()) {

            if (acceptForeignKey(foreignKeyResultSet)) {

                ColumnMetaData column = getColumn(
                    foreignKeyResultSet.getString(
                        strings[11]));

                // Columns dropped by acceptColumn come back null and their keys are skipped; each
                // key is stored on its column, and getForeignKeys gathers them back from there.
                if (column != null) {
                    
                    column.setForeignKey(
                        database.createForeignKey(column, foreignKeyResultSet));
                    
                }
                
            }

        }
        
        // Close the cursor
        foreignKeyResultSet.close();
        
    }
    
    protected boolean acceptForeignKey(ResultSet foreignKeyResultSet)
        throws SQLException {
        
        // Hook for subclasses; the default keeps every foreign key row.
        return true;
        
    }

    public DatabaseMetaData getOwner() {
        
        return database;
        
    }
    
    public String getSchemaName() {
    
        return getAttribute(strings[5]);
        
    }
    
    /**
     * Package-private, so only classes in this package can rename or move a table.
     */
    void setSchemaName(String schemaName) {
    
        setAttribute(strings[5], schemaName);
        
    }
    
    public String getName() {
    
        return getAttribute(strings[0]);
        
    }
    
    void setName(String name) {
    
        setAttribute(strings[0], name);
        
    }
    
    public void addColumn(ColumnMetaData column) {
    
        addChild(column.getElement());
        
    }
    
    public void removeColumn(ColumnMetaData column) {
        
        removeChild(column.getElement());
        
    }
    
    public Collection getColumns() {
    
        // A new list on each call, wrapped read-only; any checked or unchecked failure while
        // wrapping an element surfaces as a RuntimeException.
        Collection columns = new LinkedList();
        
        Iterator i = getElement().elementIterator(strings[2]);
        
        while (i.hasNext()) {
            
            Element columnElement = (Element)i.next();
            
            try {
                
                columns.add(new DefaultColumnMetaData(this, columnElement));
                
            } catch (Exception e) {
                
                throw new RuntimeException(e);
                
            }
            
        }

        return Collections.unmodifiableCollection(columns);
    
    }
    
    public ColumnMetaData getColumn(String name) {
        
        Iterator i = getColumns().iterator();
        
        while (i.hasNext()) {
            
            ColumnMetaData column = (ColumnMetaData)i.next();
            
            // First match ignoring case; a null name matches nothing, so the method returns null.
            if (column.getName().equalsIgnoreCase(name)) {
            
                return column;
                
            }
            
        }
        
        return null;
        
    }
    
    public boolean containsColumn(String name) {
    
        return getColumn(name) != null;
        
    }

    public boolean containsColumn(ColumnMetaData column) {
    
        // Membership is by name only, so a different column object with the same name counts as
        // present.
        return containsColumn(column.getName());
        
    }

    public void addIndex(IndexMetaData index) {
        
        // Removing first keeps the element from appearing twice when the index is already a child,
        // as happens during loadIndices.
        getElement().remove(index.getElement());
        
        addChild(index.getElement());

    }
    
    public Collection getIndices() {
    
        // Built fresh each call like getColumns, so indices added later do not show in a
        // collection already returned.
        Collection indices = new LinkedList();
        
        Iterator i = getElement().elementIterator(strings[10]);
        
        while (i.hasNext()) {
            
            Element indexElement = (Element)i.next();
            
            try {
            
                indices.add(new DefaultIndexMetaData(this, indexElement));
                
            } catch (Exception e) {
                
                throw new RuntimeException(e);
                
            }
            
        }
        
        return Collections.unmodifiableCollection(indices);
    
    }
        
    public IndexMetaData getIndex(String name) {
    
        Iterator i = getIndices().iterator();
        
        while (i.hasNext()) {
            
            IndexMetaData index = (IndexMetaData)i.next();
            
            if (index.getName().equalsIgnoreCase(name)) {
            
                return index;
                
            }
            
        }
        
        return null;
        
    }

    /**
     * Compares with equals(index, false), so an index with the same table and columns counts as
     * present even under another name; containsIndexName matches by name only.
     */
    public boolean containsIndex(IndexMetaData index) {
        
        Collection indices = getIndices();
        
        boolean found = false;
        
        Iterator i = indices.iterator();
        
        while (i.hasNext()) {
            
            IndexMetaData ind = (IndexMetaData)i.next();
            
            if (ind.equals(index, false)) {
                
                found = true;
                
                break;
                
            }
            
        }
        
        return found;
        
    }
    
    public boolean containsIndexName(IndexMetaData index) {
    
        return getIndex(index.getName()) != null;
        
    }
    
    /**
     *
     * @return A collection of the foreign keys that are defined
     * on the columns of this table.
     */
    public Collection getForeignKeys() {

        // Follows column order and holds one entry per column that has a foreign key.
        LinkedList keys = new LinkedList();
        
        Iterator i = getColumns().iterator();
        
        while (i.hasNext()) {
            
            ColumnMetaData column = (ColumnMetaData)i.next();
            
            ForeignKeyMetaData foreignKey = column.getForeignKey();
            
            if (foreignKey != null) {
                
                keys.add(foreignKey);
                
            }
            
        }

        return Collections.unmodifiableCollection(keys);
        
    }
    
    public ForeignKeyMetaData getForeignKey(String name) {
        
        // Linear scan matching the key name ignoring case; returns null when none matches.
        Iterator i = getForeignKeys().iterator();
        
        while (i.hasNext()) {
            
            ForeignKeyMetaData fk = (ForeignKeyMetaData)i.next();
            
            if (fk.getName().equalsIgnoreCase(name)) {
            
                return fk;
                
            }
            
        }
        
        return null;
        
    }
    
    public boolean containsForeignKey(String name) {
        
        return getForeignKey(name) != null;
        
    }

    public boolean containsForeignKey(ForeignKeyMetaData foreignKey) {
        
        return containsForeignKey(foreignKey.getName());
        
    }
    
    public void removeForeignKey(ForeignKeyMetaData foreignKey) {
        
        // Acts only when this table has a column with the key's column name; otherwise nothing
        // changes.
        if (containsColumn(foreignKey.getColumn())) {
            
            foreignKey.getColumn().removeForeignKey();

        }
        
    }
    
    public Collection getForeignKeyReferences() {
    
        DatabaseMetaData owner = getOwner();
        
        // Without an owner there are no sibling tables, and the result is null rather than empty.
        if (owner == null) {
        
            return null;
            
        }
        
        Collection foreignKeys = new LinkedList();
        
        Iterator i = owner.getTables().iterator();
        
        while (i.hasNext()) {
        
            TableMetaData table = (TableMetaData)i.next();
            
            // Skips any table equal to this one, which by equals means any table of the same name,
            // ignoring case.
            if (!table.equals(this)) {
            
                Collection keys = table.getForeignKeysReferening(this);
                
                // Collects incoming references: keys on other tables whose reference table name
                // matches this table.
                foreignKeys.addAll(keys);
                
            }
            
        }
        
        return foreignKeys;
        
    }
    
    public Collection getForeignKeysReferening(TableMetaData table) {
    
        Collection foreignKeys = new LinkedList();
        
        Iterator i = getForeignKeys().iterator();
        
        while (i.hasNext()) {
        
            ForeignKeyMetaData fk = (ForeignKeyMetaData)i.next();
            
            // Matches on table name ignoring case; schema is not compared.
            if (fk.getReferenceTable().equalsIgnoreCase(table.getName())) {
            
                foreignKeys.add(fk);
                
            }
            
        }
        
        return foreignKeys;

    }
    
    @Override
    public boolean equals(Object object) {
    
        if (object instanceof TableMetaData) {
        
            // Equality is by name ignoring case against any TableMetaData, so "ORDERS" equals
            // "orders" even in another schema or with different columns.
            return ((TableMetaData)object).getName().equalsIgnoreCase(getName());
            
        } else {
        
            return false;
            
        }
        
    }

    private void markPrimaryKey(String columnName) {
    
        // Names with no loaded column are ignored rather than reported.
        ColumnMetaData column = getColumn(columnName);
        
        if (column != null) {
            
            column.setPrimaryKey(true);
            
        }
        
    }
    
    @Override
    protected void validateElement(Element element)
        throws IllegalArgumentException
    {
        // Rejects any element not named strings[3], with no message.
        if (!strings[3].equals(element.getName())) {
            throw new IllegalArgumentException();
        }
    }
    
    private static char[] encode(String s)
    {
        // Only a one-character string is changed, by XOR with a fixed character; longer or empty
        // strings come back unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '$';
        }
        return chars;
    }
    
    private static String decode(char[] chars)
    {
        // XORs each character with a key that repeats every five positions, then interns the
        // result so equal names share one String instance.
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? '6' :
                                            i % 5 == 1 ? '\t' :
                                            i % 5 == 2 ? 'I' :
                                            i % 5 == 3 ? '&' : '$'));
        }
        return new String(chars).intern();
    }
    
}
