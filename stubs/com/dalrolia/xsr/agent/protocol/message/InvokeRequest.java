// Stand-in for the secure-relay (XSR) agent library, another product not available here: plain placeholder letting the code run.
package com.dalrolia.xsr.agent.protocol.message;

public class InvokeRequest {
    public enum Type {
        PRIVATE_KEY, INIT, GET_CERT_CHAIN, CHECK_TRUSTED, OTHER
    }

    private final Type type;
    private final int id;
    private final String method;
    private final Class<?>[] argsType;
    private final Object[] args;

    public InvokeRequest(Type type, int id, String method, Class<?>[] argsType, Object[] args) {
        this.type = type;
        this.id = id;
        this.method = method;
        this.argsType = argsType;
        this.args = args;
    }

    public Type getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public String getMethod() {
        return method;
    }

    public Class<?>[] getArgsType() {
        return argsType;
    }

    public Object[] getArgs() {
        return args;
    }
}
