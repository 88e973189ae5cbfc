/*
 * Exercises the file-backed broker store through its public calls: adding, finding by example,
 * partial updates, deletes, compaction, reopening, record matching, recovery from a damaged table
 * file and concurrent adds. Each test builds a store on a fresh temporary folder and calls
 * StartSession before any record call. Tests that reopen call EndSession first, then build a
 * second store on the same folder with StartSession(false) to read what is on disk. Tables are
 * chosen by index; as used here, 0 holds jobs, 1 connections, 2 services and 6 users.
 */
package com.dratetro.dms.broker.storage;

import static org.junit.jupiter.api.Assertions.*;

import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobInfo2;
import com.dratetro.dms.utils.JobStatus;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.SimpleInteger;
import com.dratetro.dms.utils.UserInfo;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileBrokerStoreTest
{
    @TempDir
    File dir;

    /**
     * Builds a job whose status name and submit time are derived from the id, so read-back checks
     * can tell records apart; for example, id J1 gives status "queued J1" and a submit time of
     * 1000 plus the hash of "J1" in milliseconds. Percent done is always 0.5.
     */
    static JobInfo2 job( String id, String user, int state )
    {
        JobInfo2 j = new JobInfo2();
        j.setID( new JobID( id ) );
        j.setUser( user );
        j.iState = new SimpleInteger( state );
        JobStatus s = new JobStatus();
        s.setStatusName( "queued " + id );
        s.setPercentDone( 0.5 );
        j.setJobStatus( s );
        j.iSubmitTime = new Date( 1000L + id.hashCode() );
        return j;
    }

    @Test
    void addedJobsComeBackById() throws Exception
    {
        FileBrokerStore store = new FileBrokerStore( dir.getPath() );
        store.StartSession( true );
        int a = store.AddRecord( 0, job( "J1", "bob", 1 ) );
        int b = store.AddRecord( 0, job( "J2", "ann", 2 ) );
        // Two adds to the same table must yield different record ids.
        assertNotEquals( a, b );

        // GetRecord returns a wrapper, and GetXMLDoc hands back the stored object, cast here to
        // JobInfo.
        JobInfo ja = (JobInfo) store.GetRecord( 0, a ).GetXMLDoc();
        JobInfo jb = (JobInfo) store.GetRecord( 0, b ).GetXMLDoc();
        assertEquals( "J1", ja.getID().toString() );
        assertEquals( "bob", ja.getUser() );
        assertEquals( "queued J1", ja.getJobStatus().getStatusName() );
        assertEquals( 1000L + "J1".hashCode(), ja.getSubmitTime().getTime() );
        assertEquals( "J2", jb.getID().toString() );
        assertEquals( "ann", jb.getUser() );
        assertEquals( 2, jb.getState() );
        // The record comes back as the JobInfo2 subclass that was stored, not only as its base
        // type.
        assertTrue( jb instanceof JobInfo2 );
    }

    /**
     * Builds a user whose real name is "Real " followed by the user name, which the example
     * searches match on.
     */
    static UserInfo user( String name )
    {
        UserInfo u = new UserInfo();
        u.iUserName = name;
        u.iRealName = "Real " + name;
        return u;
    }

    /**
     * Maps records to their ids in array order. A null result, which the store gives when nothing
     * matches, becomes an empty array so array assertions still work.
     */
    static int[] ids( BrokerStoreRecord[] recs )
    {
        if( recs == null )
            return new int[0];
        int[] ids = new int[recs.length];
        for( int i = 0; i < recs.length; i++ )
            ids[i] = recs[i].GetRecID();
        return ids;
    }

    @Test
    void findsRecordsByExample() throws Exception
    {
        FileBrokerStore store = new FileBrokerStore( dir.getPath() );
        store.StartSession( true );
        int b1 = store.AddRecord( 0, job( "J1", "bob", 1 ) );
        store.AddRecord( 0, job( "J2", "ann", 1 ) );
        int b3 = store.AddRecord( 0, job( "J3", "bob", 2 ) );
        store.AddRecord( 6, user( "bob" ) );
        int ann = store.AddRecord( 6, user( "ann" ) );

        // Fields left unset in an example do not constrain the search; only the user is set, so
        // both of bob's jobs match, returned as b1 then b3.
        dbJobInfo byUser = new dbJobInfo();
        byUser.setUser( "bob" );
        assertArrayEquals( new int[] { b1, b3 }, ids( store.GetRecords( 0, byUser, null ) ) );

        JobInfo2 byUserAndState = new JobInfo2();
        byUserAndState.setUser( "bob" );
        byUserAndState.iState = new SimpleInteger( 2 );
        // With user bob and state 2, only J3 matches, and GetRecord returns that single match.
        assertEquals( b3, store.GetRecord( 0, byUserAndState ).GetRecID() );
        byUserAndState.iState = new SimpleInteger( 0 );
        // Every job was added with state 1 or 2, so state 0 matches none and GetRecord gives null.
        assertNull( store.GetRecord( 0, byUserAndState ) );

        UserInfo u = new UserInfo();
        u.iRealName = "Real ann";
        // A user example that sets only the real name finds ann's record alone in table 6.
        assertArrayEquals( new int[] { ann }, ids( store.GetRecords( 6, u, null ) ) );
        u.iRealName = "nobody";
        // A search with no match yields null, not an empty array.
        assertNull( store.GetRecords( 6, u, null ) );
        // A null example returns all three jobs in table 0; the users in table 6 are not counted.
        assertEquals( 3, store.GetRecords( 0, null, null ).length );
    }

    @Test
    void updatesOnlyTheGivenFields() throws Exception
    {
        FileBrokerStore store = new FileBrokerStore( dir.getPath() );
        store.StartSession( true );
        int a = store.AddRecord( 0, job( "J1", "bob", 1 ) );
        int b = store.AddRecord( 0, job( "J2", "ann", 1 ) );

        // Only iState is set on the change, so the user and status name must survive the update.
        JobInfo2 change = new JobInfo2();
        change.iState = new SimpleInteger( 3 );
        // This change is wrapped in dbJobInfo, while the later failing calls pass a bare JobInfo2
        // or a UserInfo.
        assertTrue( store.UpdateRecord( 0, a, new dbJobInfo( change, false ) ) );
        JobInfo ja = (JobInfo) store.GetRecord( 0, a ).GetXMLDoc();
        assertEquals( 3, ja.getState() );
        assertEquals( "bob", ja.getUser() );
        assertEquals( "queued J1", ja.getJobStatus().getStatusName() );

        JobInfo2 rename = new JobInfo2();
        rename.setName( "renamed" );
        // UpdateRecords pairs ids with changes by position and returns how many records it
        // changed, here both.
        assertEquals( 2, store.UpdateRecords( 0, new int[] { a, b }, new JobInfo2[] { rename, rename } ) );
        assertEquals( "renamed", ((JobInfo) store.GetRecord( 0, b ).GetXMLDoc()).getName() );

        // An id that was never issued, a deleted id, and a user object given for a job table each
        // make UpdateRecord return false rather than throw.
        assertFalse( store.UpdateRecord( 0, 99, change ) );
        store.DeleteRecord( 0, b );
        assertFalse( store.UpdateRecord( 0, b, change ) );
        assertFalse( store.UpdateRecord( 0, a, user( "x" ) ) );
    }

    @Test
    void deletesCountsAndReopensWithTheLiveRecords() throws Exception
    {
        FileBrokerStore store = new FileBrokerStore( dir.getPath() );
        store.StartSession( true );
        int[] j = new int[4];
        for( int i = 0; i < 4; i++ )
            j[i] = store.AddRecord( 0, job( "J" + i, "u" + i, 1 ) );
        store.AddRecord( 6, user( "bob" ) );
        store.AddRecord( 6, user( "ann" ) );
        // The count is per table; the two users in table 6 do not add to table 0's four jobs.
        assertEquals( 4, store.GetNumRecords( 0 ) );

        assertTrue( store.DeleteRecord( 0, j[0] ) );
        // Deleting the same id a second time returns false.
        assertFalse( store.DeleteRecord( 0, j[0] ) );
        assertEquals( 3, store.GetNumRecords( 0 ) );
        // DeleteRecords skips the unknown id 77 and counts only the two real deletions.
        assertEquals( 2, store.DeleteRecords( 0, new int[] { j[1], j[2], 77 } ) );
        assertEquals( 1, store.GetNumRecords( 0 ) );
        // DeleteTable takes the table's name; after "users" is dropped, index 6 reports zero
        // records and AllRecords returns null.
        store.DeleteTable( "users" );
        assertEquals( 0, store.GetNumRecords( 6 ) );
        assertNull( store.AllRecords( 6, null ) );
        // The emptied table still accepts new records.
        int carol = store.AddRecord( 6, user( "carol" ) );
        store.EndSession();

        // A second store on the same folder must see only the live records, j[3] in table 0 and
        // carol in table 6, with the deleted ids gone.
        FileBrokerStore again = new FileBrokerStore( dir.getPath() );
        again.StartSession( false );
        assertEquals( 1, again.GetNumRecords( 0 ) );
        assertArrayEquals( new int[] { j[3] }, ids( again.AllRecords( 0, null ) ) );
        assertEquals( "u3", ((JobInfo) again.GetRecord( 0, j[3] ).GetXMLDoc()).getUser() );
        assertNull( again.GetRecord( 0, j[1] ) );
        assertArrayEquals( new int[] { carol }, ids( again.AllRecords( 6, null ) ) );
        // An id issued after reopening must exceed the last live id, j[3].
        assertTrue( again.AddRecord( 0, job( "J9", "u9", 1 ) ) > j[3] );
    }

    @Test
    void compactsTwiceAndTheFilesStillReadBackWhole() throws Exception
    {
        FileBrokerStore store = new FileBrokerStore( dir.getPath() );
        store.StartSession( true );
        int[] j = new int[6];
        for( int i = 0; i < 6; i++ )
            j[i] = store.AddRecord( 0, job( "J" + i, "u" + i, 1 ) );
        store.DeleteRecord( 0, j[1] );
        // The repeated name makes the updated record grow, so compaction has to cope with a record
        // whose size changed as well as with a deleted one.
        JobInfo2 longer = new JobInfo2();
        longer.setName( "a name long enough to move the record to the end of its file ".repeat( 4 ) );
        store.UpdateRecord( 0, j[2], longer );
        // Compact runs twice, once after a delete and the grown update and once after two more
        // deletes; three of the six jobs remain, j0, j2 and j5.
        store.Compact();
        store.DeleteRecords( 0, new int[] { j[3], j[4] } );
        store.Compact();
        assertEquals( 3, store.GetNumRecords( 0 ) );
        store.EndSession();

        FileBrokerStore again = new FileBrokerStore( dir.getPath() );
        again.StartSession( false );
        // After reopening, the compacted file must read back exactly j0, j2 and j5 in that order,
        // with j2 keeping its grown name.
        assertArrayEquals( new int[] { j[0], j[2], j[5] }, ids( again.AllRecords( 0, null ) ) );
        assertEquals( "u5", ((JobInfo) again.GetRecord( 0, j[5] ).GetXMLDoc()).getUser() );
        assertEquals( longer.getName(), ((JobInfo) again.GetRecord( 0, j[2] ).GetXMLDoc()).getName() );
    }

    @Test
    void recordIdZeroIsRefused() throws Exception
    {
        FileBrokerStore store = new FileBrokerStore( dir.getPath() );
        store.StartSession( true );
        store.AddRecord( 0, job( "J1", "bob", 1 ) );
        // Record id 0 is refused with a BrokerStoreException rather than a null result.
        BrokerStoreException e = assertThrows( BrokerStoreException.class, () -> store.GetRecord( 0, 0 ) );
        assertTrue( e.getMessage().contains( "Parameter is wrong type or invalid" ) );
    }

    @Test
    void storedJobRecordsMatchAndMerge() throws Exception
    {
        FileBrokerStore store = new FileBrokerStore( dir.getPath() );
        store.StartSession( true );
        BrokerStoreRecord a = store.GetRecord( 0, store.AddRecord( 0, job( "J1", "bob", 1 ) ) );
        BrokerStoreRecord same = store.GetRecord( 0, store.AddRecord( 0, job( "J1", "bob", 1 ) ) );
        BrokerStoreRecord other = store.GetRecord( 0, store.AddRecord( 0, job( "J2", "ann", 1 ) ) );

        // With false, MatchRec compares without changing a; two jobs built from the same arguments
        // match, while jobs with a different id and user do not.
        assertTrue( a.MatchRec( same, false ) );
        assertFalse( a.MatchRec( other, false ) );
        JobInfo2 byUser = new JobInfo2();
        byUser.setUser( "bob" );
        // An example with only the user set matches, so matching also ignores unset fields.
        assertTrue( a.MatchRec( new BrokerStoreRecord( 0, byUser ), false ) );

        // With true, the call returns true and a takes on other's fields, so a then reads back
        // user ann and id J2.
        assertTrue( a.MatchRec( other, true ) );
        assertEquals( "ann", ((JobInfo) a.GetXMLDoc()).getUser() );
        assertEquals( "J2", ((JobInfo) a.GetXMLDoc()).getID().toString() );
        // A user record given table 1 never matches a job.
        assertFalse( new BrokerStoreRecord( 1, user( "x" ) ).MatchRec( a, false ) );

        ServiceInfo svc = new ServiceInfo();
        svc.iName = "transcode";
        svc.iVersion = "2";
        BrokerStoreRecord s = store.GetRecord( 2, store.AddRecord( 2, svc ) );
        ServiceInfo likeSvc = new ServiceInfo();
        // new String makes a distinct instance with equal text, so the match must compare names by
        // content, not by reference.
        likeSvc.iName = new String( "transcode" );
        assertTrue( s.MatchRec( new BrokerStoreRecord( 0, likeSvc ), false ) );
        // Once the example sets a version that differs from the stored one, the match fails.
        likeSvc.iVersion = "3";
        assertFalse( s.MatchRec( new BrokerStoreRecord( 0, likeSvc ), false ) );
        // A service never matches a job.
        assertFalse( s.MatchRec( a, false ) );

        ConnectionInfo con = new ConnectionInfo();
        con.iApplication = "app";
        con.iType = 2;
        BrokerStoreRecord c = store.GetRecord( 1, store.AddRecord( 1, con ) );
        ConnectionInfo likeCon = new ConnectionInfo();
        // The application name again compares by content, and the type must also be equal, so
        // changing it from 2 to 3 breaks the match.
        likeCon.iApplication = new String( "app" );
        likeCon.iType = 2;
        assertTrue( c.MatchRec( new BrokerStoreRecord( 0, likeCon ), false ) );
        likeCon.iType = 3;
        assertFalse( c.MatchRec( new BrokerStoreRecord( 0, likeCon ), false ) );
    }

    @Test
    void aQueueFileThatCannotBeIndexedIsKeptAsBadAndStartsAgain() throws Exception
    {
        FileBrokerStore store = new FileBrokerStore( dir.getPath() );
        store.StartSession( true );
        store.AddRecord( 0, job( "J1", "bob", 1 ) );
        store.AddRecord( 0, job( "J2", "ann", 1 ) );
        store.EndSession();
        // Overwrites the first four bytes of the jobs file, which backs table 0, with the
        // big-endian int 3 so the next store cannot read it.
        try( RandomAccessFile f = new RandomAccessFile( new File( dir, "jobs" ), "rw" ) ) {
            f.writeInt( 3 );
        }

        FileBrokerStore again = new FileBrokerStore( dir.getPath() );
        again.StartSession( false );
        // The first access to table 0 throws with a message naming jobs.bad, and the old contents
        // are kept in that file.
        BrokerStoreException e = assertThrows( BrokerStoreException.class, () -> again.GetNumRecords( 0 ) );
        assertTrue( e.getMessage().contains( "jobs.bad" ), e.getMessage() );
        assertTrue( new File( dir, "jobs.bad" ).length() > 0 );
        // The next call succeeds on an empty table, and the job added now is the only record a
        // third store reads back.
        assertEquals( 0, again.GetNumRecords( 0 ) );
        again.AddRecord( 0, job( "J3", "cy", 1 ) );

        FileBrokerStore third = new FileBrokerStore( dir.getPath() );
        third.StartSession( false );
        BrokerStoreRecord[] all = third.AllRecords( 0, null );
        assertEquals( 1, all.length );
        assertEquals( "cy", ((JobInfo) all[0].GetXMLDoc()).getUser() );
    }

    @Test
    void recordsAddedFromTwoThreadsLandInTheirOwnTables() throws Exception
    {
        FileBrokerStore store = new FileBrokerStore( dir.getPath() );
        store.StartSession( true );
        // A second thread adds 300 users to table 6 while the main thread adds 300 jobs to table 0
        // on the same store. A failure in that thread ends only the thread and does not fail the
        // test by itself, so the counts below carry the check.
        Thread users = new Thread( () -> {
            try {
                for( int i = 0; i < 300; i++ )
                    store.AddRecord( 6, user( "u" + i ) );
            } catch( BrokerStoreException e ) {
                throw new RuntimeException( e );
            }
        } );
        users.start();
        for( int i = 0; i < 300; i++ )
            store.AddRecord( 0, job( "J" + i, "bob", 1 ) );
        users.join();
        assertEquals( 300, store.GetNumRecords( 0 ) );
        assertEquals( 300, store.GetNumRecords( 6 ) );
        // Each table must hold only its own type, and the 300 job ids must all be distinct.
        for( BrokerStoreRecord r : store.AllRecords( 6, null ) )
            assertTrue( r.GetXMLDoc() instanceof UserInfo );
        assertEquals( 300, Arrays.stream( ids( store.AllRecords( 0, null ) ) ).distinct().count() );
    }
}
