package com.elronor.jdbc.dbmaint.meta;

/**
 * Maps jdbc types to the SQL data types of a platform.
 */
public interface DataTypeMap {

    DataType getDataType( JdbcType type );
}
