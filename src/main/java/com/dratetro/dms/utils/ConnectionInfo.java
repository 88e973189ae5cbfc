/*
 * Plain data: DMSBase works on the public fields by reflection, and the getters only read them.
 */
package com.dratetro.dms.utils;

/**
 * A client's connection to the broker.
 */
public class ConnectionInfo extends DMSBase
{
    public String iID;
    public String iApplication;
    public String iMachine;
    public String iMachineIP;
    /**
     * compareTo skips a field equal to a new instance's, so a port, type or connect time of 0
     * never restricts a match.
     */
    public int iPort;
    public String iUserName;
    public String iPassword;
    public String iProvider;
    public String iServiceName;
    public int iType;
    public long iConnectTime;

    public String getApplication() { return iApplication; }
    public String getMachine() { return iMachine; }
    public String getMachineIP() { return iMachineIP; }
    public String getPassword() { return iPassword; }
    public String getProvider() { return iProvider; }
    public int getType() { return iType; }
    public String getUserName() { return iUserName; }
}
