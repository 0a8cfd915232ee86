package com.elronor.jdbc.dbmaint.meta;

import java.util.Collection;

import org.dom4j.Element;

/**
 * Tables metadata interface.
 */
public interface TableMetaData
{
    String TABLE = "Table";
    String NAME = "name";
    String SCHEMA = "schema";

    /**
     * Get the owner of this table.
     * 
     * @return DatabaseMetaData of owner.
     */
    public DatabaseMetaData getOwner();

    /**
     * Get the XML Element stored in this TableMetaData object.
     * 
     * @return XML Element object representing this table
     */
    public Element getElement();

    /**
     * Get the schema associated with this table.
     * 
     * @return String representing the schema
     */
    public String getSchemaName();

    /**
     * Get the name of this table.
     * 
     * @return String representing the name of the table
     */
    public String getName();

    /**
     * Get the collection of column metadata for this table.
     * 
     * @return Collection of ColumnMetaData instances
     */
    public Collection getColumns();

    /**
     * Get the column metadata for the named column.
     * 
     * @param columnName
     * @return ColumnMetaData
     */
    public ColumnMetaData getColumn(String columnName);

    /**
     * Does this table contain a column with the specified name?
     * 
     * @param columnName
     * @return boolean - True if the table contains the column
     */
    public boolean containsColumn(String columnName);

    /**
     * Does this table contain the specified column?
     * 
     * @param column
     * @return boolean - True if the table contains the column
     */
    public boolean containsColumn(ColumnMetaData column);

    /**
     * Get the collection of index metadata instances for this table.
     * 
     * @return Collection of IndexMetaData instances
     */
    public Collection getIndices();

    /**
     * Get the index metadata for the named index.
     * 
     * @param indexName
     *        String - name of index
     * @return IndexMetaData
     */
    public IndexMetaData getIndex(final String indexName);

    /**
     * Does this table contain the specified index?
     * 
     * @param index
     *        IndexMetaData
     * @return boolean - True if the table contains the index
     */
    public boolean containsIndex(final IndexMetaData index);

    /**
     * Does this table contain an index of the specified name?
     * 
     * @param index
     *        IndexMetaData
     * @return boolean - True if the table contains the index
     */
    public boolean containsIndexName(final IndexMetaData index);

    /**
     * Gets a collection of all the foreign keys the table has defined.
     * 
     * @return Collection could be empty of ForeignKeyMetaData instances
     */
    public Collection getForeignKeys();

    /**
     * Gets the foreign key identified by name.
     * 
     * @param fkName
     *        - name of foreign key
     * @return ForeignKeyMetaData
     */
    public ForeignKeyMetaData getForeignKey(final String fkName);

    /**
     * Does the table define the specified foreign key?
     * 
     * @param fkName
     *        - name of foreign key
     * @return boolean - True if foreign key defined in the table
     */
    public boolean containsForeignKey(final String fkName);

    /**
     * Does the table define the specified foreign key?
     * 
     * @param fk
     *        - ForeignKeyMetaData
     * @return boolean - True if foreign key defined in the table
     */
    public boolean containsForeignKey(final ForeignKeyMetaData fk);

    /**
     * Removes the specified foreign key from the table.
     * 
     * @param fk
     *        - ForeignKeyMetaData
     */
    public void removeForeignKey(final ForeignKeyMetaData fk);

    /**
     * Get the collection of foreign keys references for this table.
     * 
     * @return Collection of ForeignKeyMetaData instances
     */
    public Collection getForeignKeyReferences();

    /**
     * Gets the collection of foreign keys from another table that reference
     * this table.
     * 
     * @param tmd
     *        - table to find foreign keys
     * @return Collection could be empty of ForeignKeyMetaData instances
     */
    public Collection getForeignKeysReferening(TableMetaData tmd);
}
