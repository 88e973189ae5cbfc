/*
 * Wraps a nullable Boolean so that a stored object can tell an absent flag from false.
 */
package com.dratetro.dms.utils;

/**
 * A boolean member that can be left unset (null) in a stored object.
 */
public class SimpleBoolean extends DMSBase
{
    public Boolean iValue;

    public SimpleBoolean() {}

    public SimpleBoolean( boolean value )
    {
        iValue = value;
    }

    public boolean booleanValue()
    {
        // Unboxes iValue, so a holder made by the no-argument constructor throws
        // NullPointerException here.
        return iValue;
    }

    public String toString()
    {
        return String.valueOf( iValue );
    }
}
