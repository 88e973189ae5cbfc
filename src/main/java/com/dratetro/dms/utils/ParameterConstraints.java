/*
 * Keeps the allowed values as a list of strings that starts empty, so size is 0 until values are
 * added.
 */
package com.dratetro.dms.utils;

import java.util.Vector;

/**
 * The values a parameter is constrained to.
 */
public class ParameterConstraints extends DMSBase
{
    public Vector<String> iConstraints = new Vector<String>();

    public int size()
    {
        return iConstraints.size();
    }
}
