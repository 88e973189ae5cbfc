/*
 * Runs the SQL store's stored-procedure calls on a store opened once for the class with true, in a
 * temporary folder, and StartSession(true) runs before every test. The row counts below assume
 * each test starts with no records. Jobs go in through add and are checked by record ID, job ID,
 * state or raw table count. Passing "iRec" as the sort list returns records newest first, while
 * null keeps insertion order.
 */
package com.dratetro.dms.broker.storage;

import static com.dratetro.dms.broker.storage.FileBrokerStoreTest.ids;
import static com.dratetro.dms.broker.storage.HSQLBrokerStoreTest.withParams;
import static org.junit.jupiter.api.Assertions.*;

import com.dratetro.dms.utils.*;

import java.io.File;
import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The sp... calls of the SQL store, on the embedded store's procedures. */
class StoredProceduresTest
{
    @TempDir
    static File dir;
    static SQLBrokerStore store;

    @BeforeAll
    static void open()
    {
        store = (SQLBrokerStore) BrokerStore.GetBrokerStore( dir.getPath(), "dms", "", null, true );
    }

    @BeforeEach
    void clean() throws Exception
    {
        store.StartSession( true );
    }

    /**
     * Builds a job from the given fields, leaves the batch ID unset when batch is null, stores the
     * job in table 0 and returns its record ID; submit is in milliseconds.
     */
    static int add( String id, String batch, String service, String user, int state, int priority, long submit ) throws Exception
    {
        JobInfo2 j = new JobInfo2();
        j.setID( new JobID( id ) );
        if( batch != null )
            j.iBatchID = new JobID( batch );
        j.setService( service );
        j.setUser( user );
        j.iState = new SimpleInteger( state );
        j.setPriority( priority );
        j.iSubmitTime = new Date( submit );
        return store.AddRecord( 0, j );
    }

    static int count( String table ) throws Exception
    {
        ResultSet rs = store.get_connectionManager().executeQuery( "SELECT COUNT(*) FROM " + table );
        // COUNT(*) gives one row, and next() moves the cursor onto it before getInt.
        rs.next();
        return rs.getInt( 1 );
    }

    static String[] jobIDs( BrokerStoreRecord[] recs )
    {
        // A null result, which the queries give when nothing matches, becomes an empty array.
        String[] s = new String[recs == null ? 0 : recs.length];
        for( int i = 0; i < s.length; i++ )
            s[i] = ((JobInfo) recs[i].GetXMLDoc()).getID().toString();
        return s;
    }

    static int state( int recID ) throws Exception
    {
        return ((JobInfo) store.GetRecord( 0, recID ).GetXMLDoc()).getState();
    }

    @Test
    void deleteAndPurgeRemoveJobsWithTheirParameterLists() throws Exception
    {
        add( "J1", null, "svc", "bob", 3, 50, 1 );
        int j2 = add( "J2", null, "svc", "bob", 1, 50, 2 );
        JobParameterList jp = withParams( new JobParameterList() );
        jp.iJobID = "J1";
        store.AddRecord( 10, jp );
        store.AddRecord( 11, jp );
        jp.iJobID = "J2";
        int keptList = store.AddRecord( 10, jp );
        // Two parameters per list times three lists: J1's in tables 10 and 11, and J2's in table
        // 10.
        assertEquals( 6, count( "parameters" ) );

        assertEquals( 1, store.spDeleteJob( "J1" ) );
        assertEquals( 1, count( "jobs" ) );
        // Both of J1's lists go with J1, which leaves J2's list and its 2 parameters.
        assertEquals( 1, count( "jobparameters" ) + count( "jobresults" ) );
        assertEquals( 2, count( "parameters" ) );
        assertEquals( 2, ((JobParameterList) store.GetRecord( 10, keptList ).GetXMLDoc()).size() );
        assertEquals( 0, store.spDeleteJob( "nope" ) );
        assertEquals( 1, store.spCountJobs() );

        add( "J3", null, "svc", "ann", 3, 50, 3 );
        add( "J4", null, "other", "bob", 3, 50, 4 );
        add( "J5", null, "svc", "bob", 4, 50, 5 );
        add( "J6", null, "svc", "bob", 3, 50, 6 );
        // Bit 3 selects state 3, and of J3 (ann), J4 (other service), J5 (state 4) and J6, only J6
        // matches all three filters.
        assertEquals( 1, store.spPurgeJobs( 1 << 3, "svc", "bob" ) );
        assertArrayEquals( new String[] { "J5", "J4", "J3", "J2" }, jobIDs( store.AllRecords( 0, new String[] { "iRec" } ) ) );
        // An empty service and a null user filter nothing, so states 3 and 4 take J5, J4 and J3
        // and leave J2, which is in state 1.
        assertEquals( 3, store.spPurgeJobs( (1 << 3) | (1 << 4), "", null ) );
        assertArrayEquals( new int[] { j2 }, ids( store.AllRecords( 0, null ) ) );

        for( int i = 0; i < 4; i++ )
            add( "A" + i, null, "svc", "bob", 5, 50, 10 + i );
        // Of the four state-5 jobs, the two oldest go and A2 and A3 stay, so the repeat call with
        // 2 finds nothing left to remove.
        assertEquals( 2, store.spAutoPurgeJobs( 1 << 5, 2 ) );
        assertEquals( 0, store.spAutoPurgeJobs( 1 << 5, 2 ) );
        assertEquals( 3, store.spCountJobs() );
        dbJobInfo cancelled = new dbJobInfo();
        cancelled.setState( 5 );
        assertArrayEquals( new String[] { "A3", "A2" }, jobIDs( store.GetRecords( 0, cancelled, new String[] { "iRec" } ) ) );
    }

    @Test
    void batchJobsMoveToQueuedAndReportTheirProgress() throws Exception
    {
        int h1 = add( "S1", "B1", "svc", "bob", 6, 50, 1 );
        int h2 = add( "S2", "B1", "svc", "bob", 3, 50, 2 );
        int other = add( "S3", "B2", "svc", "bob", 6, 50, 3 );

        // B1 holds S1 and S2, so 0.5 means one of two jobs is done; S3 sits in B2 and is not
        // counted, and a batch with no jobs gives 0.0.
        assertEquals( 0.5, store.spCalculateBatchPercentageDone( "B1", null ) );
        assertEquals( 1.0, store.spCalculateBatchPercentageDone( "B1", new JobID( "S1" ) ) );
        assertEquals( 0.0, store.spCalculateBatchPercentageDone( "none", null ) );

        // The call returns 0 even though it moves S1 from state 6 to 1 with the given state time,
        // while S2 in state 3 and S3 of batch B2 stay as they were.
        assertEquals( 0, store.spMoveBatchJobsToQueued( "B1", 424242L ) );
        JobInfo moved = (JobInfo) store.GetRecord( 0, h1 ).GetXMLDoc();
        assertEquals( 1, moved.getState() );
        assertEquals( 424242L, moved.getStateTime().getTime() );
        assertEquals( 3, state( h2 ) );
        assertEquals( 6, state( other ) );
    }

    @Test
    void listsJobsBySmallFiltersAndQueuedRequestsByPriority() throws Exception
    {
        int a = add( "J1", null, "svc", "bob", 1, 10, 100 );
        int b = add( "J2", null, "svc", "ann", 1, 90, 300 );
        int c = add( "J3", null, "svc", "bob", 2, 90, 50 );
        int d = add( "J4", null, "other", "bob", 1, 99, 10 );
        int e = add( "J5", null, "svc", "cy", 1, 90, 200 );

        dbJobInfo q = new dbJobInfo();
        q.setUser( "bob" );
        Vector<Integer> n = new Vector<Integer>();
        // Each call appends its match count to n, so n.get(1) belongs to the second call.
        assertArrayEquals( new int[] { a, c, d }, ids( store.spSmallJobsList( 0, q, null, n ) ) );
        assertEquals( 3, n.get( 0 ) );
        q.setState( 1 );
        q.setService( "svc" );
        assertArrayEquals( new int[] { a }, ids( store.spSmallJobsList( 0, q, null, n ) ) );
        assertEquals( 1, n.get( 1 ) );
        q.setUser( "nobody" );
        assertNull( store.spSmallJobsList( 0, q, null, n ) );

        // Only state-1 jobs of svc qualify, since J3 is in state 2 and J4 belongs to another
        // service; higher priority comes first, and J2 and J5 both have 90, so the earlier submit,
        // J5 at 200, comes first.
        assertArrayEquals( new int[] { e, b, a }, ids( store.spListRequests( "svc" ) ) );
        assertNull( store.spListRequests( "none" ) );
    }

    @Test
    void profilesResetAndLoseTheirFormatDescriptors() throws Exception
    {
        Profile pr = new Profile();
        pr.iName = "hd";
        pr.iServiceName = "svc";
        pr.AddProvider( "p1" );
        Parameter quality = new Parameter();
        quality.setName( "TargetVideoQuality" );
        quality.setProfileSubJobID( "sub1" );
        pr.iParams.addElement( quality );
        ProfileWithFD pfd = new ProfileWithFD();
        pfd.iProfile = pr;
        pfd.iFDMap = new HashMap<String, String>();
        pfd.iFDMap.put( "sub1", "fd1" );
        // The same profile stored twice gives two records, each with its own formatdescriptor row.
        int keep = store.AddRecord( 12, pfd );
        int id = store.AddRecord( 12, pfd );
        assertEquals( 2, count( "formatdescriptor" ) );

        assertEquals( 1, store.spDeleteFormatDescriptor( id ) );
        assertEquals( 0, store.spDeleteFormatDescriptor( id ) );
        assertEquals( 1, count( "formatdescriptor" ) );
        assertEquals( 0, store.spDeleteFormatDescriptor( keep + 100 ) );

        // Resets the provider data of stored profiles, leaving names empty and compatible
        // providers at 0, while the profile name stays.
        store.initializeProfileTable();
        Profile back = (Profile) store.GetRecord( 12, keep ).GetXMLDoc();
        assertEquals( "", back.iProviderNames );
        assertEquals( 0, back.iCompatibleProviders.intValue() );
        assertEquals( "hd", back.getName() );
    }

    @Test
    void limboJobsLeaveOutBatchesAndStateZero() throws Exception
    {
        int a = add( "J1", null, "svc", "bob", 2, 50, 1 );
        // B1 matches J1 in every field except its ID and submit time, yet the query below leaves
        // it out.
        add( "B1", null, "svc", "bob", 2, 50, 2 );
        add( "J2", null, "svc", "bob", 0, 50, 3 );
        int d = add( "J3", null, "svc", "bob", 1, 50, 4 );

        // An empty filter sorted on "iRec" gives J3 then J1, and J2, in state 0, is left out.
        assertArrayEquals( new int[] { d, a }, ids( store.GetRecords_NonBatchLimboJobs( 0, new dbJobInfo(), new String[] { "iRec" } ) ) );
        dbJobInfo processing = new dbJobInfo();
        processing.setState( 2 );
        assertArrayEquals( new int[] { a }, ids( store.GetRecords_NonBatchLimboJobs( 0, processing, null ) ) );
    }
}
