/*
 * Defines the transaction-director node. The constructor reads the node id from a system property
 * whose name is built once at class load, and hands it with NodeType.TX to Node. start runs Node's
 * startup and then the shared NodeLifecycleManager. Its services come from the
 * transaction-director section of the user-defined services document.
 */
package com.elronor.clustercontroller.controlnode;

import com.dalrolia.cluster.clusterbus.NodeType;
import com.elronor.clusterbus.nodelifecycle.NodeLifecycleManager;
import com.elronor.clustercontroller.UserDefinedServicesDocument;

import java.util.Collection;

/**
 * This class is a convenience for starting Transaction Director services.
 * 
 * 
 */
public class TxNode extends Node
{
    /**
     * The node id property.
     */
    private static String propertyKey = xorToString( toXorChars("") );

    /**
     * Constructor.
     * 
     */
    protected TxNode()
    {
        // An unset property yields null, which is passed unchanged to Node as the id.
        super( System.getProperties().getProperty( propertyKey ), NodeType.TX );        
    }
    
    public void start()
    {
        // Node's startup completes before the lifecycle manager is started.
        super.start();
        NodeLifecycleManager lcMgr = NodeLifecycleManager.getInstance();
        lcMgr.start();
    }
    
    protected Collection getUserDefinedServices( UserDefinedServicesDocument def ) throws Exception
    {
        return def.getTransactionDirectorNodeServices();
    }

    /**
     * Only a one-character input has its character altered; other lengths return toCharArray's
     * fresh copy, which xorToString overwrites in place.
     */
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6f;
        }
        return chars;
    }

    // Reverses the position-dependent XOR applied to the stored string.
    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is picked by i % 5 and so cycles every five characters: index 1 and index 6
            // both use the case 1 value, and index 4 uses the default.
            switch (i % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 111;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // The result is interned, so equal strings share one instance.
        return new String(chars).intern();
    }
}
