/*
 * Keeps parameters in insertion order in a Vector that starts empty; elementAt passes the index
 * straight through, so an index outside 0..size-1 throws.
 */
package com.dratetro.dms.utils;

import java.util.Vector;

/**
 * An ordered list of parameters.
 */
public class ParameterList extends DMSBase
{
    public Vector<Parameter> iList = new Vector<Parameter>();

    public void addElement( Parameter p )
    {
        iList.addElement( p );
    }

    public Parameter elementAt( int i )
    {
        return iList.elementAt( i );
    }

    public int size()
    {
        return iList.size();
    }
}
