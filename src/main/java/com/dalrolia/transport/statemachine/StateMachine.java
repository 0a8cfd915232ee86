/*
 * Runs a chain of State objects over one shared context map. Starting from the constructor's
 * state, it gives each state the map, validates and executes it, then follows getNextState until
 * that returns null. The time of each state and of the whole run is logged at debug level. Any
 * exception, checked or unchecked, is logged and rethrown wrapped in StateMachineException, which
 * stops the chain at the failing state.
 */
package com.dalrolia.transport.statemachine;

import com.elronor.util.ElapsedTime;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class StateMachine {

    private HashMap<Object, Object> context = null;
    /**
     * Advanced by the loop. After a normal run it is null, so a second executeStateMachine call
     * runs no state. After a failure it still holds the failing state, so a new call starts again
     * from that state.
     */
    private State state = null;

    private static final Logger logger = Logger.getLogger(decode(toChars("")));

    public StateMachine(HashMap<Object, Object> context, State state) {
        this.context = context;
        this.state = state;
    }

    public void executeStateMachine() throws StateMachineException {
        try {
            ElapsedTime SM_elapsed = new ElapsedTime();
            while (state != null) {
                logger.debug(cache2 + state.getName());
                ElapsedTime state_elapsed = new ElapsedTime();
                // The context must be set before validateState, because
                // AbstractState.validateState rejects a null context.
                state.setStateContext(context);
                state.validateState();
                state.execute();
                logger.debug(cache4 + state.getName() + cache1 + state_elapsed);
                // Read only after execute, so a state can choose its successor from what it did;
                // null ends the loop.
                state = state.getNextState();
            }
            logger.debug(cache3 + SM_elapsed);
        } catch (Exception e) {
            logger.error(cache0, e);
            throw new StateMachineException(e);
        }
    }

    private static char[] toChars(String S) {
        char[] ac = S.toCharArray();
        if (ac.length == 1) {
            ac[0] = (char)(ac[0] ^ 0x46);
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
                    c ^= 0x54;
                    break;
                case 1: // '\001'
                    c ^= 0x10;
                    break;
                case 2: // '\002'
                    c ^= 0x76;
                    break;
                case 3: // '\003'
                    c ^= 0x4a;
                    break;
                default:
                    c ^= 0x46;
                    break;
            }
            ac[k] = c;
        }
        return new String(ac).intern();
    }

    private static String cache0 = decode(toChars(""));
    private static String cache1 = decode(toChars(""));
    private static String cache2 = decode(toChars(""));
    private static String cache3 = decode(toChars(""));
    private static String cache4 = decode(toChars(""));
}
