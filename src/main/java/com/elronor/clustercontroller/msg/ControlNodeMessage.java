package com.elronor.clustercontroller.msg;

import com.dalrolia.cluster.clusterbus.AbstractMessage;
import com.dalrolia.cluster.clusterbus.NodeType;

import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Abstract class that is used to verify recipient status during
 * message execution.
 *
 */
public abstract class ControlNodeMessage extends AbstractMessage {
    private static final Logger logger = Logger.getLogger(xorToString(toXorChars("")));

    static final long serialVersionUID = -827152538676782974L;

	private static String[] strings = {xorToString(toXorChars("")),
		xorToString(toXorChars(""))};

    /**
     * Determines whether this node is a Control Node.
     *
     * @return True if this node is a Control Node, false otherwise.
     */
    protected boolean isControlNode() {
        if (Arrays.asList(NodeType.getTypes(System.getProperties().getProperty(strings[0]))).contains(NodeType.CN)) {
            return true;
        }
        logger.error(strings[1]);
        return false;
    }

	private static char[] toXorChars(String val) {
		char[] returnChar = val.toCharArray();
		if (returnChar.length == 1) {
			returnChar[0] = (char)(returnChar[0] ^ 11);
		}
		return returnChar;
	}

	private static String xorToString(char[] src) {
		for(int i=0,j=src.length; i < j;i++){
			switch(i%5) {
			case 0:
				src[i] ^= 16;
				break;
			case 1:
				src[i] ^= 92;
				break;
			case 2:
				src[i] ^= 91;
				break;
			case 3:
				src[i] ^= 94;
				break;
			default:
				src[i] ^= 11;
				break;
			}
		}
		return (new String(src)).intern();
	}
}
