/*
 * Provides the shared base for states run by StateMachine: it keeps the context map handed in by
 * setStateContext, refuses to run when that map is missing, and returns whatever nextState a
 * subclass left behind. The machine calls setStateContext, validateState, execute and getNextState
 * in that order. So a subclass picks its successor by assigning nextState during execute.
 */
package com.dalrolia.transport.statemachine;

import java.util.HashMap;

import org.apache.log4j.Logger;

public abstract class AbstractState implements State {

    /**
     * The same map instance is passed to every state of one run, so values a state writes here are
     * seen by the states after it.
     */
    protected HashMap<Object, Object> context;
    /**
     * Stays null unless a subclass assigns it; null makes the machine stop after this state.
     */
    protected State nextState;

    private static final Logger logger = Logger.getLogger(decode(toChars("")));

    /**
     * Only the reference is stored. The debug branch calls ctx.toString(), so a null ctx throws
     * here only when debug logging is on; otherwise validateState reports it.
     */
    public void setStateContext(HashMap<Object, Object> ctx) {
        context = ctx;
        if (logger.isDebugEnabled()) {
            logger.debug(cache0 + ctx.toString());
        }
    }

    /**
     * Fails for a state whose context was never set or was set to null, and names the state in the
     * message.
     */
    public void validateState() throws StateMachineException {
        if (context == null) {
            throw new StateMachineException(cache1 + getName());
        }
    }

    public State getNextState() {
        return nextState;
    }

    private static char[] toChars(String S) {
        char[] ac = S.toCharArray();
	    if (ac.length == 1) {
            ac[0] = (char)(ac[0] ^ 0x23);
        }
        return ac;
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decode(char ac[]) {
        int i = ac.length;
        int j = i;
        for (int k = 0; k < j; k++) {
            char c = ac[k];
	        switch (k % 5) {
                case 0: // '\0'
	                c ^= 0x58;
	                break;
	            case 1: // '\001'
	                c ^= 52;
	                break;
	            case 2: // '\002'
	                c ^= 0x5d;
	                break;
	            case 3: // '\003'
	                c ^= 0x69;
	                break;
	            default:
	                c ^= 0x23;
	                break;
	        }
            ac[k] = c;
        }
        return new String(ac).intern();
    }

    private static String cache0 = decode(toChars(""));
    private static String cache1 = decode(toChars(""));
}
