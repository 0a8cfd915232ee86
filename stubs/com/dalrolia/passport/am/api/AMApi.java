// Stand-in for the PassPort access-management (AM) client API: no AM server is reachable here.
package com.dalrolia.passport.am.api;

import com.dalrolia.passport.am.api.context.AMContext;
import com.dalrolia.passport.am.core.AMException;
import com.dalrolia.passport.am.core.object.AMDomain;

import java.util.Collection;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.login.Configuration;

import org.apache.log4j.Level;

public abstract class AMApi {
    public abstract void setConfiguration(AMConfiguration configuration);
    public abstract void configureLogger(Level level, String file, String maxSize, boolean append, int backups);
    public abstract void init() throws AMException;
    public abstract Configuration getJAASConfiguration();
    public abstract AMDomain getDefaultDomain();
    public abstract Collection<AMDomain> getDomains();

    /** The AM context a successful AM login put into the subject, or null. */
    public static AMContext getContext(Subject subject) {
        Set<AMContext> contexts = subject.getPrivateCredentials(AMContext.class);
        return contexts.isEmpty() ? null : contexts.iterator().next();
    }
}
