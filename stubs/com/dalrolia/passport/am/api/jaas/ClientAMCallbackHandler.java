// Stand-in for the PassPort access-management (AM) client API: no AM server is reachable here.
package com.dalrolia.passport.am.api.jaas;

import com.dalrolia.passport.am.core.security.jaas.provider.PasswordAuthenticationInfoProvider;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

public class ClientAMCallbackHandler implements CallbackHandler {
    private final PasswordAuthenticationInfoProvider provider;

    public ClientAMCallbackHandler(PasswordAuthenticationInfoProvider provider) { this.provider = provider; }

    public void handle(Callback[] callbacks) throws UnsupportedCallbackException {
        for (Callback c : callbacks) {
            if (c instanceof NameCallback) ((NameCallback) c).setName(provider.getLogin());
            else if (c instanceof PasswordCallback) ((PasswordCallback) c).setPassword(provider.getPassword());
            else throw new UnsupportedCallbackException(c);
        }
    }
}
