// Stand-in for the JDO 1.0 API type of the same name (no registry serves JDO 1.0); only the members the code calls.
package javax.jdo;

import java.util.Map;

public interface Query {
    void declareParameters(String parameters);
    void declareVariables(String variables);
    void setOrdering(String ordering);
    Object execute();
    Object executeWithMap(Map parameters);
    void closeAll();
}
