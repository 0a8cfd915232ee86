package com.elronor.jdbc.dbmaint.meta;

/**
 * Generates the names of database objects.
 */
public interface ObjectNameGenerator {

    String generateTableName( String base );
    String generateViewName( String base );
    String generateIndexName( String base );
    String generateForeignKeyName( String base );
}
