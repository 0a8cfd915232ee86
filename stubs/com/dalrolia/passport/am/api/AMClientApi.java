// Stand-in for the PassPort access-management (AM) client API: no AM server is reachable here.
package com.dalrolia.passport.am.api;

import com.dalrolia.passport.am.core.AMException;
import com.dalrolia.passport.am.core.object.AMDomain;
import com.dalrolia.passport.am.core.security.jaas.provider.PasswordAuthenticationInfoProvider;
import com.dalrolia.passport.log.message.ServerMessages;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.apache.log4j.Level;

/** The client side: every AM login fails, since no AM server is reachable. */
public class AMClientApi extends AMApi {
    private static final AMClientApi instance = new AMClientApi();
    private static final AMDomain DEFAULT_DOMAIN = new AMDomain("default");
    private AMConfiguration configuration;

    public static AMApi getInstance() { return instance; }

    public void setConfiguration(AMConfiguration configuration) { this.configuration = configuration; }
    public void configureLogger(Level level, String file, String maxSize, boolean append, int backups) {}

    public void init() throws AMException {
        if (configuration == null)
            throw new AMException(ServerMessages.SERVER_UNAVAILABLE, "no AM configuration");
    }

    public Configuration getJAASConfiguration() {
        return new Configuration() {
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                if (!PasswordAuthenticationInfoProvider.AuthenticationMethod.PASSWORD.toString().equals(name))
                    return null;
                return new AppConfigurationEntry[] { new AppConfigurationEntry(ServerLoginModule.class.getName(),
                        AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, Collections.<String, Object>emptyMap()) };
            }
        };
    }

    public AMDomain getDefaultDomain() { return DEFAULT_DOMAIN; }
    public Collection<AMDomain> getDomains() { return Collections.singleton(DEFAULT_DOMAIN); }

    public static class ServerLoginModule implements LoginModule {
        public void initialize(Subject subject, CallbackHandler handler, Map<String, ?> sharedState, Map<String, ?> options) {}
        public boolean login() throws LoginException { throw new FailedLoginException("no AM server"); }
        public boolean commit() { return false; }
        public boolean abort() { return true; }
        public boolean logout() { return true; }
    }
}
