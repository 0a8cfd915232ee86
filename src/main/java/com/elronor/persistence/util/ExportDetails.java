/*
 * Collects warning and error messages for an export, along with a database metadata reference; the
 * getters return the live lists, so callers see later additions and can change them.
 */
package com.elronor.persistence.util;

import com.elronor.jdbc.dbmaint.meta.DatabaseMetaData;

import java.util.ArrayList;

public class ExportDetails
{
	public ArrayList getWarnings()
	{
		return this.warnings;
	}

	public void warn(final String warning)
	{
		this.warnings.add(warning);
	}

	public ArrayList getErrors()
	{
		return this.errors;
	}

	public void error(final String error)
	{
		this.errors.add(error);
	}

	ArrayList			warnings	= new ArrayList<>();
	ArrayList			errors		= new ArrayList<>();
	DatabaseMetaData	metaData;
}
