package com.elronor.common.security;

/**
 * The user authority backed by the internal (Cachet) user store.
 */
public interface InternalUserAuthority extends UserAuthority {
}
