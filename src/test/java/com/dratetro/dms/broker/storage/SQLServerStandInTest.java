/*
 * Checks that the factory, asked for the non-embedded store, returns the SQL store and that it
 * keeps jobs in table 0 and the user record in table 6. Jobs are then found again by user, with
 * their JobInfo content intact, and each table keeps its own count.
 */
package com.dratetro.dms.broker.storage;

import static com.dratetro.dms.broker.storage.FileBrokerStoreTest.ids;
import static com.dratetro.dms.broker.storage.FileBrokerStoreTest.job;
import static com.dratetro.dms.broker.storage.FileBrokerStoreTest.user;
import static org.junit.jupiter.api.Assertions.*;

import com.dratetro.dms.utils.JobInfo;

import org.junit.jupiter.api.Test;

/** GetBrokerStore(..., false): the SQL Server store, here on the stand-in from stubs/. */
class SQLServerStandInTest
{
    @Test
    void sqlServerStoreKeepsAndFindsJobs() throws Exception
    {
        IBrokerStore store = BrokerStore.GetBrokerStore( "localhost:1433", "dms", "pw", null, false );
        assertTrue( store instanceof SQLBrokerStore );
        assertEquals( "SQL", store.GetDBtype() );
        store.StartSession( true );
        int a = store.AddRecord( 0, job( "J1", "bob", 1 ) );
        store.AddRecord( 0, job( "J2", "ann", 1 ) );
        // a and c are bob's jobs, and ann's J2 lies between them, so the user filter below has to
        // skip a record in the middle.
        int c = store.AddRecord( 0, job( "J3", "bob", 2 ) );
        store.AddRecord( 6, user( "bob" ) );

        dbJobInfo byUser = new dbJobInfo();
        byUser.setUser( "bob" );
        // Only the user field of the filter is set, so bob's records come back in insertion order,
        // a then c, and found[1] holds J3.
        BrokerStoreRecord[] found = store.GetRecords( 0, byUser, null );
        assertArrayEquals( new int[] { a, c }, ids( found ) );
        assertEquals( "J3", ((JobInfo) found[1].GetXMLDoc()).getID().toString() );
        assertEquals( 3, store.GetNumRecords( 0 ) );
        assertEquals( 1, store.GetNumRecords( 6 ) );
        // the stand-in holds no stored procedures, so the call fails and deletes nothing
        assertEquals( 0, ((SQLBrokerStore) store).spDeleteJob( "J1" ) );
        store.EndSession();
    }
}
