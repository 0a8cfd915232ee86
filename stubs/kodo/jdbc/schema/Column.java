// Stand-in for the Kodo JDO implementation type of the same name (not served by any registry): a plain
// in-memory persistence engine with only the members the code calls.
package kodo.jdbc.schema;

/** A column of the mapped schema. */
public class Column {
}
