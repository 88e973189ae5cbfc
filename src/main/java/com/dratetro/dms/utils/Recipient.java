/*
 * Names a message sender or receiver by name, service and an integer type; the three-argument
 * constructor sets all three at once.
 */
package com.dratetro.dms.utils;

/**
 * The sender or receiver of a message. A type of -1 means unset.
 */
public class Recipient extends DMSBase
{
    public String iRecipientName;
    public String iServiceName;
    public int iType = -1;

    public Recipient() {}

    public Recipient( String name, String service, int type )
    {
        iRecipientName = name;
        iServiceName = service;
        iType = type;
    }
}
