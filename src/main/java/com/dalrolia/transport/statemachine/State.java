package com.dalrolia.transport.statemachine;

import java.util.HashMap;

/**
 * One state of a {@link StateMachine}; states are chained through getNextState().
 */
public interface State {
    String getName();

    void setStateContext(HashMap<Object, Object> ctx);

    void validateState() throws StateMachineException;

    void execute() throws StateMachineException;

    State getNextState();
}
