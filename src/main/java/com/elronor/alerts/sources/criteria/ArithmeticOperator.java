/*
 * Combines two operand expressions with an add, subtract, multiply, divide or remainder rule, and
 * persists that rule as a JDO-managed field. getValue asks each operand for its value and lets
 * DataType pick a common type. It then dispatches on that type and on the operator type to one of
 * the private arithmetic helpers. The type field is read and written only through getType and
 * setType, which use the inherited state manager when one is attached. The static blocks register
 * field metadata with JDOImplHelper when the class loads, numbering this class's field after those
 * BinaryOperator manages.
 */
package com.elronor.alerts.sources.criteria;

import com.elronor.alerts.DataType;
import com.elronor.alerts.SourceData;
import com.elronor.util.UnitOfTime;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.List;

import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

/**
 * An expression that represents the combined result of two other expressions.
 */
public class ArithmeticOperator extends BinaryOperator implements PersistenceCapable 
{
	/**
	 * Message prefixes for the two failure paths. Index 0 is used when a helper meets a common
	 * type it cannot handle, and index 1 when the operator type matches none of the known kinds.
	 */
	private static final String [] errorMessages =
	{
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars(""))
	};

	
	//
	// Member Variables
	//
	private ArithmeticOperatorType	type;

	//
	// Construction
	//
	/**
	 * Constructor
	 * @param type The type of arithmetic to perform on the operands.
	 */
	public ArithmeticOperator (final ArithmeticOperatorType type, Expression leftOperand, Expression rightOperand) 
	{

		super (leftOperand, rightOperand);
		// Goes through setType rather than assigning the field, so a state manager, if attached,
		// receives the change.
		setType(this, type);
	}


	@Override
	public boolean evaluate (List<SourceData> datas) 
	{
		// The result is true only when both operand values pass ValueOperand.evaluate; because &&
		// short-circuits, the right operand is not evaluated when the left fails.
		return (ValueOperand.evaluate (jdoGetleftOperand(this).getValue(datas)) &&
				ValueOperand.evaluate (jdoGetrightOperand(this).getValue(datas)));
	}

	@Override
	public boolean evaluate (List<SourceData> datas1, List<SourceData> datas2)
	{
		// Same rule as the single-list form, but the left operand reads from datas1 and the right
		// from datas2, so the two sides can be computed over different data sets.
		return (ValueOperand.evaluate (jdoGetleftOperand(this).getValue(datas1)) &&
				ValueOperand.evaluate (jdoGetrightOperand(this).getValue(datas2)));
	}

	@Override
	public Object getValue (List<SourceData> datas) 
	{
		// Both operands are evaluated against the same list before any type decision, so each
		// operand's getValue runs once per call.
		Object left = jdoGetleftOperand(this).getValue(datas);
		Object right = jdoGetrightOperand(this).getValue(datas);
		
		// The common type decides which branch runs and how the helpers convert or cast the
		// operands.
		DataType type = DataType.getCommonType (left, right);

		Object result = null;
		// A Boolean common type bypasses the operator entirely: the result is whether the two
		// values are equal, so true and true give true under any operator.
		if (type.equals(DataType.Boolean))	
		{
			result = Boolean.valueOf (left.equals(right));	
		}

		else if (getType(this).equals(ArithmeticOperatorType.Add))
		{
			// Addition is tested before the String and Date fallbacks, so strings concatenate and
			// dates shift by a span only under Add.
			result = add (left, right, type);
		}
		else if (type.equals(DataType.String))
		{
			// Strings only support addition; any other operation yields the left operand.
			result = left.toString ();
		}
		else if (getType(this).equals(ArithmeticOperatorType.Subtract))
		{
			// Subtract is checked before the Date fallback, so a date minus a span gives a shifted
			// date, while multiply, divide or remainder on dates return the left value unchanged.
			result = subtract (left, right, type);
		}
		else if (type.equals(DataType.Date))
		{
			result = left;
		}
		else if (getType(this).equals(ArithmeticOperatorType.Multiply))
		{
			result = multiply (left, right, type);
		}
		else if (getType(this).equals(ArithmeticOperatorType.Divide))
		{
			result = divide (left, right, type);
		}
		else if (getType(this).equals(ArithmeticOperatorType.Remainder))
		{
			// Example: Integer operands 7 and 2 give 14 under Multiply, 3 under Divide and 1 under
			// Remainder.
			result = remainder (left, right, type);
		}
		else
		{
			// Reached when the operator type equals none of the five constants, for example one
			// built by ArithmeticOperatorType.fromString with another symbol.
			throw new IllegalArgumentException(errorMessages[1] + getType(this).toString());
		}

		return result;
	}

	
	/**
	 * Numeric cases pass each operand through DataType.convert first, so an operand not already of
	 * the common type's class is converted before adding; int and long sums wrap on overflow as
	 * Java arithmetic does.
	 */
	private Object add (Object left, Object right, DataType type)
	{
		Object result;

		if (type.equals(DataType.String))
		{
			result = left.toString () + right.toString ();
		}
		else if (type.equals(DataType.Integer))
		{
			result = new Integer (((Integer)DataType.convert (left, type)).intValue () + ((Integer)DataType.convert (right, type)).intValue ());
		}
		else if (type.equals(DataType.Long))
		{
			result = new Long (((Long)DataType.convert (left, type)).longValue () + ((Long)DataType.convert (right, type)).longValue ());
		}
		else if (type.equals(DataType.TimeSpan))
		{
			// TimeSpans are added as milliseconds and rebuilt, so a 30000 ms span plus a 60000 ms
			// span yields a 90000 ms span.
			long l = ((UnitOfTime)DataType.convert (left, type)).toMilliseconds ();
			l += ((UnitOfTime)DataType.convert (right, type)).toMilliseconds ();
			result = UnitOfTime.createMilliseconds (l);
		}
		else if (type.equals(DataType.Date))
		{
			// One side is a Date and the other is converted to a TimeSpan whose milliseconds are
			// added, so a Date at t plus a 60000 ms span gives t + 60000 whichever side the Date
			// is on.
			if (left instanceof Date)
			{
				result = new Date (((Date)left).getTime () +
										 ((UnitOfTime)DataType.convert (right, DataType.TimeSpan)).toMilliseconds ());
			}
			else
			{
				result = new Date (((Date)right).getTime () + 
										 ((UnitOfTime)DataType.convert (left, DataType.TimeSpan)).toMilliseconds ());
			}
		}
		else
		{
			// Any other common type is rejected with the first message prefix followed by the
			// type's name.
			throw new IllegalArgumentException(errorMessages[0] + type.toString());
		}

		return result;
	}

	
	/**
	 * Unlike add, operands are cast directly without DataType.convert, so each must already be an
	 * instance of the common type's class. Integer or Long division by zero throws
	 * ArithmeticException, and quotients truncate toward zero: 7 / 2 is 3 and -7 / 2 is -3.
	 */
	private Object divide (Object left, Object right, DataType type)
	{
		Object result;
		
		if (type.equals(DataType.Integer))
		{
			result = new Integer (((Integer)left).intValue() / ((Integer)right).intValue());
		}
		else if (type.equals(DataType.Long))
		{
			result = new Long (((Long)left).longValue() / ((Long)right).longValue());
		}
		else if (type.equals(DataType.TimeSpan))
		{
			// TimeSpan division is delegated to UnitOfTime.divide.
			result = ((UnitOfTime)left).divide((UnitOfTime)right);
		}
		else
		{
			throw new IllegalArgumentException(errorMessages[0] + type.toString());
		}
		
		return result;
	}

	
	/**
	 * Operands are cast directly to the common type's class. Integer and Long products wrap on
	 * overflow; for example, 65536 * 65536 as Integer gives 0.
	 */
	private Object multiply (Object left, Object right, DataType type)
	{
		Object result;
		
		if (type.equals(DataType.Integer))
		{
			result = new Integer (((Integer)left).intValue() * ((Integer)right).intValue());
		}
		else if (type.equals(DataType.Long))
		{
			result = new Long (((Long)left).longValue() * ((Long)right).longValue());
		}
		else if (type.equals(DataType.TimeSpan))
		{
			result = ((UnitOfTime)left).multiply((UnitOfTime)right);
		}
		else
		{
			throw new IllegalArgumentException(errorMessages[0] + type.toString());
		}
		
		return result;
	}

	
	/**
	 * Casts directly like divide. A zero Integer or Long divisor throws ArithmeticException, and
	 * the sign follows the left operand, so -7 % 3 is -1.
	 */
	private Object remainder (Object left, Object right, DataType type)
	{
		Object result;
		
		if (type.equals(DataType.String))
		{
			result = left.toString () + right.toString ();
		}
		else if (type.equals(DataType.Integer))
		{
			result = new Integer (((Integer)left).intValue() % ((Integer)right).intValue());
		}
		else if (type.equals(DataType.Long))
		{
			result = new Long (((Long)left).longValue() % ((Long)right).longValue());
		}
		else if (type.equals(DataType.TimeSpan))
		{
			// TimeSpan remainder works on milliseconds: 90000 ms % 60000 ms leaves 30000 ms, and a
			// zero-length right span throws ArithmeticException.
			long l = ((UnitOfTime)left).toMilliseconds();
			l %= ((UnitOfTime)right).toMilliseconds();
			result = UnitOfTime.createMilliseconds (l);
		}
		else
		{
			throw new IllegalArgumentException(errorMessages[0] + type.toString());
		}
		
		return result;
	}

	
	/**
	 * Uses the same direct-cast rule as divide and multiply for Integer, Long and TimeSpan.
	 */
	private Object subtract (Object left, Object right, DataType type)
	{
		Object result;

		if (type.equals(DataType.Integer))
		{
			result = new Integer (((Integer)left).intValue() - ((Integer)right).intValue());
		}
		else if (type.equals(DataType.Long))
		{
			result = new Long (((Long)left).longValue() - ((Long)right).longValue());
		}
		else if (type.equals(DataType.TimeSpan))
		{
			result = ((UnitOfTime)left).subtract((UnitOfTime)right);
		}
		else if (type.equals(DataType.Date))
		{
			// The span is always subtracted from the Date side, so a Date at t and a 60000 ms span
			// give t - 60000 in either operand order.
			if (left instanceof java.util.Date)
			{
				result = new Date (((Date)left).getTime () -
										 ((UnitOfTime)DataType.convert (right, DataType.TimeSpan)).toMilliseconds());
			}
			else
			{
				result = new Date (((Date)right).getTime () -
										 ((UnitOfTime)DataType.convert (left, DataType.TimeSpan)).toMilliseconds());
			}
		}
		else
		{
			throw new IllegalArgumentException(errorMessages[0] + type.toString());
		}
		
		return result;
	}

	/**
	 * Returns the operands and the operator separated by spaces.
	 */
	@Override
	public String toString ()
	{
		// A null operand or operator becomes empty text while both separating spaces stay, so a
		// missing right operand still leaves a trailing space.
		StringBuffer buf = new StringBuffer ();
		buf.append (jdoGetleftOperand(this)==null ? "" : jdoGetleftOperand(this).toString ());
		buf.append (" ");
		buf.append (getType(this)==null ? "" : getType(this).toString ());
		buf.append (" ");
		buf.append (jdoGetrightOperand(this)==null ? "" : jdoGetrightOperand(this).toString ());
		return buf.toString ();
	}

	//
	// VARIABLES DECLARED IN THE CLASS
	//
private static int jdo_baseFieldCount_2;
/**
 * Metadata arrays handed to JDOImplHelper.registerClass; entry i in each describes the managed
 * field at absolute index jdo_baseFieldCount_2 + i.
 */
private static String[] jdoFieldNames;
private static Class[] jdoFieldTypes;
private static byte[] jdoFieldFlags;
private static Class jdoPersistenceCapableSuperclass;
/**
 * Lazily filled caches, so each Class.forName lookup in the static blocks runs at most once.
 */
static Class jdoSuperclassCache;
static Class fieldTypeClassCache;
static Class ownClassCache;
	//
	// CONSTANTS FOR PARENT CLASS
	//
	static {
		// The inherited count is the base for this class's numbering: if BinaryOperator reports 5
		// managed fields, type gets absolute index 5.
		jdo_baseFieldCount_2 = BinaryOperator.jdoGetManagedFieldCount ();
		// The superclass must be resolved here, before the next block passes it to registerClass.
		jdoPersistenceCapableSuperclass = ArithmeticOperator.jdoSuperclassCache != null?ArithmeticOperator.jdoSuperclassCache:(ArithmeticOperator.jdoSuperclassCache = ArithmeticOperator.classForName(fromXorChars(toXorChars(""))));
	}
	
	//
	// CONSTANTS FOR CLASS
	//
	static {
		jdoFieldNames = new String[] {
			fromXorChars(toXorChars("")),
		};
		
		Class tempClass1 = ArithmeticOperator.fieldTypeClassCache != null?ArithmeticOperator.fieldTypeClassCache:(ArithmeticOperator.fieldTypeClassCache = ArithmeticOperator.classForName(fromXorChars(toXorChars(""))));
		
		jdoFieldTypes = new Class[] {
			tempClass1
		};
		
		// One flag byte per managed field, in the same order as jdoFieldNames.
		jdoFieldFlags = new byte[] {
			5,
		};
		
		Class tempClass2 = ArithmeticOperator.ownClassCache != null?ArithmeticOperator.ownClassCache:(ArithmeticOperator.ownClassCache = ArithmeticOperator.classForName(fromXorChars(toXorChars(""))));
		// Registers a prototype built with the protected no-argument constructor, which the JDO
		// helper can use to call jdoNewInstance. This runs while the class is still initializing.
		JDOImplHelper.registerClass(tempClass2,jdoFieldNames,jdoFieldTypes,jdoFieldFlags,jdoPersistenceCapableSuperclass,new ArithmeticOperator ());
	}
	
	private static final long serialVersionUID = 8057484324124007372L;
	
	/**
	 * Constructor for PersistenceCapable instances.
	 */
	protected ArithmeticOperator ()
	{
	}
	
	//
	// Instance
	//

	@Override
	public PersistenceCapable jdoNewInstance (StateManager sm, Object oid)
	{
		// The new instance is attached to sm and marked LOAD_REQUIRED, so getType consults the
		// state manager before trusting the field; key fields are then copied from the object id.
		ArithmeticOperator result = new ArithmeticOperator();
		result.jdoStateManager = sm;
		result.jdoFlags = LOAD_REQUIRED;
		result.jdoCopyKeyFieldsFromObjectId(oid);
		return result;
	}
	
	//jdoNewInstance
	@Override
	public PersistenceCapable jdoNewInstance (StateManager sm)
	{
		// Same as the other form, but there is no object id to copy key fields from.
		ArithmeticOperator result = new ArithmeticOperator();
		result.jdoStateManager = sm;
		result.jdoFlags = LOAD_REQUIRED;
		return result;
	}
	
	//
	// Counts fields
	//
	protected static int jdoGetManagedFieldCount()
	{
		// One managed field here, on top of those counted by BinaryOperator.
		return 1 + BinaryOperator.jdoGetManagedFieldCount();
	}
	
	//
	// Individual setter/getter JDO delegates
	//
	@Override
	public void jdoReplaceField (int index)
	{
		// Converts the absolute field number to a local one. Negative values belong to a
		// superclass and are passed up; 0 is type.
		int i = index - jdo_baseFieldCount_2;
		
		if (i < 0)
		{
			super.jdoReplaceField(index);
		}
		else
		{
			switch(i)
			{
			case 0:
				type = (ArithmeticOperatorType)jdoStateManager.replacingObjectField(this,index);
				break;

			default:
				// Any local index past 0 is not a field of this class.
				throw new IllegalArgumentException ();
			}
		}
	}
	
	//
	// Individual setter/getter JDO delegates
	//
	@Override
	public void jdoReplaceFields (int[] fields)
	{
		// Replaces fields in array order; an invalid number stops the loop with an exception after
		// the earlier fields are already replaced.
		for (int i = 0; i < fields.length; ++i)
		{
			jdoReplaceField(fields[i]);
		}
	}
	
	//
	// Individual setter/getter JDO delegates
	//
	@Override
	public void jdoProvideField (int index)
	{
		// Hands the current type value to the state manager for local index 0, and defers lower
		// numbers to BinaryOperator.
		int i = index - jdo_baseFieldCount_2;

		if (i < 0)
		{
			super.jdoProvideField(index);
		}
		else
		{
			switch(i)
			{
			case 0:
				jdoStateManager.providedObjectField(this,index,type);
				break;
			
			default:
				throw new IllegalArgumentException ();
			}
		}
	}
	
	//
	// Individual setter/getter JDO delegates
	//
	@Override
	public void jdoProvideFields (int[] fields)
	{
		for (int i = 0; i < fields.length; ++i)
		{
			jdoProvideField(fields[i]);
		}
	}
	
	//
	// Individual copy JDO delegate
	//
	protected void jdoCopyField (ArithmeticOperator other, int index)
	{
		// Reads the other instance's field directly, bypassing getType, so no state manager call
		// is made per field.
		int i = index - jdo_baseFieldCount_2;

		if ( i < 0)
		{
			super.jdoCopyField(other,index);
		}
		else
		{
			switch(i)
			{
			case 0:
				type = other.type;
				break;
				
			default:
				throw new IllegalArgumentException ();
			}
		}
	}
	
	//
	// Copies multiple fields
	//
	@Override
	public void jdoCopyFields (Object obj, int[] fields)
	{
		ArithmeticOperator other = (ArithmeticOperator)obj;
		
		// Both instances must share one state manager and it must be non-null. Two detached
		// instances pass the first check and then fail the second with IllegalStateException.
		if (other.jdoStateManager != jdoStateManager)
		{
			throw new IllegalArgumentException ();
		}
		
		if (jdoStateManager == null)
		{
			throw new IllegalStateException ();
		}
		
		for (int i = 0; i < fields.length; ++i)
		{
			jdoCopyField(other, fields[i]);
		}
	}
		
	//
	// Getter/Setter Managed Field
	//
		
	// *** type ***
	
	private final static ArithmeticOperatorType getType (ArithmeticOperator me)
	{
		// With flags at or below READ_WRITE_OK, or with no state manager, the field is read as is.
		// Otherwise a loaded field is returned directly and an unloaded one is fetched through
		// getObjectField.
		if(me.jdoFlags <= READ_WRITE_OK)
		{
			return me.type;
		}
		
		if(me.jdoStateManager == null)
		{
			return me.type;
		}
		
		int index = jdo_baseFieldCount_2 + 0;
		
		if(me.jdoStateManager.isLoaded(me,index))
		{
			return me.type;
		}
		
		return (ArithmeticOperatorType)me.jdoStateManager.getObjectField(me,index,me.type);
	}
	
	private final static void setType (ArithmeticOperator me, ArithmeticOperatorType type)
	{
		// A direct write happens only with the exact READ_WRITE_OK flag or without a state
		// manager; otherwise the state manager receives the old and new values.
		if (me.jdoFlags == READ_WRITE_OK)
		{
			me.type = type;
		}
		else if (me.jdoStateManager == null)
		{
			me.type = type;
		}
		else
		{
			me.jdoStateManager.setObjectField(me,jdo_baseFieldCount_2 + 0,me.type,type);
		}
	}
	
	static Class classForName(String tempString)
	{
		try
		{
			// A missing class is rethrown as NoClassDefFoundError, so it fails static
			// initialization rather than surfacing as a checked exception.
			return Class.forName(tempString);
		}
		catch(ClassNotFoundException nothingToWorry)
		{
			throw new NoClassDefFoundError(nothingToWorry.getMessage());
		}
	}
	
	//
	// Serialization
	//
	private void writeObject (ObjectOutputStream s) throws IOException
	{
		// jdoPreSerialize runs first so the state manager can load any unloaded fields before
		// default serialization writes them.
		jdoPreSerialize ();
		s.defaultWriteObject ();
	}
	
	private void readObject (ObjectInputStream s) throws IOException, ClassNotFoundException
	{
		// Uses default deserialization only.
		s.defaultReadObject ();
	}

/**
 * Copies the string into a new char array and XORs its character with a fixed value only when the
 * string is exactly one character long; other lengths are returned unchanged.
 */
private static char[] toXorChars (String aClearString)
{
	char[] aCryptString = aClearString.toCharArray();
	
	if (aCryptString.length == 1)
	{
		aCryptString[0] ^= (char)0x3b;
	}

	return aCryptString;
}

/**
 * XORs each character in place with a five-entry pad repeated by position, so the sixth character
 * reuses the first entry, then returns the text as an interned string.
 */
private static String fromXorChars (char[] aCryptString)
{
	final char[] thePad = {(char)0x6f, (char)0x04, (char)0x02, (char)0x73, (char)0x3b};
	final int xorKeyLen = thePad.length;

	char[] aClearString = aCryptString;
	
	for(int i = 0, len = aClearString.length; i < len; i++)
	{
		aClearString[i] = (char)(aClearString[i] ^ thePad[i % xorKeyLen]);
	}

	return new String(aClearString).intern();
}	
}
