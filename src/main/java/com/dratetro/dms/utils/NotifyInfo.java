/*
 * Holds a notification address and port plus two flags; the getters turn the nullable holders into
 * plain values with fallbacks.
 */
package com.dratetro.dms.utils;

/**
 * Where and when a job's owner is told about it.
 */
public class NotifyInfo extends DMSBase
{
    public String iAddress;
    public SimpleInteger iPort;
    public SimpleInteger iType;
    public SimpleBoolean iNotifyErrors;
    public SimpleBoolean iNotifyComplete;

    public String getAddress() { return iAddress; }

    /** -1 when unset. */
    public int getPort() { return iPort == null ? -1 : iPort.intValue(); }

    /** -1 when unset. */
    public int getType() { return iType == null ? -1 : iType.intValue(); }

    /**
     * A missing holder reads as false, the same as an explicit false; the setters always store a
     * new holder.
     */
    public boolean notifyOnErrors() { return iNotifyErrors != null && iNotifyErrors.booleanValue(); }

    public boolean notifyOnCompletion() { return iNotifyComplete != null && iNotifyComplete.booleanValue(); }

    public void setNotifyOnErrors( boolean b ) { iNotifyErrors = new SimpleBoolean( b ); }

    public void setNotifyOnCompletion( boolean b ) { iNotifyComplete = new SimpleBoolean( b ); }
}
