/*
 * Holds one message's id, type, body and its sending and receiving Recipient; only the id has a
 * getter.
 */
package com.dratetro.dms.utils;

/**
 * A message between broker clients.
 */
public class MessageInfo extends DMSBase
{
    public MessageID iID;
    public MessageType iType;
    public String iBody;
    public Recipient iFrom;
    public Recipient iTo;

    public MessageID getID() { return iID; }
}
