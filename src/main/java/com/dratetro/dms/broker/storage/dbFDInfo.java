/*
 * Its two public fields are its stored data, matched and copied by DMSBase through reflection.
 */
package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;

/**
 * One format descriptor row: the parameters row it belongs to and the descriptor text.
 */
public class dbFDInfo extends DMSBase
{
    public int parameterRecID;
    public String fdString;
}
