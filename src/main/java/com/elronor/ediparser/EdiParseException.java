package com.elronor.ediparser;

public class EdiParseException extends Exception
{
    public EdiParseException(String s)
    {
        super(s);
    }

    public EdiParseException(Throwable throwable)
    {
        super(throwable);
    }

    public EdiParseException(String s, Throwable throwable)
    {
        super(s, throwable);
    }

    static final long serialVersionUID = -6415817146312509351L;
}
