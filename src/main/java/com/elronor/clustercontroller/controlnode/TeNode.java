/*
 * Defines the trading-engine node. The constructor reads the node id from a system property whose
 * name is built once at class load, and passes it to Node together with NodeType.TE. start runs
 * Node's startup and then the shared NodeLifecycleManager. Its services come from the
 * trading-engine section of the user-defined services document.
 */
package com.elronor.clustercontroller.controlnode;

import com.dalrolia.cluster.clusterbus.NodeType;
import com.elronor.clusterbus.nodelifecycle.NodeLifecycleManager;
import com.elronor.clustercontroller.UserDefinedServicesDocument;

import java.util.Collection;

/**
 * Node that runs the trading engine services.
 * 
 * 
 */
public class TeNode extends Node
{

    /**
     * The system property holding the node id.
     */
    private static String propertyKey = xorToString( toXorChars("") );

    /**
     * Instantiates a new node.
     */
    protected TeNode()
    {
        // If the property is not set, getProperty returns null and that null is passed to the Node
        // constructor as the id.
        super( System.getProperties().getProperty( propertyKey ), NodeType.TE );
    }

    public void start()
    {
        // Node's own startup runs before the lifecycle manager is started.
        super.start();
        NodeLifecycleManager lcMgr = NodeLifecycleManager.getInstance();
        lcMgr.start();
    }
    
    protected Collection getUserDefinedServices( UserDefinedServicesDocument def ) throws Exception
    {
        return def.getTradingEngineNodeServices();
    }

    /**
     * Only an input of exactly one character has that character changed; any other length comes
     * back as toCharArray's fresh array, which xorToString then rewrites in place.
     */
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2e;
        }
        return chars;
    }

    // Reverses the position-dependent XOR applied to the stored string.
    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends only on i % 5, so it repeats every five characters: indexes 0 and 5
            // share the first case, and indexes 4 and 9 fall to the default.
            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 46;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }

}
