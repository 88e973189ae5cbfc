/*
 * Holds a user's account record; isAdmin treats a missing admin holder as false, so only an
 * explicit true returns true.
 */
package com.dratetro.dms.utils;

/**
 * A user of the broker.
 */
public class UserInfo extends DMSBase
{
    public String iUserName;
    public Password iPassword;
    public SimpleBoolean iIsAdmin;
    public String iRealName;
    public String iEMailAddress;
    public String iPhone;

    public String getUserName() { return iUserName; }

    public boolean isAdmin() { return iIsAdmin != null && iIsAdmin.booleanValue(); }
}
