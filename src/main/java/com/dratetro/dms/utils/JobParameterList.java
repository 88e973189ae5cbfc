/*
 * Ties a parameter list to a job id and a version number.
 */
package com.dratetro.dms.utils;

/**
 * The parameters or results of a job. -1 means an unset version.
 */
public class JobParameterList extends ParameterList
{
    public String iJobID;
    public int iVersion = -1;
}
