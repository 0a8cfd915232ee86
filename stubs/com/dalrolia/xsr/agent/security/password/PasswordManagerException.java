// Stand-in for the secure-relay agent's password manager exception.
package com.dalrolia.xsr.agent.security.password;

public class PasswordManagerException extends Exception {
    public PasswordManagerException(String message, Throwable cause) {
        super(message, cause);
    }
}
