// Stand-in for the JDO 1.0 API type of the same name (no registry serves JDO 1.0); only the members the code calls.
package javax.jdo.spi;

import java.security.BasicPermission;

public final class JDOPermission extends BasicPermission {
    public static final JDOPermission SET_STATE_MANAGER = new JDOPermission("setStateManager");

    public JDOPermission(String name) { super(name); }
}
