// Stand-in for the Kodo JDO implementation type of the same name (not served by any registry): a plain
// in-memory persistence engine with only the members the code calls.
package kodo.util;

import java.io.Serializable;

/** Datastore identity: a number unique in the store plus the persistent class. */
public class Id implements Serializable {
    public final long id;
    public final Class type;

    public Id(long id, Class type) {
        this.id = id;
        this.type = type;
    }

    public String getTargetClassName() {
        return type.getName();
    }

    public boolean equals(Object o) {
        return o instanceof Id && ((Id) o).id == id;
    }

    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    public String toString() {
        return id + "-" + type.getName();
    }
}
