/*
 * Holds one job's record as public fields, each nullable so that a stored job can leave any of
 * them out. The getters return fields as they are, except priority and state, which unwrap
 * SimpleInteger holders and give a default when the holder is missing. Only some fields have
 * setters; the batch id, consumer, preferred provider, state and the four times are filled by
 * writing the public fields directly.
 */
package com.dratetro.dms.utils;

import java.util.Date;

/**
 * A job as the broker keeps it. A new JobInfo leaves every member null and calls no setter.
 */
public class JobInfo extends DMSBase
{
    public JobID iID;
    public JobID iBatchID;
    public String iService;
    public String iProvider;
    public String iPreferredProvider;
    public String iConsumer;
    public String iUser;
    public String iName;
    public String iProfileName;
    /**
     * Boxed in SimpleInteger rather than int so that null can mark a value as never given; iState
     * and iIgnoreResults follow the same rule.
     */
    public SimpleInteger iPriority;
    public SimpleInteger iState;
    public SimpleBoolean iIgnoreResults;
    public Date iStartTime;
    public Date iSubmitTime;
    public Date iStateTime;
    public Date iCompleteTime;
    public JobStatus iStatus;
    public JobError iErr;
    public NotifyInfo iNotify;

    public JobID getID() { return iID; }
    public void setID( JobID id ) { iID = id; }

    public JobID getBatchID() { return iBatchID; }

    public String getService() { return iService; }
    public void setService( String service ) { iService = service; }

    public String getProvider() { return iProvider; }
    public void setProvider( String provider ) { iProvider = provider; }

    public String getPreferredProvider() { return iPreferredProvider; }

    public String getConsumer() { return iConsumer; }

    public String getUser() { return iUser; }
    public void setUser( String user ) { iUser = user; }

    public String getName() { return iName; }
    public void setName( String name ) { iName = name; }

    /** 0 when unset. */
    public int getPriority() { return iPriority == null ? 0 : iPriority.intValue(); }
    /**
     * Builds a fresh holder on each call instead of changing the old one.
     */
    public void setPriority( int priority ) { iPriority = new SimpleInteger( priority ); }

    /** -1 when unset. */
    public int getState() { return iState == null ? -1 : iState.intValue(); }

    public Date getStartTime() { return iStartTime; }
    public Date getSubmitTime() { return iSubmitTime; }
    public Date getStateTime() { return iStateTime; }
    public Date getCompleteTime() { return iCompleteTime; }

    public JobStatus getJobStatus() { return iStatus; }
    public void setJobStatus( JobStatus status ) { iStatus = status; }

    public JobError getJobError() { return iErr; }
    public void setJobError( JobError err ) { iErr = err; }
}
