package com.elronor.clustercontroller.msg;

import com.dalrolia.cluster.clusterbus.AbstractMessage;
import com.dalrolia.cluster.clusterbus.NodeType;

import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Abstract class that is used to verify recipient status during
 * message execution.
 *
 */
public abstract class ServiceNodeMessage extends AbstractMessage {
    private static final Logger logger = Logger.getLogger(xorToString(toXorChars("")));

    static final long serialVersionUID = 8561031780414991402L;
    
	private static String[] strings = {xorToString(toXorChars("")),
		xorToString(toXorChars(""))};


    /**
     * Determines whether this node is a Service Node.
     *
     * @return True if this node is a Service Node, false otherwise.
     */
    protected boolean isServiceNode() {
        List list = Arrays.asList(NodeType.getTypes(System.getProperties().getProperty(strings[
                        1])));
        if (list.contains(NodeType.CN) && (list.size() == 1)) {
        	logger.error(strings[0]);
            return false;
        }
        return true;
    }

	private static char[] toXorChars(String val) {
		char[] returnChar = val.toCharArray();
		if (returnChar.length == 1) {
			returnChar[0] = (char)(returnChar[0] ^ 45);
		}
		return returnChar;
	}

	private static String xorToString(char[] src) {
		for(int i=0,j=src.length; i < j;i++){
			switch(i%5) {
			case 0:
				src[i] ^= 124;
				break;
			case 1:
				src[i] ^= 125;
				break;
			case 2:
				src[i] ^= 30;
				break;
			case 3:
				src[i] ^= 5;
				break;
			default:
				src[i] ^= 45;
				break;
			}
		}
		return (new String(src)).intern();
	}
}
