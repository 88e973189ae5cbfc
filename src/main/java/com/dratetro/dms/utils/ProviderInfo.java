/*
 * Holds where a provider of a service runs and whether it is connected; only the provider name has
 * a getter.
 */
package com.dratetro.dms.utils;

/**
 * A provider of a service.
 */
public class ProviderInfo extends DMSBase
{
    public String iProviderName;
    public String iServiceName;
    public String iMachineName;
    public String iApplicationName;
    public String iMachineIP;
    public String iPrivateInfo;
    public boolean iConnected;

    public String getProviderName() { return iProviderName; }
}
