/*
 * Describes one index on a table: its owner, table, dom4j element and name, whether it is unique,
 * and the columns added to it. It also offers a membership test for columns and an equality check
 * that takes a strictness flag.
 */
package com.elronor.jdbc.dbmaint.meta;

import java.util.Collection;

import org.dom4j.Element;

public interface IndexMetaData {

    static final String INDEX = "Index";
    static final String NAME = "name";
    static final String UNIQUE = "unique";

    DatabaseMetaData getOwner();
    TableMetaData getTable();

    Element getElement();

    String getName();
    void setName( String name );
    void setUnique( boolean unique );
    boolean isUnique();
    void addColumn( ColumnMetaData column );
    Collection getColumns();
    boolean containsColumn( ColumnMetaData column );
    boolean equals( Object obj, boolean strict );
}
