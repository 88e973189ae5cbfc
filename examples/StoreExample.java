/*
 * Runs one pass over a broker store chosen on the command line: it opens a session, reports how
 * many jobs the store already holds, adds two jobs, looks up bob's jobs by example, updates one
 * job by record id, deletes the other and closes the session. Every call names the jobs table by
 * the index in Jobs and each record by the id AddRecord returned.
 */
import com.dratetro.dms.broker.storage.BrokerStore;
import com.dratetro.dms.broker.storage.BrokerStoreRecord;
import com.dratetro.dms.broker.storage.FileBrokerStore;
import com.dratetro.dms.broker.storage.IBrokerStore;
import com.dratetro.dms.broker.storage.dbJobInfo;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobInfo2;
import com.dratetro.dms.utils.SimpleInteger;

import java.io.File;

/**
 * Uses one store: StoreExample file|hsql|sql FOLDER. The file and hsql stores keep their data in
 * FOLDER, so a second run finds the job the first one kept; sql runs on the SQL Server stand-in
 * from stubs/ at localhost:1433, which keeps nothing.
 */
public class StoreExample
{
    /**
     * Index of the table the jobs are kept in; every store call below passes it as the table.
     */
    static final int Jobs = 0;

    public static void main( String[] args ) throws Exception
    {
        // matches must cover the whole argument, so a kind such as files is refused with exit code
        // 2.
        if( args.length != 2 || !args[0].matches( "file|hsql|sql" ) ) {
            System.err.println( "usage: StoreExample file|hsql|sql FOLDER" );
            System.exit( 2 );
        }
        new File( args[1] ).mkdirs();
        IBrokerStore store;
        if( args[0].equals( "file" ) )
            store = new FileBrokerStore( args[1] );
        else if( args[0].equals( "hsql" ) )
            store = BrokerStore.GetBrokerStore( args[1], "dms", "", null, true );
        else
            store = BrokerStore.GetBrokerStore( "localhost:1433", "dms", "", null, false );

        store.StartSession( false );
        System.out.println( "store " + store.GetDBtype() + ", jobs kept from earlier runs: " + store.GetNumRecords( Jobs ) );

        // The start time in milliseconds makes each run's job ids new, for example J1234-bob and
        // J1234-ann, so ids from earlier runs are not repeated.
        String run = Long.toString( System.currentTimeMillis() );
        int bobsJob = store.AddRecord( Jobs, job( "J" + run + "-bob", "bob" ) );
        int annsJob = store.AddRecord( Jobs, job( "J" + run + "-ann", "ann" ) );
        System.out.println( "added jobs " + bobsJob + " (bob) and " + annsJob + " (ann)" );

        dbJobInfo byUser = new dbJobInfo();
        byUser.setUser( "bob" );
        // Only the user is set on the example, so the result also holds bob's jobs kept from
        // earlier runs, not just the one added above.
        BrokerStoreRecord[] bobs = store.GetRecords( Jobs, byUser, null );
        System.out.println( "bob's jobs: " + bobs.length );
        for( BrokerStoreRecord r : bobs )
            System.out.println( "  " + r.GetRecID() + " " + ((JobInfo) r.GetXMLDoc()).getID() + " state " + ((JobInfo) r.GetXMLDoc()).getState() );

        JobInfo2 done = job( "J" + run + "-bob", "bob" );
        done.iState = new SimpleInteger( 3 );
        System.out.println( "job " + bobsJob + " set to state 3: " + store.UpdateRecord( Jobs, bobsJob, new dbJobInfo( done, false ) ) );
        System.out.println( "job " + annsJob + " deleted: " + store.DeleteRecord( Jobs, annsJob ) );
        System.out.println( "jobs now: " + store.GetNumRecords( Jobs ) );

        store.EndSession();
        System.exit( 0 );
    }

    static JobInfo2 job( String id, String user )
    {
        JobInfo2 j = new JobInfo2();
        j.setID( new JobID( id ) );
        j.setUser( user );
        j.iState = new SimpleInteger( 1 );
        return j;
    }
}
