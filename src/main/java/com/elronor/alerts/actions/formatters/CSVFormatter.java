/*
 * Writes source data as delimited text, using formatText[4] as the separator: a header line, an
 * optional definition line, then for each SourceData entry one row of element names and one row
 * starting with the trigger source's class name followed by element values. The single-alert
 * overload pulls the definition and source data from the alert and reuses the list form. With no
 * persistent fields of its own, the JDO methods mirror the base class, sending field numbers below
 * the managed count to the superclass, and registration hands JDOImplHelper a prototype instance.
 */
package com.elronor.alerts.actions.formatters;

import com.elronor.alerts.ActiveAlert;
import com.elronor.alerts.AlertDefinition;
import com.elronor.alerts.DataElement;
import com.elronor.alerts.DataType;
import com.elronor.alerts.SourceData;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

import org.apache.log4j.Logger;

public class CSVFormatter extends AlertFormatter implements PersistenceCapable
{
	private static int managedFieldCount;
	private static String[] persistentFieldNames2;
	private static Class[] persistentFieldTypes2;
	private static byte[] persistentFieldFlags2;
	private static Class persistenceCapableSuperclass2;

	static Class superclassLiteral;
	
	static Class registeredClass2;

	private static final long serialVersionUID;

	/**
	 * Decoded once at class load; by use, index 0 names the class and the logger, 1 prefixes the
	 * conversion error message, 2 prefixes each name row, 3 is the header line and 4 is the
	 * separator.
	 */
	private static String[] formatText = 
	{
             fromXorChars(toXorChars("")),
             fromXorChars( toXorChars( "" ) ),
             fromXorChars(toXorChars("")),
             fromXorChars(toXorChars("")),
             fromXorChars(toXorChars("")),
	};

	/**
	 * Resolves the superclass and this class by name, then registers a new CSVFormatter as the
	 * prototype JDOImplHelper uses to create instances; managedFieldCount is the base count plus
	 * zero own fields.
	 */
	static
	{
		serialVersionUID = -2763262688004478031L;
		managedFieldCount = 0 + AlertFormatter.jdoGetManagedFieldCount();
		persistenceCapableSuperclass2 = superclassLiteral != null ? superclassLiteral : ( superclassLiteral = loadFormatterClass( fromXorChars( toXorChars( "" ) ) ) );
		persistentFieldNames2 = new String[0];
		persistentFieldTypes2 = new Class[0];
		persistentFieldFlags2 = new byte[0];
		JDOImplHelper.registerClass( registeredClass2!= null ? registeredClass2 : ( registeredClass2 = loadFormatterClass( formatText[0] ) ), persistentFieldNames2, persistentFieldTypes2, persistentFieldFlags2, persistenceCapableSuperclass2, new CSVFormatter() );
	}

	public Object copy()
	{
		return createCopy();
	}

	/**
	 * Only guards against null; with no fields of its own nothing is copied, so copy() returns a
	 * fresh default instance.
	 */
	public void copyInto( Object target )
	{
		if ( ( target == null ) )
			return;
	}

	private CSVFormatter createCopy()
	{
		CSVFormatter formatter = new CSVFormatter();
		copyInto( formatter );
		return formatter;
	}

	/**
	 * A null alert throws NullPointerException, while a null definition from it is allowed and
	 * just omits the definition line.
	 */
	public void format( ActiveAlert alert, OutputStream stream )
	{
		AlertDefinition definition = alert.getAlertDefinition();
		format(definition, alert.getSourceData(), stream );
	}

	public void format( AlertDefinition definition , List data, OutputStream stream )
	{
		// Auto-flush pushes each println to the stream, and the close at the end also closes the
		// caller's stream through this writer.
		PrintWriter out = new PrintWriter( stream, true );
		out.println( formatText[3] );

		// Definition line is name, separator, type, and is skipped when definition is null.
		if ( definition != null )
			out.println( definition.getName() + formatText[4] + definition.getType() );

		out.println();

		// data must be non-null and hold only SourceData entries, otherwise the cast throws
		// ClassCastException.
		for ( Iterator iterator = data.iterator(); iterator.hasNext(); )
		{
			SourceData sourceData = ( SourceData ) iterator.next();
			out.print( formatText[2] );
			
			Iterator i = sourceData.getData().iterator();
			while (i.hasNext())
			{
				DataElement element = (DataElement) i.next();
				
				// internal id elements are not written
				if(!element.isNameInternalId())
				{
					out.print( element.getName() );
					if ( i.hasNext() )
						out.print( formatText[4] );
				}
			}
			
			out.println();
			// A null trigger source throws NullPointerException here, since getClass is called on
			// it.
			out.print( ( ( Object ) ( sourceData.getTriggerSource() ) ).getClass().getName() + formatText[4] );
			
			Logger logger = Logger.getLogger(formatText[0]);
			// Second pass reuses the iterator variable over the same element list, so value
			// columns follow the same order as the name row.
			for ( i = sourceData.getData().iterator(); i.hasNext(); )
			{
				DataElement element = (DataElement) i.next();
				
				// internal id elements are not written
				if(!element.isNameInternalId())
				{
					// A failed conversion is logged with the element's name and skipped, so the
					// row continues; that element's separator is then not written either.
					try
					{
						out.print( DataType.toString(element.getValue()));
						if ( i.hasNext() )
							out.print( formatText[4] );
					}
					catch (Exception e)
					{
						logger.error( formatText[1] + element.getName(),e);
					}
				}
			}
			
			out.println();
		}
		out.close();
	}

	/**
	 * Rethrows ClassNotFoundException as NoClassDefFoundError so the static initializer needs no
	 * checked exception.
	 */
	static Class loadFormatterClass( String className )
	{
		try
		{
			return Class.forName( className );
		}
		catch ( ClassNotFoundException e )
		{
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}

	/**
	 * Sets LOAD_REQUIRED so the state manager knows fields must be loaded; the key copy does
	 * nothing here because the base class declares no key fields.
	 */
	public PersistenceCapable jdoNewInstance( StateManager stateManager, Object oid )
	{
		CSVFormatter formatter = new CSVFormatter();
		formatter.jdoStateManager = stateManager;
		formatter.jdoFlags = LOAD_REQUIRED;
		formatter.jdoCopyKeyFieldsFromObjectId( oid );
		return formatter;
	}

	public PersistenceCapable jdoNewInstance( StateManager stateManager )
	{
		CSVFormatter formatter = new CSVFormatter();
		formatter.jdoStateManager = stateManager;
		formatter.jdoFlags = LOAD_REQUIRED;
		return formatter;
	}

	protected static int jdoGetManagedFieldCount()
	{
		return 0 + AlertFormatter.jdoGetManagedFieldCount();
	}

	/**
	 * Since managedFieldCount is 0, only a negative fieldNumber goes to the superclass, which also
	 * throws; every call ends in IllegalArgumentException.
	 */
	public void jdoReplaceField( int fieldNumber )
	{
		int j = fieldNumber - managedFieldCount;
		if ( j < 0 )
		{
			super.jdoReplaceField( fieldNumber );
			return;
		}
		switch ( j )
			{
				default:
					throw new IllegalArgumentException();
			}
	}

	public void jdoReplaceFields( int[] fieldNumbers )
	{
		for ( int i = 0; i < fieldNumbers.length; i++ )
			jdoReplaceField( fieldNumbers[i] );
	}

	public void jdoProvideField( int fieldNumber )
	{
		int i = fieldNumber - managedFieldCount;
		if ( i < 0 )
		{
			super.jdoProvideField( fieldNumber );
			return;
		}
		switch ( i )
			{
				default:
					throw new IllegalArgumentException();
			}
	}

	public void jdoProvideFields( int[] fieldNumbers )
	{
		for ( int i = 0; i < fieldNumbers.length; i++ )
			jdoProvideField( fieldNumbers[i] );
	}

	/**
	 * Calls the superclass overload taking an AlertFormatter for inherited field numbers; that
	 * version throws for every number too.
	 */
	protected void jdoCopyField( CSVFormatter other, int fieldNumber )
	{
		int i = fieldNumber - managedFieldCount;
		if ( i < 0 )
		{
			super.jdoCopyField( other, fieldNumber );
			return;
		}
		switch ( i )
			{
				default:
					throw new IllegalArgumentException();
			}
	}

	/**
	 * Same order of checks as the base class: a mismatched manager gives IllegalArgumentException,
	 * two unmanaged objects IllegalStateException.
	 */
	public void jdoCopyFields( Object source, int[] fieldNumbers )
	{
		CSVFormatter other = ( CSVFormatter ) source;
		if ( other.jdoStateManager != jdoStateManager )
			throw new IllegalArgumentException();
		if ( jdoStateManager == null )
			throw new IllegalStateException();
		for ( int i = 0; i < fieldNumbers.length; i++ )
			jdoCopyField( other, fieldNumbers[i] );
	}

    /**
     * Lets the state manager run preSerialize before default serialization writes this object.
     */
    private void writeObject( ObjectOutputStream stream ) throws IOException
    {
        jdoPreSerialize();
        stream.defaultWriteObject();
    }


    private void readObject( ObjectInputStream stream ) throws IOException, ClassNotFoundException
    {
        stream.defaultReadObject();
    }

	/**
	 * Same scheme as the base class helpers with its own constants, kept private so each class
	 * decodes its own strings.
	 */
	private static char[] toXorChars( String s )
	{
		char ach[] = s.toCharArray();
		if ( ach.length == 1 )
			ach[0] = ( char ) ( ach[0] ^ 84 );
		return ach;
	}

	private static String fromXorChars( char chars[] )
	{
		for ( int i = 0, j = chars.length; i < j; i++ )
			chars[i] = ( char ) ( chars[i] ^ ( i % 5 == 0 ? 115 : i % 5 == 1 ? 5 : i % 5 == 2 ? 23 : i % 5 == 3 ? 46 : 84 ) );
		return new String( chars ).intern();
	}
}
