/*
 * Holds a left and a right operand expression for two-sided operators and persists both as
 * JDO-managed fields. Operand reads and writes go through the static jdoGet and jdoSet helpers,
 * which use the inherited state manager when one is attached and the plain fields otherwise. The
 * LHS and RHS methods treat the operands' toString text as a key and a value, so callers can find
 * an operator by its left text and read its right text. The class is abstract and registers no
 * prototype, so concrete subclasses supply instances and number their fields after the two
 * declared here.
 */
package com.elronor.alerts.sources.criteria;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.jdo.JDOUserException;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

public abstract class BinaryOperator extends Operator implements PersistenceCapable 
{
	//
	// Member variables are JDO managed fields - see the end of the class
	//

	//
	// Construction
	//
	public BinaryOperator (Expression leftOperand, Expression rightOperand) 
	{
		// Uses the JDO setters so that a state manager, if attached, records the assignment.
		jdoSetleftOperand(this, leftOperand);
		jdoSetrightOperand(this, rightOperand);
	}

	//
	// Properties
	//
	@Override
	public Expression getLeftOperand() 
	{
		return jdoGetleftOperand(this);
	}
	
	@Override
	public Expression getRightOperand() 
	{
		return jdoGetrightOperand(this);
	}

	@Override
	public String getLHS ()
	{
		String result = null;

		// Returns null when there is no left operand; otherwise returns the left operand's text.
		final Expression leftOperand = getLeftOperand ();
		if (leftOperand != null)
		{
			result = leftOperand.toString ();
		}

		return result;
	}

	@Override
	public String getLHS (String criteriaRequiringRHSChecks)
	{
		String result = null;
		
		final Expression rightOperand = getRightOperand ();
		// Returns the left text only when the right operand's text equals the argument exactly; a
		// null argument gives null, because equals is called on the right operand's text.
		if (getLHS () != null && rightOperand != null && rightOperand.toString ().equals (criteriaRequiringRHSChecks))
		{
			result = getLHS ();
		}

		return result;
	}

	@Override
	public boolean hasLHS (String key)
	{
		boolean result = false;
		
		final String lhs = getLHS ();
		if (lhs != null)
		{
			// The key must be non-null, since equals is called on it; a null key throws
			// NullPointerException whenever a left operand exists.
			if (key.equals (lhs))
			{
				result = true;
			}
		}

		return result;
	}
	
	@Override
	public String getRHS (String key)
	{
		String result = null;

		// Returns the right text only when the left text equals key. For example, an operator
		// whose left prints as price and right as 10 gives "10" for key price and null for any
		// other key.
		if (getLeftOperand() != null)
		{
			final String lhs = getLHS ();
			if (lhs != null)
			{
				if (key.equals (lhs))
				{
					// Check rhs
					final Expression rightOperand = getRightOperand ();
					if (rightOperand != null)
					{
						result = rightOperand.toString ();
					}
				}
			}
		}
		
		return result;
	}
	
	//
	// Property Writers
	//
	public void setLeftOperand (Expression left)
	{
		jdoSetleftOperand(this, left);
	}
	
	public void setRightOperand (Expression right)
	{
		jdoSetrightOperand(this, right);
	}
	
	//
	// VARIABLES DECLARED IN THE CLASS
	//
	private static int jdo_baseFieldCount_1;
	private static String[] jdoFieldNames;
	private static Class[] jdoFieldTypes;
	private static byte[] jdoFieldFlags;
	private static Class jdoPersistenceCapableSuperclass;
	static Class jdoSuperclassCache;
	static Class fieldTypeClassCache;
	static Class ownClassCache;
	//
	// CONSTANTS FOR PARENT CLASS
	//
	static
	{
		// Base for numbering: with Operator reporting N fields, leftOperand is N and rightOperand
		// is N + 1.
		jdo_baseFieldCount_1 = Operator.jdoGetManagedFieldCount();
		jdoPersistenceCapableSuperclass = BinaryOperator.jdoSuperclassCache != null?BinaryOperator.jdoSuperclassCache:(BinaryOperator.jdoSuperclassCache = BinaryOperator.classForName(fromXorChars(toXorChars(""))));
	}
	
	//
	// CONSTANTS FOR CLASS
	//
	static
	{
		jdoFieldNames = new String[] {
			fromXorChars(toXorChars("")),
			fromXorChars(toXorChars("")),
		};
		
		Class tempClass1 = BinaryOperator.fieldTypeClassCache != null?BinaryOperator.fieldTypeClassCache:(BinaryOperator.fieldTypeClassCache = BinaryOperator.classForName(fromXorChars(toXorChars(""))));
		// This lookup hits the cache filled on the previous line, so both field types are the same
		// Class object.
		Class tempClass2 = BinaryOperator.fieldTypeClassCache != null?BinaryOperator.fieldTypeClassCache:(BinaryOperator.fieldTypeClassCache = BinaryOperator.classForName(fromXorChars(toXorChars(""))));
		
		jdoFieldTypes = new Class[] {
			tempClass1, tempClass2,
		};
		
		jdoFieldFlags = new byte[] {
			26, 26,
		};
		
		Class tempClass3 = BinaryOperator.ownClassCache != null?BinaryOperator.ownClassCache:(BinaryOperator.ownClassCache = BinaryOperator.classForName(fromXorChars(toXorChars(""))));
		// The prototype is null because the class is abstract; concrete subclasses register their
		// own.
		JDOImplHelper.registerClass(tempClass3,jdoFieldNames,jdoFieldTypes,jdoFieldFlags,jdoPersistenceCapableSuperclass,null);
	}
	
	private static final long serialVersionUID = -1824776765548176170L;
	
	/**
	 * Constructor for PersistenceCapable subclasses.
	 */
	protected BinaryOperator ()
	{
	}
	
	//
	// Instance
	//
	@Override
	public PersistenceCapable jdoNewInstance (StateManager sm, Object oid)
	{
		// The JDO runtime cannot instantiate an abstract class, so both factory forms throw.
		throw new JDOUserException ();
	}
	
	//jdoNewInstance
	@Override
	public PersistenceCapable jdoNewInstance (StateManager sm)
	{
		throw new JDOUserException ();
	}
	
	//
	// Counts fields
	//
	protected static int jdoGetManagedFieldCount()
	{
		// Two managed fields here, on top of Operator's.
		return 2 + Operator.jdoGetManagedFieldCount();
	}
	
	//
	// Individual setter/getter JDO delegates
	//
	@Override
	public void jdoReplaceField (int index)
	{
		// A negative local index belongs to a superclass; 0 is leftOperand and 1 is rightOperand.
		int i = index - jdo_baseFieldCount_1;
		
		if (i < 0)
		{
			super.jdoReplaceField(index);
		}
		else
		{
			switch(i)
			{
			case 0:
				leftOperand = (Expression)jdoStateManager.replacingObjectField(this,index);
				break;
				
			case 1:
				rightOperand = (Expression)jdoStateManager.replacingObjectField(this,index);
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
	public void jdoReplaceFields (int[] fields)
	{
		// Each number is dispatched through the virtual jdoReplaceField, so a subclass override
		// sees every index first.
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
		int i = index - jdo_baseFieldCount_1;
		
		if (i < 0)
		{
			super.jdoProvideField(index);
		}
		else
		{
			switch(i)
			{
			case 0:
				jdoStateManager.providedObjectField(this,index,leftOperand);
				break;
				
			case 1:
				jdoStateManager.providedObjectField(this,index,rightOperand);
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
	protected void jdoCopyField (BinaryOperator other, int index)
	{
		// Copies fields directly from the other instance; absolute numbers below the base are
		// handed to Operator.
		int i = index - jdo_baseFieldCount_1;
		
		if (i < 0)
		{
			super.jdoCopyField(other, index);
		}
		else
		{
			switch(i)
			{
			case 0:
				leftOperand = other.leftOperand;
				break;
				
			case 1:
				rightOperand = other.rightOperand;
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
	public void jdoCopyFields (Object other, int[] fields)
	{
		BinaryOperator o = (BinaryOperator)other;
		
		// Both instances must share one state manager, and it must be non-null.
		if (o.jdoStateManager != jdoStateManager)
		{
			throw new IllegalArgumentException ();
		}
		
		if (jdoStateManager == null)
		{
			throw new IllegalStateException ();
		}
		
		for (int i = 0; i < fields.length; ++i)
		{
			jdoCopyField(o, fields[i]);
		}
	}
	
	//
	// Getter/Setter Managed Field
	//
	
	// *** leftOperand ***
	
	protected final static Expression jdoGetleftOperand (BinaryOperator me)
	{
		// Unlike getType in ArithmeticOperator, there is no jdoFlags check. With a state manager,
		// a loaded field is returned directly and an unloaded one is fetched through
		// getObjectField, which receives the current value.
		if(me.jdoStateManager == null)
		{
			return me.leftOperand;
		}
		
		int index = jdo_baseFieldCount_1 + 0;
		
		if(me.jdoStateManager.isLoaded(me, index))
		{
			return me.leftOperand;
		}
		

		return (Expression)me.jdoStateManager.getObjectField(me, index, me.leftOperand);
	}
	
	protected final static void jdoSetleftOperand (BinaryOperator me, Expression leftOperand)
	{
		// Without a state manager the field is assigned directly; with one, the old and new values
		// go to setObjectField and the state manager performs the assignment.
		if (me.jdoStateManager == null)
		{
			me.leftOperand = leftOperand;
		}
		else
		{
			me.jdoStateManager.setObjectField(me, jdo_baseFieldCount_1 + 0, me.leftOperand, leftOperand);
		}
	}
	
	// *** rightOperand ***
	
	protected final static Expression jdoGetrightOperand (BinaryOperator me)
	{
		// Same pattern as leftOperand, at local index 1.
		if(me.jdoStateManager == null)
		{
			return me.rightOperand;
		}
		
		int index = jdo_baseFieldCount_1 + 1;

		if(me.jdoStateManager.isLoaded(me, index))
		{
			return me.rightOperand;
		}

		return (Expression)me.jdoStateManager.getObjectField(me, index, me.rightOperand);
	}
	
	protected final static void jdoSetrightOperand (BinaryOperator me, Expression rightOperand)
	{
		if (me.jdoStateManager == null)
		{
			me.rightOperand = rightOperand;
		}
		else
		{
			me.jdoStateManager.setObjectField(me, jdo_baseFieldCount_1 + 1, me.rightOperand, rightOperand);
		}
	}

	//
	// Managed operand fields
	//
	
	protected Expression
			leftOperand,
			rightOperand;
	
	static Class classForName(String tempString)
	{
		try
		{
			// ClassNotFoundException becomes NoClassDefFoundError, failing class initialization
			// with an Error.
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
		// jdoPreSerialize runs before default writing so unloaded fields can be loaded first.
		jdoPreSerialize ();
		s.defaultWriteObject ();
	}
	
	private void readObject (ObjectInputStream s) throws IOException, ClassNotFoundException
	{
		s.defaultReadObject ();
	}

/**
 * A one-character string has its character XORed with a fixed value; other lengths are copied
 * unchanged.
 */
private static char[] toXorChars (String aClearString)
{
	char[] aCryptString = aClearString.toCharArray();
	
	if (aCryptString.length == 1)
	{
		aCryptString[0] ^= (char)0x5a;
	}

	return aCryptString;
}

private static String fromXorChars (char[] aCryptString)
{
	// Each character is XORed in place with a five-entry pad repeated by position, then the string
	// is interned.
	final char[] thePad = {(char)0x61, (char)0x1f, (char)0x18, (char)0x41, (char)0x5a};
	final int xorKeyLen = thePad.length;

	char[] aClearString = aCryptString;
	
	for(int i = 0, len = aClearString.length; i < len; i++)
	{
		aClearString[i] = (char)(aClearString[i] ^ thePad[i % xorKeyLen]);
	}

	return new String(aClearString).intern();
}
}
