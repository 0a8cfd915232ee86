/*
 * Combines child Expressions under an And or Or connective and evaluates them with
 * short-circuiting, so an empty And is true and an empty Or is false. The operand list is ordered:
 * the first operand is both the left operand and the sub-condition, and the second is the right
 * operand. The LHS/RHS lookups search the operands for pairs whose left or right side prints as a
 * given string. Every read and write of the two persistent fields goes through static accessors
 * that use the field directly for a transient or loaded object and otherwise ask the JDO state
 * manager.
 */
package com.elronor.alerts.sources.criteria;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

public class LogicalOperator extends Operator implements PersistenceCapable
{
    /**
     * Persistent field number jdoInheritedFieldCount + 0. Outside the jdo field methods, read and
     * write it through getOperandList and setOperandList so that a managed object loads it first.
     */
    private List<Expression> operands;
    /**
     * Persistent field number jdoInheritedFieldCount + 1; any value other than And makes evaluate
     * behave as Or.
     */
    private LogicalOperatorType type;
    private static int jdoInheritedFieldCount;
    private static Class jdoPersistenceCapableSuperclass;
    private static byte[] jdoFieldFlags;
    private static Class jdoFieldTypes[];
    private static String jdoFieldNames[];
    static Class logicalOperatorClass;
    static Class listClass;
    static Class logicalOperatorTypeClass;
    static Class operatorClass;
    private static final long serialVersionUID = -6164218566835295846L;


    /**
     * Looks only at the first operand. With operands [p, (q Or r)], where p is not a
     * LogicalOperator, the result is false even though a later operand is nested.
     */
    public boolean isComplexCondition()
    {
        Expression operand = getSubCondition();
        return operand != null && (operand instanceof LogicalOperator);
    }

    public Expression getSubCondition()
    {
        if(getOperandList(this).size() > 0)
            return (Expression)getOperandList(this).get(0);
        else
            return null;
    }

    /**
     * Compares by name through LogicalOperatorType.equals, so a type rebuilt by fromString with
     * the same name also matches.
     */
    public boolean isAnd()
    {
        return readType(this).equals(LogicalOperatorType.And);
    }

    public boolean isOr()
    {
        return readType(this).equals(LogicalOperatorType.Or);
    }

    public Expression getLeftOperand()
    {
        Expression operand = null;
        if(getOperandList(this).size() >= 1)
            operand = (Expression)getOperandList(this).get(0);
        return operand;
    }

    public Expression getRightOperand()
    {
        Expression operand = null;
        if(getOperandList(this).size() >= 2)
            operand = (Expression)getOperandList(this).get(1);
        return operand;
    }

    /**
     * Uses only the first operand's own left side, and returns null for complex conditions, whose
     * first operand is itself a LogicalOperator.
     */
    public String getLHS()
    {
        String lhs = null;
        if(!isComplexCondition() && getOperandList(this).size() > 0)
        {
            Expression operand1 = ((Expression)getOperandList(this).get(0)).getLeftOperand();
            if(operand1 != null)
                lhs = operand1.toString();
        }
        return lhs;
    }

    /**
     * Reverse lookup: scans operands in order and stops at the first one whose right side prints
     * as theRHS and which has a left side. For pairs (a, 1) and (b, 2), the RHS "2" gives "b".
     */
    public String getLHS(String theRHS)
    {
        String lhs = null;
        if(!isComplexCondition())
        {
            for(Iterator i = getOperandList(this).iterator(); lhs == null && i.hasNext();)
            {
                Expression operand = (Expression)i.next();
                if(operand.getRightOperand() != null && operand.getRightOperand().toString().equals(theRHS) && operand.getLeftOperand() != null)
                    lhs = operand.getLeftOperand().toString();
            }
        }
        return lhs;
    }

    /**
     * True exactly when getRHS finds an operand whose left side prints as theLHS and whose right
     * side is non-null.
     */
    public boolean hasLHS(String theLHS)
    {
        boolean hasLHS = false;
        String rhs = getRHS(theLHS);
        if(rhs != null)
            hasLHS = true;
        return hasLHS;
    }

    /**
     * A match with a null right side does not end the search; the loop goes on and the first match
     * that has a right side wins. Complex conditions and empty lists give null.
     */
    public String getRHS(String theLHS)
    {
        String rhs = null;
        if(!isComplexCondition() && getOperandList(this).size() > 0)
        {
            Expression operand;
            for(Iterator i = getOperandList(this).iterator(); i.hasNext();)
            {
                operand = (Expression)i.next();
                Expression lhs = operand.getLeftOperand();
                if(lhs != null && lhs.toString().equals(theLHS))
                {
                    Expression operand1 = operand.getRightOperand();
                    if(operand1 != null)
                    {
                        rhs = operand1.toString();
                        break;
                    }
                }
            }

        }
        return rhs;
    }

    /**
     * The object is transient here, so both accessors write the fields directly; it starts with an
     * empty, mutable operand list.
     */
    public LogicalOperator(LogicalOperatorType lotype)
    {
        setOperandList(this, new ArrayList());
        assignType(this, lotype);
    }

    public void addOperand(Expression theOperand)
    {
        getOperandList(this).add(theOperand);
    }

    /**
     * Inserts before the element at index and shifts later operands up; an index outside 0..size
     * throws IndexOutOfBoundsException. Inserting at 0 replaces the sub-condition and left
     * operand.
     */
    public void addOperand(int index, Expression theOperand)
    {
        getOperandList(this).add(index, theOperand);
    }

    /**
     * Only And takes the all-operands branch; any other type, including one built by fromString
     * with another name, is treated as Or.
     */
    public boolean evaluate(List sources)
    {
        if(readType(this).equals(LogicalOperatorType.And))
            return evaluateAllOperands(sources);
        else
            return evaluateAnyOperand(sources);
    }

    public boolean evaluate(List sources, List sources2)
    {
        if(readType(this).equals(LogicalOperatorType.And))
            return evaluateAllOperands(sources, sources2);
        else
            return evaluateAnyOperand(sources, sources2);
    }

    /**
     * Stops at the first false operand, so later operands are never evaluated; an empty list
     * yields true.
     */
    private boolean evaluateAllOperands(List sources)
    {
        for(Iterator i = getOperandList(this).iterator(); i.hasNext();)
        {
            Expression operand = (Expression)i.next();
            if(!operand.evaluate(sources))
                return false;
        }

        return true;
    }

    private boolean evaluateAllOperands(List sources, List sources2)
    {
        for(Iterator i = getOperandList(this).iterator(); i.hasNext();)
        {
            Expression operand = (Expression)i.next();
            if(!operand.evaluate(sources, sources2))
                return false;
        }

        return true;
    }

    /**
     * Stops at the first true operand; an empty list yields false.
     */
    private boolean evaluateAnyOperand(List sources)
    {
        for(Iterator i = getOperandList(this).iterator(); i.hasNext();)
        {
            Expression operand = (Expression)i.next();
            if(operand.evaluate(sources))
                return true;
        }

        return false;
    }

    private boolean evaluateAnyOperand(List sources, List sources2)
    {
        for(Iterator i = getOperandList(this).iterator(); i.hasNext();)
        {
            Expression operand = (Expression)i.next();
            if(operand.evaluate(sources, sources2))
                return true;
        }

        return false;
    }

    /**
     * Read-only view of the same list: later additions show through it, but changes must go
     * through addOperand and removeOperand.
     */
    public List getOperands()
    {
        return Collections.unmodifiableList(getOperandList(this));
    }

    public LogicalOperatorType getType()
    {
        return readType(this);
    }

    public Object getValue(List sources)
    {
        return new Boolean(evaluate(sources));
    }

    public Object getValue(List sources, List sources2)
    {
        return new Boolean(evaluate(sources, sources2));
    }

    public void removeOperand(int index)
    {
        getOperandList(this).remove(index);
    }

    public void setType(LogicalOperatorType lotype)
    {
        assignType(this, lotype);
    }

    /**
     * Puts the type name between operand strings and none after the last: operands a, b, c under
     * type T give "a T b T c", and a null list gives an empty string.
     */
    public String toString()
    {
        StringBuffer desc = new StringBuffer();
        if(getOperandList(this) != null)
        {
            int n = 0;
            do
            {
                if(n >= getOperandList(this).size())
                    break;
                Expression operand = (Expression)getOperandList(this).get(n);
                desc.append("").append(operand.toString()).append("");
                if(n != getOperandList(this).size() - 1)
                    desc.append(" ").append(readType(this).toString()).append(" ");
                n++;
            } while(true);
        }
        return desc.toString();
    }

    /**
     * Leaves both fields null; jdoNewInstance and the registration instance use it, and the state
     * manager supplies the values.
     */
    protected LogicalOperator()
    {
    }

    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    public PersistenceCapable jdoNewInstance(StateManager sm, Object oid)
    {
        // The new instance is bound to sm and flagged LOAD_REQUIRED, so readType fetches the type
        // through the state manager instead of using the still-null field.
        LogicalOperator result = new LogicalOperator();
        result.jdoStateManager = sm;
        result.jdoFlags = LOAD_REQUIRED;
        result.jdoCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    public PersistenceCapable jdoNewInstance(StateManager sm)
    {
        LogicalOperator result = new LogicalOperator();
        result.jdoStateManager = sm;
        result.jdoFlags = LOAD_REQUIRED;
        return result;
    }

    protected static int jdoGetManagedFieldCount()
    {
        return 2 + Operator.jdoGetManagedFieldCount();
    }

    public void jdoReplaceField(int field)
    {
        // Indexes below the inherited count belong to Operator and are passed up; offset 0 is
        // operands and offset 1 is type. If Operator managed 3 fields, field 3 would replace
        // operands and field 4 the type.
        int effective = field - jdoInheritedFieldCount;
        if(effective < 0)
        {
            super.jdoReplaceField(field);
        } else
        {
            switch(effective)
            {
            case 0:
                operands = (List)jdoStateManager.replacingObjectField(this, field);
                break;

            case 1:
                type = (LogicalOperatorType)jdoStateManager.replacingObjectField(this, field);
                break;

            default:
                throw new IllegalArgumentException();
            }
        }
    }

    public void jdoReplaceFields(int fields[])
    {
        for(int i = 0; i < fields.length; i++)
            jdoReplaceField(fields[i]);

    }

    public void jdoProvideField(int field)
    {
        int effective = field - jdoInheritedFieldCount;
        if(effective < 0)
        {
            super.jdoProvideField(field);
        } else
        {
            switch(effective)
            {
            case 0:
                jdoStateManager.providedObjectField(this, field, operands);
                break;

            case 1:
                jdoStateManager.providedObjectField(this, field, type);
                break;

            default:
                throw new IllegalArgumentException();
            }
        }
    }

    public void jdoProvideFields(int fields[])
    {
        for(int i = 0; i < fields.length; i++)
            jdoProvideField(fields[i]);

    }

    protected void jdoCopyField(LogicalOperator obj, int field)
    {
        int effective = field - jdoInheritedFieldCount;
        if(effective < 0)
        {
            super.jdoCopyField(((Operator) (obj)), field);
        } else
        {
            switch(effective)
            {
            case 0:
                // Copies the reference, so both instances then share one operand list.
                operands = obj.operands;
                break;

            case 1:
                type = obj.type;
                break;

            default:
                throw new IllegalArgumentException();
            }
        }
    }

    public void jdoCopyFields(Object obj, int fields[])
    {
        LogicalOperator other = (LogicalOperator)obj;
        if(other.jdoStateManager != jdoStateManager)
            throw new IllegalArgumentException();
        if(jdoStateManager == null)
            throw new IllegalStateException();
        for(int i = 0; i < fields.length; i++)
            jdoCopyField(other, fields[i]);

    }

    // Field access goes through the state manager once the object is managed by JDO.
    private static final List getOperandList(LogicalOperator pc)
    {
        // A transient object, or one whose operands are already loaded, reads the field directly;
        // otherwise getObjectField returns the value and is passed the current one.
        if(pc.jdoStateManager == null)
            return pc.operands;
        if(pc.jdoStateManager.isLoaded(pc, jdoInheritedFieldCount + 0))
            return pc.operands;
        else
            return (List)pc.jdoStateManager.getObjectField(pc, jdoInheritedFieldCount + 0, pc.operands);
    }

    private static final void setOperandList(LogicalOperator pc, List pcv)
    {
        // A managed object reports the change to the state manager with the old and new values
        // instead of assigning the field.
        if(pc.jdoStateManager == null)
            pc.operands = pcv;
        else
            pc.jdoStateManager.setObjectField(pc, jdoInheritedFieldCount + 0, pc.operands, pcv);
    }

    private static final LogicalOperatorType readType(LogicalOperator pc)
    {
        // Unlike getOperandList, this checks the flags first: flags at or below READ_WRITE_OK read
        // the field directly, while LOAD_REQUIRED falls through to the loaded check and the state
        // manager.
        if(pc.jdoFlags <= READ_WRITE_OK)
            return pc.type;
        if(pc.jdoStateManager == null)
            return pc.type;
        if(pc.jdoStateManager.isLoaded(pc, jdoInheritedFieldCount + 1))
            return pc.type;
        else
            return (LogicalOperatorType)pc.jdoStateManager.getObjectField(pc, jdoInheritedFieldCount + 1, pc.type);
    }

    private static final void assignType(LogicalOperator pc, LogicalOperatorType pcv)
    {
        // Assigns directly only when the flags equal READ_WRITE_OK or no manager is attached;
        // otherwise the state manager records the change.
        if(pc.jdoFlags == READ_WRITE_OK)
            pc.type = pcv;
        else
        if(pc.jdoStateManager == null)
            pc.type = pcv;
        else
            pc.jdoStateManager.setObjectField(pc, jdoInheritedFieldCount + 1, pc.type, pcv);
    }

    private void writeObject(ObjectOutputStream out)
        throws IOException
    {
        jdoPreSerialize();
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
    }

    private static char[] toMaskedChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x1a;
        return chars;
    }

    // Reverses the XOR masking of an embedded string with a five-character key.
    private static String unmask(char chars[])
    {
        int i = 0;
        for(int j = chars.length; j > i; i++)
            chars[i] ^= (char)(":\023*]\032".charAt(i % 5) & 0xffff);

        return (new String(chars)).intern();
    }

    static 
    {
        // Must run before the field tables are built, since every field number in this class is
        // offset by Operator's count.
        jdoInheritedFieldCount = Operator.jdoGetManagedFieldCount();
        Class superclass = operatorClass != null ? operatorClass : (operatorClass = classForName(unmask(toMaskedChars(""))));
        jdoPersistenceCapableSuperclass = superclass;
        jdoFieldNames = (new String[] {
            unmask(toMaskedChars("")), unmask(toMaskedChars(""))
        });
        Class operandsFieldType = listClass != null ? listClass : (listClass = classForName(unmask(toMaskedChars(""))));
        Class typeFieldType = logicalOperatorTypeClass != null ? logicalOperatorTypeClass : (logicalOperatorTypeClass = classForName(unmask(toMaskedChars(""))));
        jdoFieldTypes = (new Class[] {
            operandsFieldType, typeFieldType
        });
        jdoFieldFlags = (new byte[] {
            10, 5
        });
        Class registeredClass = logicalOperatorClass != null ? logicalOperatorClass : (logicalOperatorClass = classForName(unmask(toMaskedChars(""))));
        // Registers the field names, types and flags in the same order as the field numbers, with
        // a prototype instance from the protected constructor.
        JDOImplHelper.registerClass(registeredClass, jdoFieldNames, jdoFieldTypes, jdoFieldFlags, jdoPersistenceCapableSuperclass, new LogicalOperator());
    }
}
