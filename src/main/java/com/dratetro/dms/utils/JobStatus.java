/*
 * Carries a job's progress as four numbers and two strings, each with a getter and setter that
 * store the value unchanged. Nothing links percent done to the item counts.
 */
package com.dratetro.dms.utils;

/**
 * The progress of a job.
 */
public class JobStatus extends DMSBase
{
    public double iPercentDone;
    public long iMillisecondsLeft;
    public int iItemsDone;
    public int iTotalItems;
    public String iStatusName;
    public String iStatusDetail;

    public double getPercentDone() { return iPercentDone; }
    public void setPercentDone( double percent ) { iPercentDone = percent; }

    public long getMilliseondsLeft() { return iMillisecondsLeft; }
    public void setMillisecondsLeft( long ms ) { iMillisecondsLeft = ms; }

    public int getItemsDone() { return iItemsDone; }
    public void setItemsDone( int items ) { iItemsDone = items; }

    public int getTotalItems() { return iTotalItems; }
    public void setTotalItems( int items ) { iTotalItems = items; }

    public String getStatusName() { return iStatusName; }
    public void setStatusName( String name ) { iStatusName = name; }

    public String getStatusDetail() { return iStatusDetail; }
    public void setStatusDetail( String detail ) { iStatusDetail = detail; }

    public String toString()
    {
        // Joins the six members with commas and no escaping; for example
        // 50.0,1200,5,10,Copying,null when the detail is unset.
        return iPercentDone + "," + iMillisecondsLeft + "," + iItemsDone + "," + iTotalItems + ","
            + iStatusName + "," + iStatusDetail;
    }
}
