/*
 * Adds a retry count and a retry priority to the job record; both are SimpleInteger holders stored
 * and returned as they are, so null means unset.
 */
package com.dratetro.dms.utils;

/**
 * A JobInfo with its retry count and retry priority.
 */
public class JobInfo2 extends JobInfo
{
    public SimpleInteger numOfRetry;
    public SimpleInteger retryPriority;

    public SimpleInteger getNumOfRetry() { return numOfRetry; }
    public void setNumOfRetry( SimpleInteger n ) { numOfRetry = n; }

    public SimpleInteger getRetryPriority() { return retryPriority; }
    public void setRetryPriority( SimpleInteger p ) { retryPriority = p; }
}
