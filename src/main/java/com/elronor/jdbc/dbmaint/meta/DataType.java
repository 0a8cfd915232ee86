package com.elronor.jdbc.dbmaint.meta;

import java.text.MessageFormat;

/**
 * This class is used to represent an element in the data type map.  The Data type map is used to 
 * figure out what SQL data types are compatible with Jdbc types.
 * 
 *
 */
public class DataType
{
	private JdbcType	jdbcType;
	private String		sqlPattern;
	
	/**
	 * Constructor.
	 * @param	jdbcType	The jdbc code for the compatible data type.
	 * @param	sqlPattern	The pattern to apply to a column definition that uses this pattern.
	 */
	public DataType(JdbcType jdbcType, String sqlPattern)
	{
		this.jdbcType	= jdbcType;
		this.sqlPattern	= sqlPattern;
	}
	
	/**
	 * Returns the compatible jdbc data type.
	 * @return	Returns the compatible jdbc data type.
	 */
	public JdbcType getJdbcType()
	{
		return jdbcType;
	}
	
	/**
	 * Creates the SQL datatype pattern.  Substitutes the specified precision and scale for {0} and {1}.
	 * @param 	precision		The object's precision.
	 * @param 	scale			The object's scale.
	 * @return	The SQL data type string.
	 */
	public String toSqlString(int precision, int scale)
	{
		return MessageFormat.format(sqlPattern, new String[]{String.valueOf(precision), String.valueOf(scale)});
	}
}
