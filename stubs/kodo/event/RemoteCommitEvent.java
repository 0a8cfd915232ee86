// Stand-in for the Kodo JDO implementation type of the same name (not served by any registry): a plain
// in-memory persistence engine with only the members the code calls.
package kodo.event;

import java.io.Serializable;
import java.util.Collection;

/** Tells other JVMs which classes were added to and which objects were changed or deleted in a commit. */
public class RemoteCommitEvent implements Serializable {
    private final Collection addedClassNames;
    private final Collection updatedObjectIds;
    private final Collection deletedObjectIds;

    public RemoteCommitEvent(Collection addedClassNames, Collection updatedObjectIds, Collection deletedObjectIds) {
        this.addedClassNames = addedClassNames;
        this.updatedObjectIds = updatedObjectIds;
        this.deletedObjectIds = deletedObjectIds;
    }

    public Collection getAddedClassNames() {
        return addedClassNames;
    }

    public Collection getUpdatedObjectIds() {
        return updatedObjectIds;
    }

    public Collection getDeletedObjectIds() {
        return deletedObjectIds;
    }
}
