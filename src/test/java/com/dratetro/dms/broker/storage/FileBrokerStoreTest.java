package com.dratetro.dms.broker.storage;

import static org.junit.jupiter.api.Assertions.*;

import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobInfo2;
import com.dratetro.dms.utils.JobStatus;

import java.io.File;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileBrokerStoreTest
{
    @TempDir
    File dir;

    static JobInfo2 job( String id, String user, int state )
    {
        JobInfo2 j = new JobInfo2();
        j.setID( new JobID( id ) );
        j.setUser( user );
        j.iState = new com.dratetro.dms.utils.SimpleInteger( state );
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
        assertNotEquals( a, b );

        JobInfo ja = (JobInfo) store.GetRecord( 0, a ).GetXMLDoc();
        JobInfo jb = (JobInfo) store.GetRecord( 0, b ).GetXMLDoc();
        assertEquals( "J1", ja.getID().toString() );
        assertEquals( "bob", ja.getUser() );
        assertEquals( "queued J1", ja.getJobStatus().getStatusName() );
        assertEquals( 1000L + "J1".hashCode(), ja.getSubmitTime().getTime() );
        assertEquals( "J2", jb.getID().toString() );
        assertEquals( "ann", jb.getUser() );
        assertEquals( 2, jb.getState() );
        assertTrue( jb instanceof JobInfo2 );
    }
}
