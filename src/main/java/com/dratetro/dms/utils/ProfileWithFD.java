/*
 * Pairs a profile with a map from sub-job id to format descriptor string; both are returned as
 * stored, and are null until set.
 */
package com.dratetro.dms.utils;

import java.util.Map;

/**
 * A profile with the format descriptor of each of its sub-jobs, keyed by sub-job id.
 */
public class ProfileWithFD extends DMSBase
{
    public Profile iProfile;
    public Map<String, String> iFDMap;

    public Profile getProfile() { return iProfile; }

    public Map<String, String> getFDMap() { return iFDMap; }
}
