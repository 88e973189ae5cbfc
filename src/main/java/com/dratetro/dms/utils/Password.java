/*
 * Wraps a password string; toString returns the string itself, and null for the no-argument form.
 */
package com.dratetro.dms.utils;

/**
 * A user's password.
 */
public class Password extends DMSBase
{
    public String iPassword;

    public Password() {}

    public Password( String password )
    {
        iPassword = password;
    }

    public String toString()
    {
        return iPassword;
    }
}
