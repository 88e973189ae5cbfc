/*
 * Wraps a nullable Integer so that a stored object can tell an absent number from 0.
 */
package com.dratetro.dms.utils;

/**
 * An integer member that can be left unset (null) in a stored object.
 */
public class SimpleInteger extends DMSBase
{
    public Integer iValue;

    public SimpleInteger() {}

    public SimpleInteger( int value )
    {
        iValue = value;
    }

    public int intValue()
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
