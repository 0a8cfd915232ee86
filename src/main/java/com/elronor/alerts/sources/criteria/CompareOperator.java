/*
 * Evaluates one comparison between the values of two operand expressions, for either one list of
 * source data or a pair of lists, and keeps its comparison kind as a JDO-managed field. Both
 * evaluate methods fetch the operand values and pass them to compare. compare reduces the two
 * values to a sign and then tests that sign against the stored CompareOperatorType. The type field
 * is numbered after the fields BinaryOperator manages. Each JDO hook therefore hands lower field
 * numbers to the superclass and handles only the number jdo_baseFieldCount_2 itself.
 */
package com.elronor.alerts.sources.criteria;

import com.elronor.alerts.DataType;
import com.elronor.alerts.SourceData;
import com.elronor.util.UnitOfTime;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.List;

import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

/**
 * An expression that compares the values of two other expressions.
 */
public class CompareOperator extends BinaryOperator implements PersistenceCapable 
{
	//
	// Member Variables
	//
	private CompareOperatorType	type;

	/**
	 * Constructor
	 * @param type The comparison to perform on the operands.
	 */
	public CompareOperator (final CompareOperatorType type, Expression leftOperand, Expression rightOperand) 
	{
		super (leftOperand, rightOperand);
		// Goes through setType. Without an attached state manager, or in READ_WRITE_OK mode, the
		// value goes straight into the field; otherwise the state manager is told of the change.
		setType(this, type);
	}

	public CompareOperatorType getType ()
	{
		return getType(this);
	}

	@Override
	public boolean evaluate (List<SourceData> datas) 
	{
		// Both operands read the same data list.
		return compare (jdoGetleftOperand(this).getValue(datas), jdoGetrightOperand(this).getValue(datas));
	}

	@Override
	public boolean evaluate (List<SourceData> datas1, List<SourceData> datas2)
	{
		// The left operand reads the first list and the right operand reads the second, so the
		// order of the arguments matters.
		return compare (jdoGetleftOperand(this).getValue(datas1), jdoGetrightOperand(this).getValue(datas2));
	}

	/**
	 * Reduces the two values to a sign c (negative, zero or positive) and then tests that sign
	 * against the comparison type.
	 */
	private boolean compare (Object left, Object right)
	{
		int c;
		if (left == null || right == null)
		{
			// Two nulls count as equal and a single null gives -1. Only Equal and NotEqual use
			// this result, because the ordering types return false further down.
			c = (left == right) ? 0 : -1;
		}
		else
		{
			DataType common = DataType.getCommonType (left, right);
			Object l = DataType.convert (left, common);
			Object r = DataType.convert (right, common);
			// If either value can't be converted to the common type, both fall back to their
			// toString forms and are compared as strings. For example, 10 and 9 then give a
			// negative sign, because "10" sorts before "9".
			if (l == null || r == null)
			{
				l = left.toString ();
				r = right.toString ();
			}
			if (l instanceof UnitOfTime && r instanceof UnitOfTime)
			{
				// Units of time are compared by their length in milliseconds.
				c = Long.compare (((UnitOfTime)l).toMilliseconds (), ((UnitOfTime)r).toMilliseconds ());
			}
			else if (l instanceof Comparable && l.getClass ().isInstance (r))
			{
				// compareTo is used only when the right value is an instance of the left value's
				// class, so it never receives an unrelated type.
				c = ((Comparable)l).compareTo (r);
			}
			else
			{
				// Values that can't be ordered can only be equal or unequal. Unequal ones give -1,
				// so LessThan and LessThanOrEqual report true for them and the greater-than types
				// report false.
				c = l.equals (r) ? 0 : -1;
			}
		}

		CompareOperatorType t = getType(this);
		if (t.equals (CompareOperatorType.Equal))
		{
			return c == 0;
		}
		else if (t.equals (CompareOperatorType.NotEqual))
		{
			return c != 0;
		}
		else if (left == null || right == null)
		{
			// Reached only for the ordering types. With any null operand they are false, even when
			// both operands are null.
			return false;
		}
		else if (t.equals (CompareOperatorType.LessThan))
		{
			return c < 0;
		}
		else if (t.equals (CompareOperatorType.LessThanOrEqual))
		{
			return c <= 0;
		}
		else if (t.equals (CompareOperatorType.GreaterThan))
		{
			return c > 0;
		}
		else if (t.equals (CompareOperatorType.GreaterThanOrEqual))
		{
			return c >= 0;
		}
		throw new IllegalArgumentException (String.valueOf (t));
	}

	/**
	 * Returns the operands and the operator separated by spaces.
	 */
	@Override
	public String toString ()
	{
		StringBuffer buf = new StringBuffer ();
		// Missing parts print as empty strings, so an operator with a type but no operands prints
		// as " = ".
		buf.append (jdoGetleftOperand(this)==null ? "" : jdoGetleftOperand(this).toString ());
		buf.append (" ");
		buf.append (getType(this)==null ? "" : getType(this).toString ());
		buf.append (" ");
		buf.append (jdoGetrightOperand(this)==null ? "" : jdoGetrightOperand(this).toString ());
		return buf.toString ();
	}

	//
	// JDO
	//
	private static final int jdo_baseFieldCount_2 = BinaryOperator.jdoGetManagedFieldCount ();
	private static final long serialVersionUID = 1L;

	static {
		// Registers the managed field "type" with JDOImplHelper, names BinaryOperator as the
		// persistent superclass, and passes an instance made by the no-argument constructor.
		JDOImplHelper.registerClass(CompareOperator.class, new String[] {"type"}, new Class[] {CompareOperatorType.class},
				new byte[] {5}, BinaryOperator.class, new CompareOperator ());
	}

	/**
	 * Constructor for PersistenceCapable instances.
	 */
	protected CompareOperator ()
	{
	}

	@Override
	public PersistenceCapable jdoNewInstance (StateManager sm, Object oid)
	{
		// Builds the instance through the one-argument form and then fills its key fields from the
		// object id.
		CompareOperator result = (CompareOperator)jdoNewInstance(sm);
		result.jdoCopyKeyFieldsFromObjectId(oid);
		return result;
	}

	@Override
	public PersistenceCapable jdoNewInstance (StateManager sm)
	{
		CompareOperator result = new CompareOperator();
		result.jdoStateManager = sm;
		// LOAD_REQUIRED is above READ_WRITE_OK, so getType asks the state manager whether the
		// field is loaded instead of reading the field directly.
		result.jdoFlags = LOAD_REQUIRED;
		return result;
	}

	protected static int jdoGetManagedFieldCount()
	{
		// One field of its own on top of the superclass count. The superclass count itself is that
		// field's number, held in jdo_baseFieldCount_2.
		return 1 + BinaryOperator.jdoGetManagedFieldCount();
	}

	@Override
	public void jdoReplaceField (int index)
	{
		// Numbers below the superclass count belong to BinaryOperator, the next number is type,
		// and any higher number is rejected.
		if (index < jdo_baseFieldCount_2)
			super.jdoReplaceField(index);
		else if (index == jdo_baseFieldCount_2)
			type = (CompareOperatorType)jdoStateManager.replacingObjectField(this,index);
		else
			throw new IllegalArgumentException ();
	}

	@Override
	public void jdoReplaceFields (int[] fields)
	{
		for (int i = 0; i < fields.length; ++i)
			jdoReplaceField(fields[i]);
	}

	@Override
	public void jdoProvideField (int index)
	{
		if (index < jdo_baseFieldCount_2)
			super.jdoProvideField(index);
		else if (index == jdo_baseFieldCount_2)
			jdoStateManager.providedObjectField(this,index,type);
		else
			throw new IllegalArgumentException ();
	}

	@Override
	public void jdoProvideFields (int[] fields)
	{
		for (int i = 0; i < fields.length; ++i)
			jdoProvideField(fields[i]);
	}

	protected void jdoCopyField (CompareOperator other, int index)
	{
		if (index < jdo_baseFieldCount_2)
			super.jdoCopyField(other,index);
		else if (index == jdo_baseFieldCount_2)
			type = other.type;
		else
			throw new IllegalArgumentException ();
	}

	@Override
	public void jdoCopyFields (Object obj, int[] fields)
	{
		CompareOperator other = (CompareOperator)obj;
		// Copying is allowed only between instances managed by the same non-null state manager.
		if (other.jdoStateManager != jdoStateManager)
			throw new IllegalArgumentException ();
		if (jdoStateManager == null)
			throw new IllegalStateException ();
		for (int i = 0; i < fields.length; ++i)
			jdoCopyField(other, fields[i]);
	}

	private final static CompareOperatorType getType (CompareOperator me)
	{
		// Reads the field directly when the flags allow it, when no state manager is attached, or
		// when the field is already loaded. Otherwise the state manager supplies the value, given
		// the raw one.
		if (me.jdoFlags <= READ_WRITE_OK || me.jdoStateManager == null || me.jdoStateManager.isLoaded(me,jdo_baseFieldCount_2))
			return me.type;
		return (CompareOperatorType)me.jdoStateManager.getObjectField(me,jdo_baseFieldCount_2,me.type);
	}

	private final static void setType (CompareOperator me, CompareOperatorType type)
	{
		// Writes directly only in READ_WRITE_OK mode or when unmanaged. Otherwise the state
		// manager receives the old and the new value.
		if (me.jdoFlags == READ_WRITE_OK || me.jdoStateManager == null)
			me.type = type;
		else
			me.jdoStateManager.setObjectField(me,jdo_baseFieldCount_2,me.type,type);
	}

	private void writeObject (ObjectOutputStream s) throws IOException
	{
		// Lets the state manager prepare the object before default serialization writes its
		// fields.
		jdoPreSerialize ();
		s.defaultWriteObject ();
	}
}
