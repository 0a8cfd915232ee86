// Stand-in for the secure-relay (XSR) agent library, another product not available here: plain placeholder letting the code run.
package com.dalrolia.xsr.agent.protocol.message;

public class InstanceRequest {
    public enum Type {
        INSTANCE, CONSTRUCTOR, KEY_MANAGER, TRUST_MANAGER
    }

    private final Type type;
    private final String clazz;
    private final String method;
    private final Class<?>[] argsType;
    private final Object[] args;

    public InstanceRequest(Type type, String clazz, String method, Class<?>[] argsType, Object[] args) {
        this.type = type;
        this.clazz = clazz;
        this.method = method;
        this.argsType = argsType;
        this.args = args;
    }

    public Type getType() {
        return type;
    }

    public String getClazz() {
        return clazz;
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
