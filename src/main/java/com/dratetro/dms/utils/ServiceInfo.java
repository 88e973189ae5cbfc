/*
 * Describes a service by name, version, maker and superclass, mostly through public fields, and
 * only the unzip folder has a setter. The list of required parameter types is null until it is
 * assigned, unlike the lists in ParameterList and ParameterConstraints.
 */
package com.dratetro.dms.utils;

import java.util.Vector;

/**
 * A service that providers offer, with the parameter types it requires.
 */
public class ServiceInfo extends DMSBase
{
    public String iName;
    public String iUIName;
    public String iUIDescription;
    public String iVersion;
    public String iManufacturer;
    public String iGUIURL;
    public String iSuperclass;
    public String iSuperclassVersion;
    public String iUnzipFolder;
    public Vector<ParameterType> iRequiredParameterTypes;

    public String getName() { return iName; }
    public String getVersion() { return iVersion; }
    public String getManufacturer() { return iManufacturer; }
    public String getSuperclass() { return iSuperclass; }

    public void setUnzipFolder( String folder ) { iUnzipFolder = folder; }
}
