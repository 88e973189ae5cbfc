/*
 * Its three public fields take part in DMSBase matching, copying and updating.
 */
package com.dratetro.dms.utils;

/**
 * What a provider can do for a service. -1 means an unset version.
 */
public class CapabilitiesParameterList extends ParameterList
{
    public String iProviderName;
    public String iServiceName;
    public int iVersion = -1;
}
