/*
 * Ties a parameter list to a service name, a version and an integer direction.
 */
package com.dratetro.dms.utils;

/**
 * The input or output parameters of a service. -1 means an unset version or direction.
 */
public class ServiceParameterList extends ParameterList
{
    public String iServiceName;
    public int iVersion = -1;
    public int iDirection = -1;
}
