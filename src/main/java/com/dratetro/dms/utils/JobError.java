/*
 * Holds how a job ended, as a description and a severity; toString gives only the description, so
 * null while none is set.
 */
package com.dratetro.dms.utils;

/**
 * The error a job ended with. A severity of -1 means unset.
 */
public class JobError extends DMSBase
{
    public String iDescription;
    public int iSeverity = -1;

    public int getSeverity()
    {
        return iSeverity;
    }

    public void setSeverity( int severity )
    {
        iSeverity = severity;
    }

    public String toString()
    {
        return iDescription;
    }
}
