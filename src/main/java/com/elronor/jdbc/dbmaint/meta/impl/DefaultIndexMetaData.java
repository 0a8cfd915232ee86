/*
 * Wraps a dom4j element that describes one table index: name, uniqueness and member columns live
 * in the element, while the owning table is kept only as a field. Column members are child
 * elements, and getColumns builds new DefaultColumnMetaData wrappers on every call, so
 * containsColumn and equals compare fresh wrappers rather than cached objects. By default,
 * equality needs the same table, the same set of columns in any order and a case-insensitive name
 * match. Element and attribute names come from the static strings array, which is filled once when
 * the class loads.
 */
package com.elronor.jdbc.dbmaint.meta.impl;

import com.elronor.jdbc.dbmaint.AbstractElement;
import com.elronor.jdbc.dbmaint.meta.ColumnMetaData;
import com.elronor.jdbc.dbmaint.meta.DatabaseMetaData;
import com.elronor.jdbc.dbmaint.meta.IndexMetaData;
import com.elronor.jdbc.dbmaint.meta.TableMetaData;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

import org.dom4j.Element;

public class DefaultIndexMetaData
    extends AbstractElement
    implements IndexMetaData
{
    /**
     * Owning table; it is not stored in the element, so getOwner, getColumns and equals all depend
     * on the value given to the constructor, and a null table makes getOwner return null.
     */
    private TableMetaData table;
    
    /**
     * Names used by this class: index 0 is the uniqueness attribute, 1 the name attribute, 2 the
     * element name checked by validateElement and 3 the child element name of member columns, each
     * built by passing a literal through encode then decode.
     */
    private static String[] strings = new String[] {
        decode(encode("")), decode(encode("")),
        decode(encode("")), decode(encode(""))
    };
        
    public DefaultIndexMetaData(TableMetaData table,
                                Element element)
    {
        super(element);
        this.table = table;
    }

    public DefaultIndexMetaData(TableMetaData table,
                                String name)
    {
        // Builds a new element named strings[2] and sets only its name; setUnique is not called
        // here.
        super(createElement(strings[2]));
        this.table = table;
        setAttribute(strings[1], name);
    }

    /**
     * The index reaches the database only through its table.
     */
    public DatabaseMetaData getOwner()
    {
        if (getTable() != null) {
            return getTable().getOwner();
        } else {
            return null;
        }
    }
    
    public TableMetaData getTable()
    {
        return table;
    }
    
    public String getName()
    {
        return getAttribute(strings[1]);
    }
    
    public void setName(String name)
    {
        setAttribute(strings[1], name);
    }
    
    public void setUnique(boolean unique)
    {
        setAttribute(strings[0], unique);
    }
    
    public boolean isUnique()
    {
        return getBooleanAttribute(strings[0]);
    }

    public void addColumn(ColumnMetaData column)
    {
        // getColumns later finds members by the child element name strings[3], so the column
        // element must carry that name to be seen again.
        addChild(column.getElement());
    }
    
    public Collection getColumns()
    {
        // A new list on each call, wrapped read-only; columns added later through addColumn do not
        // show in a collection already returned, and an index with no column children gives an
        // empty collection.
        Collection columns = new LinkedList();
        Iterator i = getElement().elementIterator(strings[3]);
        while (i.hasNext()) {
            columns.add(
                new DefaultColumnMetaData(
                    getTable(),
                    (Element)i.next()));
        }
        return Collections.unmodifiableCollection(columns);
    }
    
    public boolean containsColumn(ColumnMetaData column)
    {
        // Linear scan using ColumnMetaData.equals on freshly built wrappers.
        Collection c = getColumns();
        Iterator i = c.iterator();
        while (i.hasNext()) {
            ColumnMetaData col = (ColumnMetaData)i.next();
            if (col.equals(column)) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public boolean equals(Object o)
    {
        // Name-sensitive by default; DefaultTableMetaData.containsIndex calls the two-argument
        // form with false to compare structure only.
        return equals(o, true);
    }

    public boolean equals(Object o, boolean considerName)
    {
        boolean result = false;
        if (o instanceof DefaultIndexMetaData) {
            DefaultIndexMetaData index = (DefaultIndexMetaData)o;
            if (considerName) {
                // Names compare ignoring case, so "IX_A" and "ix_a" pass this step.
                if (!index.getName().equalsIgnoreCase(getName())) {
                    return false;
                }
            }
            // Table equality goes through TableMetaData.equals, which for DefaultTableMetaData
            // compares names only.
            if (index.getTable().equals(getTable())) {
                Collection cols1 = getColumns();
                int size1 = cols1.size();
                Collection cols2 = index.getColumns();
                // Sizes must match first, so (A,B) against (A,B,C) fails here even though every
                // column of the smaller index occurs in the larger.
                if (size1 != cols2.size()) {
                    result = false;
                } else {
                    Iterator iter1 = cols1.iterator();
                    // result becomes true only when both lists have at least one column, so two
                    // indexes without columns compare unequal.
                    if (iter1.hasNext() && cols2.iterator().hasNext()) {
                        result = true;
                    }
                    // Each column of this index must occur somewhere in the other, order ignored:
                    // (A,B) equals (B,A), while (A,B) against (A,C) stops when B is not found.
                    while (iter1.hasNext() && result) {
                        DefaultColumnMetaData col1 =
                            (DefaultColumnMetaData)iter1.next();
                        boolean found = false;
                        Iterator iter2 = cols2.iterator();
                        while (iter2.hasNext()) {
                            DefaultColumnMetaData col2 =
                                (DefaultColumnMetaData)iter2.next();
                            if (col1.equals(col2)) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            result = false;
                        }
                    }
                }
            }
        }
        return result;
    }
    
    @Override
    protected void validateElement(Element element)
        throws IllegalArgumentException
    {
        // Rejects any element not named strings[2], with no message.
        if (!strings[2].equals(element.getName())) {
            throw new IllegalArgumentException();
        }
    }
    
    /**
     * Only a one-character string is changed, by XOR with a fixed character; longer or empty
     * strings come back as their plain char array.
     */
    private static char[] encode(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'U';
        }
        return chars;
    }
    
    /**
     * XORs each character with a key that repeats every five positions, then interns the result so
     * equal names share one String instance.
     */
    private static String decode(char[] chars)
    {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? '=' :
                                            i % 5 == 1 ? 'c' :
                                            i % 5 == 2 ? '\t' :
                                            i % 5 == 3 ? 'A' : 'U'));
        }
        return new String(chars).intern();
    }
}
