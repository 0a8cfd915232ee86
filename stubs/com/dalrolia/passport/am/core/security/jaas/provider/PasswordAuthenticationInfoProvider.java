// Stand-in for the PassPort access-management (AM) client API: no AM server is reachable here.
package com.dalrolia.passport.am.core.security.jaas.provider;

import com.dalrolia.passport.am.core.object.AMDomain;

public class PasswordAuthenticationInfoProvider {
    public enum AuthenticationMethod { PASSWORD }

    private String login;
    private char[] password;
    private AMDomain domain;

    public AuthenticationMethod getAuthenticationMethod() { return AuthenticationMethod.PASSWORD; }
    public void setLogin(String login) { this.login = login; }
    public void setPassword(String password) { this.password = password == null ? null : password.toCharArray(); }
    public void setDomain(AMDomain domain) { this.domain = domain; }
    public String getLogin() { return login; }
    public char[] getPassword() { return password; }
}
