package com.elronor.jdbc.dbmaint.meta;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;

import org.dom4j.Element;

/**
 * This interface represents a top level database element.
 * 
 *
 */
public interface DatabaseMetaData
{
	/**
	 * String used to identify the Component Name.
	 */
	String COMPONENT = "component";
	/**
	 * String used to identify timestamp.
	 */
	String TIMESTAMP = "timestamp";
	
	/**
	 * String used to identify catalog of the database.
	 */
	String CATALOG = "Catalog";
	
	/**
	 * Returns the element that represents this database meta data source.
	 * @return	The element that represents this database meta data source.
	 */
	Element getElement();
	
	/**
	 * Returns the component name.
	 * @return	Returns the component name.
	 */
	String getComponentName();

	/**
	 * Sets the component name.
	 * @param	componentName	The name for the component
	 */
	void setComponentName(String componentName);
	
	/**
	 * Returns the timestamp.
	 * @return	Returns the timestamp.
	 */
	long getTimestamp();

	/**
	 * Sets the timestamp.
	 * @param	timestamp	The new timestamp.
	 */
	void setTimestamp(long timestamp);
	
	/**
	 * Adds a new table to this database.
	 * @param	table	The table to add.
	 */
	void addTable(TableMetaData table);
	
	/**
	 * Removes a table from this database.
	 * @param	table	The table to remove.
	 */
	void removeTable(TableMetaData table);
	
	/**
	 * Returns a collection of TableMetaData objects for all of the tables
	 * in this database.
	 * @return	Returns a collection of TableMetaData objects for all of the tables
	 * 			in this database.
	 */
	Collection getTables();
	
	/**
	 * Returns table meta data for a table on this database.
	 * @param	name	The table name.
	 * @return	Returns table meta data for a table on this database.
	 */
	TableMetaData getTable(String name);
	
	/**
	 * Checks to see if the specified table exists in this database.
	 * @param	tableName	The table name.
	 * @return	Returns <code>true</code> if the database contains a table with the specified name.
	 * 			Returns <code>false</code> if not.
	 */
	boolean containsTable(String tableName);

	/**
	 * Checks to see if the specified table exists in this database.
	 * @param	table	The table definition.
	 * @return	Returns <code>true</code> if the database contains the specified table.
	 * 			Returns <code>false</code> if not.
	 */
	boolean containsTable(TableMetaData table);

	/**
	 * Creates a TableMetaData object.
	 * @param	databaseMetaData	The jdbc DatabaseMetaData object for the database being analyzed.
	 * @param	resultSet			The result set for the table.
	 * @return	The table meta data object.
	 * @throws	SQLException		Data access error.
	 */
	TableMetaData createTable(java.sql.DatabaseMetaData databaseMetaData, ResultSet resultSet)
	throws SQLException;

	/**
	 * Creates a meta data object for a column.
	 * @param	tableMetaData		The table for the column.
	 * @param	columnsResultSet	The result from DatabaseMetaData.getColumns(...)
	 * @return	The object.
	 * @throws	SQLException		Data access error.
	 */
	ColumnMetaData createColumn(TableMetaData tableMetaData, ResultSet columnsResultSet)
	throws SQLException;

	/**
	 * Creates a meta data object for an index.
	 * @param	tableMetaData		The table for the index.
	 * @param	indexName			The name of the index.
	 * @return	The index.
	 */
	IndexMetaData createIndex(TableMetaData tableMetaData, String indexName);

	/**
	 * Creates a meta data object for a foreign key.
	 * @param	baseColumn			The base column for the foreign key
	 * @param	fkColumnsResultSet	The result set containing information about the foreign key.
	 * @return	The meta data object for the foreign key.
	 * @throws	SQLException		Data access error.
	 */
	ForeignKeyMetaData createForeignKey(ColumnMetaData baseColumn, ResultSet fkColumnsResultSet)
	throws SQLException;
	
	/**
	 * Formats the names of all the objects in the database meta data.
	 * @param	objectNameGenerator	The object name generator to use for the formatting.
	 */
	void formatObjectNames(ObjectNameGenerator objectNameGenerator);

	/**
	 * Writes the object meta data to the specified writer.
	 * @param	writer	The writer.
	 * @throws	IOException	I/O error.
	 */
	void write(Writer writer)
	throws IOException;

	/**
	 * Writes the object meta data to the specified output stream.
	 * @param	outputStream	The output stream.
	 * @throws	IOException	I/O error.
	 */
	void write(OutputStream outputStream)
	throws IOException;
}
