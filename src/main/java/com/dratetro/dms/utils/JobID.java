/*
 * Wraps the id string of a job or batch; toString returns it unchanged, and null for the
 * no-argument form.
 */
package com.dratetro.dms.utils;

/**
 * Identifies a job or a batch of jobs.
 */
public class JobID extends DMSBase
{
    public String iID;

    public JobID() {}

    public JobID( String id )
    {
        iID = id;
    }

    public String toString()
    {
        return iID;
    }
}
