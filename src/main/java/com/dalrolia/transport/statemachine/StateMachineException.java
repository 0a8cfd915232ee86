package com.dalrolia.transport.statemachine;

public class StateMachineException extends Exception {

    /**
     * The <code>serialVersionUID</code> is a universal version identifier for a
     * <code>Serializable</code> class. Deserialization uses this number to ensure that a
     * loaded class corresponds exactly to a serialized object. If no match is found, then an
     * <code>InvalidClassException</code> is thrown.
     * <p/>
     * If a <code>Serializable</code> class does not explicitly declare a
     * <code>serialVersionUID</code>, then the serialization runtime will calculate a default
     * <code>serialVersionUID</code> value for that class based on various aspects of the class. See
     * the serialization specification for information about the computation of default
     * <code>serialVersionUID</code> values. However, it is <code>strongly recommended</code> that all
     * <code>Serializable</code> classes explicitly declare <code>serialVersionUID</code> values,
     * because the default computation of <code>serialVersionUID</code> values is highly sensitive
     * to class details that may vary depending on compiler implementations, and can thus result in
     * unexpected <code>InvalidClassException</code>s during deserialization. Therefore, to
     * guarantee a consistent <code>serialVersionUID</code> value across different java compiler
     * implementations, a <code>Serializable</code> class must declare an explicit
     * <code>serialVersionUID</code> value.
     * <p/>
     * To determine if a class's <code>serialVersionUID</code> has changed, use the
     * <code>serialver</code> command-line utility provided with the SDK. It is also
     * <code>strongly advised</code> that explicit <code>serialVersionUID</code> declarations use
     * the <code>private</code> modifier where possible, since such declarations apply
     * <code>only</code> to the immediately declaring class - <code>serialVersionUID</code> fields
     * are not useful as inherited members.
     */
    static final long serialVersionUID = -4301605940862737709L;

    /**
     * Constructs an instance of <code>StateMachineException</code> with no
     * detail message.
     */

    public StateMachineException() {
        super();
    }

    /**
     * Constructs an instance of <code>StateMachineException</code> with the
     * specified detail message.
     *
     * @param msg the detail message.
     */
    public StateMachineException(String msg) {
        super(msg);
    }
    
    public StateMachineException(String msg, Throwable e) {
        super(msg, e);
    }

    public StateMachineException(Throwable e) {
        super(e);
    }
}
