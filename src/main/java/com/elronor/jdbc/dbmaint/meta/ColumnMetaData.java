/*
 * Describes one table column: its owning database and table, its dom4j element, its type and
 * storage settings, and its primary key, index and foreign key links.
 */
package com.elronor.jdbc.dbmaint.meta;

import java.util.Collection;

import org.dom4j.Element;

/**
 * Column metadata interface.
 */
public interface ColumnMetaData {

    DatabaseMetaData getOwner();
    TableMetaData getTable();

    Element getElement();

    String getName();
    JdbcType getJdbcType();
    void setJdbcType( JdbcType type );
    int getSize();
    void setSize( int size );
    int getDecimals();
    void setDecimals( int decimals );
    boolean isNullable();
    void setNullable( boolean nullable );
    String getDefaultValue();
    void setDefaultValue( String defaultValue );
    int getOrdinalPosition();
    /**
     * Takes the position as a String, while getOrdinalPosition returns an int.
     */
    void setOrdinalPosition( String pos );
    boolean isPrimaryKey();
    void setPrimaryKey( boolean primaryKey );
    Collection getIndices();
    ForeignKeyMetaData getForeignKey();
    void setForeignKey( ForeignKeyMetaData dependency );
    /**
     * Pairs with setForeignKey to drop the column's own foreign key; it does not touch
     * getForeignKeyReferences.
     */
    void removeForeignKey();
    Collection getForeignKeyReferences();
}
