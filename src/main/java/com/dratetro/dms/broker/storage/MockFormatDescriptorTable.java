/*
 * Minimal table that accepts any object in checkInstance, sets up no fields, rejects every insert
 * with an SQLException and does nothing on CleanUp.
 */
package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;

import java.sql.SQLException;

public class MockFormatDescriptorTable extends BrokerStoreTable
{
    public static final int fParameterRowID = 1;
    public static final int fFD = 2;

    protected boolean checkInstance(DMSBase dms)
    {
        return true;
	}

	protected void initFields(){}
	protected void makeInsertStatementFromObj(DMSBase dmsObj) throws SQLException {
		throw new SQLException("Bad DMS Data Type!");
	}

    public void CleanUp() throws BrokerStoreException {}
}
