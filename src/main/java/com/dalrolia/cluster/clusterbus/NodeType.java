package com.dalrolia.cluster.clusterbus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The kinds of cluster node: control node (CN), and the two service node kinds TE and TX.
 */
public final class NodeType implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final NodeType CN = new NodeType("CN");
    public static final NodeType TE = new NodeType("TE");
    public static final NodeType TX = new NodeType("TX");

    private static final NodeType[] ALL = { CN, TE, TX };

    private final String name;

    private NodeType(String name) {
        this.name = name;
    }

    /** The type with the given name (case ignored), or null. */
    public static NodeType getType(String name) {
        if (name == null) return null;
        for (NodeType t : ALL) {
            if (t.name.equalsIgnoreCase(name.trim())) return t;
        }
        return null;
    }

    /** The types named in a list separated by commas or blanks. */
    public static NodeType[] getTypes(String names) {
        List<NodeType> types = new ArrayList<NodeType>();
        if (names != null) {
            for (String n : names.split("[,\\s]+")) {
                NodeType t = getType(n);
                if (t != null && !types.contains(t)) types.add(t);
            }
        }
        return types.toArray(new NodeType[types.size()]);
    }

    private Object readResolve() {
        return getType(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
