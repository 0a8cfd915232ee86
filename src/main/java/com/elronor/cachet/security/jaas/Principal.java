package com.elronor.cachet.security.jaas;

import java.io.Serializable;

/**
 *  The principal a successful password login adds to the subject: the user id.
 */
public class Principal implements java.security.Principal, Serializable
{
    private static final long serialVersionUID = 1L;

    private final String name;

    public Principal(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public boolean equals(Object o)
    {
        return o instanceof Principal && name.equals(((Principal) o).name);
    }

    public int hashCode()
    {
        return name.hashCode();
    }

    public String toString()
    {
        return name;
    }
}
