/*
 * Handles a cluster message by starting the HTTPS service singleton when this node is a control
 * node, as checked by the parent's isControlNode(); any exception from getInstance() or start() is
 * logged, not thrown, so execute() always reaches its closing debug log.
 */
package com.elronor.clustercontroller.msg;

import com.elronor.clustercontroller.httpserver.HttpsService;

import org.apache.log4j.Logger;

/**
 * Starts the HTTPS-enabled Jetty web server on the control node.
 *
 */
public class StartControlNodeHTTPSConnectionMessage extends ControlNodeMessage {
    private static final Logger logger = Logger.getLogger(StartControlNodeHTTPSConnectionMessage.class);

    static final long serialVersionUID = -6372157250425979856L;

	private static String[] strings = {xorToString(toXorChars("")),
		xorToString(toXorChars("")),
		xorToString(toXorChars("")),
		xorToString(toXorChars(""))};
    /**
     * Executes the action of this message.
     */
    @Override
    public void execute() {
            logger.debug(strings[2]);
            if (isControlNode()) {
                try {
                    HttpsService httpService = HttpsService.getInstance();
                    // Checking isStarted() first keeps a repeated message from calling start() on
                    // a running service.
                    if (!httpService.isStarted()) {
                        logger.debug(strings[0]);
                        httpService.start();
                    }
                } catch (Exception e) {
                    logger.error(strings[3],e);
                }
            }
    	logger.debug(strings[1]);
    }

	/**
	 * Only a one-char input is changed, XORed with the same key as the default case below.
	 */
	private static char[] toXorChars(String val) {
		char[] returnChar = val.toCharArray();
		if (returnChar.length == 1) {
			returnChar[0] = (char)(returnChar[0] ^ 23);
		}
		return returnChar;
	}

	/**
	 * Each char is XORed in place with one of five keys chosen by index mod 5, e.g. index 7 gives
	 * 7 % 5 = 2, key 49; the result is interned.
	 */
	private static String xorToString(char[] src) {
		for(int i=0,j=src.length; i < j;i++){
			switch(i%5) {
			case 0:
				src[i] ^= 34;
				break;
			case 1:
				src[i] ^= 121;
				break;
			case 2:
				src[i] ^= 49;
				break;
			case 3:
				src[i] ^= 124;
				break;
			default:
				src[i] ^= 23;
				break;
			}
		}
		return (new String(src)).intern();
	}
}
