/*
 * Runs the SQL-backed broker store, opened through GetBrokerStore on an embedded HSQL database in
 * a temporary folder, across table indexes 0 to 12. It covers round trips, queries by example with
 * sorting, partial updates, deletes along with their parameter rows, table dumps, reopening,
 * reconnecting, a backup connection and bad input. The store is static and shared, opened once in
 * open, and clean calls StartSession(true) before each test so every test starts on empty tables.
 * Some checks query the tables directly through the store's connection manager to see what was
 * written.
 */
package com.dratetro.dms.broker.storage;

import static com.dratetro.dms.broker.storage.FileBrokerStoreTest.ids;
import static com.dratetro.dms.broker.storage.FileBrokerStoreTest.job;
import static com.dratetro.dms.broker.storage.FileBrokerStoreTest.user;
import static org.junit.jupiter.api.Assertions.*;

import com.dratetro.dms.utils.*;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JTextArea;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The embedded SQL store; one per JVM, so every test starts a clean session on it. */
class HSQLBrokerStoreTest
{
    @TempDir
    static File dir;
    /**
     * Shared by every test; only the session is reset between them.
     */
    static SQLBrokerStore store;

    @BeforeAll
    static void open()
    {
        // The cast throws ClassCastException during setup if another kind of store comes back, and
        // GetDBtype must then report HSQL.
        store = (SQLBrokerStore) BrokerStore.GetBrokerStore( dir.getPath(), "dms", "secret", null, true );
        assertEquals( "HSQL", store.GetDBtype() );
    }

    @BeforeEach
    void clean() throws Exception
    {
        // A clean start empties the tables, as the reopen test shows; without it, records from
        // earlier tests would skew the counts.
        store.StartSession( true );
    }

    /**
     * Builds a required parameter with outcome 2 whose type name is T followed by the name. When
     * constrained, its type has the constraint class List and it allows low and high; otherwise
     * both are null.
     */
    static Parameter param( String name, String value, boolean constrained )
    {
        Parameter p = new Parameter();
        p.setName( name );
        p.setValue( value );
        p.setType( new ParameterType( "T" + name, "String", "UI " + name, constrained ? "List" : null ) );
        p.setRequired( true );
        p.setOutcome( 2 );
        if( constrained ) {
            ParameterConstraints pc = new ParameterConstraints();
            pc.iConstraints.add( "low" );
            pc.iConstraints.add( "high" );
            p.setConstraints( pc );
        }
        return p;
    }

    static <T extends ParameterList> T withParams( T list )
    {
        // The first value contains an apostrophe, so a round trip shows that quoted text survives
        // SQL storage.
        list.addElement( param( "A", "it's a", true ) );
        list.addElement( param( "B", "b", false ) );
        return list;
    }

    static void assertParams( DMSBase rec )
    {
        // A profile keeps its parameters in iParams, while the other record types are parameter
        // lists themselves.
        ParameterList pl = rec instanceof Profile ? ((Profile) rec).iParams : (ParameterList) rec;
        assertEquals( 2, pl.size() );
        assertEquals( "it's a", pl.elementAt( 0 ).getValue() );
        assertEquals( "List", pl.elementAt( 0 ).getType().getConstraintClass() );
        assertEquals( "high", pl.elementAt( 0 ).getConstraints().iConstraints.get( 1 ) );
        assertTrue( pl.elementAt( 0 ).getRequired() );
        assertEquals( 2, pl.elementAt( 0 ).getOutcome() );
        assertEquals( "B", pl.elementAt( 1 ).getName() );
        assertNull( pl.elementAt( 1 ).getConstraints() );
    }

    /**
     * GetRecord returns null for a missing id, as the delete test shows, so this helper then
     * throws NullPointerException.
     */
    DMSBase back( int table, int id ) throws Exception
    {
        return store.GetRecord( table, id ).GetXMLDoc();
    }

    @Test
    void everyTableStoresAndReadsBackItsRecords() throws Exception
    {
        assertEquals( "bob", ((JobInfo) back( 0, store.AddRecord( 0, job( "J1", "bob", 1 ) ) )).getUser() );

        ConnectionInfo ci = new ConnectionInfo();
        ci.iApplication = "app";
        ci.iPort = 4000;
        // The connect time is beyond int range, which checks that the value is stored as a long.
        ci.iConnectTime = 1234567890123L;
        ConnectionInfo cb = (ConnectionInfo) back( 1, store.AddRecord( 1, ci ) );
        assertEquals( "app", cb.getApplication() );
        assertEquals( 4000, cb.iPort );
        assertEquals( 1234567890123L, cb.iConnectTime );

        ServiceInfo si = new ServiceInfo();
        si.iName = "transcode";
        si.iRequiredParameterTypes = new Vector<ParameterType>();
        si.iRequiredParameterTypes.add( new ParameterType( "Resolution", "String", "Size", null ) );
        ServiceInfo sb = (ServiceInfo) back( 2, store.AddRecord( 2, si ) );
        assertEquals( "transcode", sb.getName() );
        assertEquals( "Resolution", sb.iRequiredParameterTypes.get( 0 ).getType() );

        ProviderInfo pi = new ProviderInfo();
        pi.iProviderName = "prov";
        pi.iConnected = true;
        pi.iPrivateInfo = "key=1";
        ProviderInfo pb = (ProviderInfo) back( 3, store.AddRecord( 3, pi ) );
        assertEquals( "prov", pb.getProviderName() );
        assertTrue( pb.iConnected );
        assertEquals( "key=1", pb.iPrivateInfo );

        MessageInfo mi = new MessageInfo();
        mi.iID = new MessageID( "M1" );
        mi.iType = new MessageType( "note" );
        mi.iBody = "hello";
        mi.iFrom = new Recipient( "bob", "svc", 2 );
        mi.iTo = new Recipient( "ann", "svc", 3 );
        // The same message goes into both tables 4 and 5, and the id-less note below gives table 4
        // a second record.
        for( int table = 4; table <= 5; table++ ) {
            MessageInfo mb = (MessageInfo) back( table, store.AddRecord( table, mi ) );
            assertEquals( "M1", mb.getID().toString() );
            assertEquals( "ann", mb.iTo.iRecipientName );
            assertEquals( 2, mb.iFrom.iType );
        }
        // A message with no id still stores and reads back its body.
        MessageInfo note = new MessageInfo();
        note.iBody = "no id yet";
        assertEquals( "no id yet", ((MessageInfo) back( 4, store.AddRecord( 4, note ) )).iBody );

        UserInfo ui = user( "bob" );
        ui.iPassword = new Password( "pw" );
        ui.iIsAdmin = new SimpleBoolean( true );
        UserInfo ub = (UserInfo) back( 6, store.AddRecord( 6, ui ) );
        assertEquals( "bob", ub.getUserName() );
        assertTrue( ub.isAdmin() );

        // Parameter lists go to tables 7 to 11: capabilities in 7, service lists in 8 and 9, and
        // job lists in 10 and 11. Each must keep both parameters with their types and constraints.
        CapabilitiesParameterList cp = withParams( new CapabilitiesParameterList() );
        cp.iProviderName = "prov";
        assertParams( back( 7, store.AddRecord( 7, cp ) ) );
        for( int table = 8; table <= 9; table++ ) {
            ServiceParameterList sp = withParams( new ServiceParameterList() );
            sp.iServiceName = "transcode";
            sp.iVersion = 1;
            ServiceParameterList spb = (ServiceParameterList) back( table, store.AddRecord( table, sp ) );
            assertParams( spb );
            assertEquals( 1, spb.iVersion );
        }
        for( int table = 10; table <= 11; table++ ) {
            JobParameterList jp = withParams( new JobParameterList() );
            jp.iJobID = "J1";
            JobParameterList jpb = (JobParameterList) back( table, store.AddRecord( table, jp ) );
            assertParams( jpb );
            assertEquals( "J1", jpb.iJobID );
        }

        Profile pr = new Profile();
        pr.iName = "hd";
        pr.iServiceName = "transcode";
        pr.AddProvider( "prov" );
        withParams( pr.iParams );
        // quality is not stored yet; it joins iParams just before the third profile add and is
        // tied through sub1 to a format descriptor in pfd's map.
        Parameter quality = param( "TargetVideoQuality", "high", false );
        quality.setProfileSubJobID( "sub1" );
        ProfileWithFD pfd = new ProfileWithFD();
        pfd.iProfile = pr;
        pfd.iFDMap = new HashMap<String, String>();
        pfd.iFDMap.put( "sub1", "fd-for-sub1" );
        // A profile stores its provider names as one string wrapped in bars, here |prov|.
        Profile prb = (Profile) back( 12, store.AddRecord( 12, pr ) );
        assertParams( prb );
        assertEquals( "|prov|", prb.iProviderNames );
        // A dbProfile with a connected provider also stores the connected names and a count of
        // compatible connected providers, 1 here.
        dbProfile connected = new dbProfile( pr, true );
        connected.AddProviderConnection( "prov" );
        Profile conb = (Profile) back( 12, store.AddRecord( 12, connected ) );
        assertEquals( "|prov|", conb.iConnectedProviderNames );
        assertEquals( 1, conb.iCompatibleConnectedProviders.intValue() );
        assertEquals( "|prov|", conb.iProviderNames );
        pr.iParams.addElement( quality );
        // Adding the ProfileWithFD stores the profile, now holding three parameters, in table 12.
        assertEquals( 3, ((Profile) back( 12, store.AddRecord( 12, pfd ) )).iParams.size() );

        // Queries the tables directly to show that the descriptor was saved exactly once, joined
        // to the TargetVideoQuality parameter of sub-job sub1.
        PreparedStatement q = store.get_connectionManager().getConnection().prepareStatement(
            "SELECT f.fd FROM formatdescriptor f JOIN parameters p ON p.iRec = f.parameterRowId"
            + " WHERE p.iName = ? AND p.iProfileSubJobID = ?" );
        q.setString( 1, "TargetVideoQuality" );
        q.setString( 2, "sub1" );
        ResultSet rs = q.executeQuery();
        assertTrue( rs.next() );
        assertEquals( "fd-for-sub1", rs.getString( 1 ) );
        assertFalse( rs.next() );

        // Table 4 holds two messages, table 12 holds three profiles, and every other table holds
        // one record.
        for( int table = 0; table <= 11; table++ )
            assertEquals( table == 4 ? 2 : 1, store.GetNumRecords( table ), "table " + table );
        assertEquals( 3, store.GetNumRecords( 12 ) );
    }

    @Test
    void aServiceRowWithoutItsParameterTypesStillLoads() throws Exception
    {
        ServiceInfo si = new ServiceInfo();
        si.iName = "transcode";
        int id = store.AddRecord( 2, si );
        // Nulls the parameter-type column directly in the table; the service must still load, with
        // null types.
        store.get_connectionManager().executeUpdate( "UPDATE services SET iRequiredParameterTypes = NULL" );
        ServiceInfo sb = (ServiceInfo) back( 2, id );
        assertEquals( "transcode", sb.getName() );
        assertNull( sb.iRequiredParameterTypes );

        // setField given null also leaves the field null instead of failing.
        dbServiceInfo d = new dbServiceInfo();
        d.setField( dbServiceInfo.fReqParms, null );
        assertNull( d.iRequiredParameterTypes );
    }

    @Test
    void aJobNameParameterIsStoredAsGiven() throws Exception
    {
        JobParameterList jp = new JobParameterList();
        // The value contains an apostrophe, and the add must change neither the caller's parameter
        // nor the stored copy.
        Parameter name = param( "JOBINFO_NAME", "it's mine", false );
        jp.addElement( name );
        int id = store.AddRecord( 10, jp );
        assertEquals( "it's mine", name.getValue() );
        assertEquals( "it's mine", ((JobParameterList) back( 10, id )).elementAt( 0 ).getValue() );
    }

    @Test
    void findsJobsByExampleSortedAndProfilesWithoutDetails() throws Exception
    {
        JobInfo2 a = job( "J1", "bob", 1 ), b = job( "J2", "ann", 1 ), c = job( "J3", "bob", 2 );
        // With priorities 10 and 70 and iPriority as the sort column, J3 comes before J1, so the
        // sort is highest first.
        a.setPriority( 10 );
        c.setPriority( 70 );
        int ia = store.AddRecord( 0, a );
        store.AddRecord( 0, b );
        int ic = store.AddRecord( 0, c );

        dbJobInfo byUser = new dbJobInfo();
        byUser.setUser( "bob" );
        assertArrayEquals( new int[] { ic, ia }, ids( store.GetRecords( 0, byUser, new String[] { "iPriority" } ) ) );
        // Adding state 2 to the example narrows bob's jobs to J3 alone.
        byUser.setState( 2 );
        assertEquals( ic, store.GetRecord( 0, byUser ).GetRecID() );
        byUser.setUser( "nobody" );
        assertNull( store.GetRecords( 0, byUser, null ) );
        assertEquals( 3, store.AllRecords( 0, null ).length );
        JobInfo2 unnamed = job( "J4", "cy", 1 ), named = job( "J5", "cy", 1 );
        // An example with a null name matches only the job named with the empty string, not the
        // one named "null" nor the earlier jobs whose name was never set.
        unnamed.setName( "" );
        named.setName( "null" );
        int iu = store.AddRecord( 0, unnamed );
        store.AddRecord( 0, named );
        dbJobInfo noName = new dbJobInfo();
        noName.setName( null );
        assertArrayEquals( new int[] { iu }, ids( store.GetRecords( 0, noName, null ) ) );

        Profile pr = new Profile();
        pr.iName = "hd";
        pr.iServiceName = "transcode";
        withParams( pr.iParams );
        store.AddRecord( 12, pr );
        dbProfile byName = new dbProfile();
        byName.setName( "hd" );
        // GetRecordsNoDetails returns the profile without its parameters, while GetRecords fills
        // in both of them.
        assertEquals( 0, ((Profile) store.GetRecordsNoDetails( 12, byName, null )[0].GetXMLDoc()).iParams.size() );
        assertEquals( 2, ((Profile) store.GetRecords( 12, byName, null )[0].GetXMLDoc()).iParams.size() );
    }

    @Test
    void updatesChangeOnlyTheSetFields() throws Exception
    {
        int a = store.AddRecord( 0, job( "J1", "bob", 1 ) );
        int b = store.AddRecord( 0, job( "J2", "ann", 1 ) );
        JobInfo2 change = new JobInfo2();
        change.setID( new JobID( "J1" ) );
        change.iState = new SimpleInteger( 3 );
        change.setName( "done" );

        // Only the set fields change (state, name and id), leaving the stored user and status in
        // place.
        assertTrue( store.UpdateRecord( 0, a, new dbJobInfo( change, false ) ) );
        JobInfo ja = (JobInfo) back( 0, a );
        assertEquals( 3, ja.getState() );
        assertEquals( "done", ja.getName() );
        assertEquals( "bob", ja.getUser() );
        assertEquals( "queued J1", ja.getJobStatus().getStatusName() );

        change.iState = new SimpleInteger( 4 );
        // Both records get the change, so b takes state 4 and id J1 while keeping its user ann.
        assertEquals( 2, store.UpdateRecords( 0, new int[] { a, b },
            new DMSBase[] { new dbJobInfo( change, false ), new dbJobInfo( change, false ) } ) );
        JobInfo jb = (JobInfo) back( 0, b );
        assertEquals( 4, jb.getState() );
        assertEquals( "ann", jb.getUser() );
        assertEquals( "J1", jb.getID().toString() );

        JobInfo2 rename = new JobInfo2();
        rename.setName( "renamed" );
        assertTrue( store.UpdateRecord( 0, b, new dbJobInfo( rename, false ) ) );
        assertEquals( "renamed", ((JobInfo) back( 0, b )).getName() );
    }

    @Test
    void aJobReplaceStatementTakesItsTextAsParameters() throws Exception
    {
        // Both the user and the name contain apostrophes. makeUpdateFromObj returns SQL with
        // placeholders and appends the text values in order, which are bound as strings starting
        // at index 1; the record id 77 becomes the row's iID.
        JobInfo2 j = job( "J1", "o'hara", 1 );
        j.setName( "it's done" );
        Vector<String> values = new Vector<String>();
        PreparedStatement ps = store.get_connectionManager().getConnection().prepareStatement(
            ((JobTable) store._tables[0]).makeUpdateFromObj( 77, j, values ) );
        for( int i = 0; i < values.size(); i++ )
            ps.setString( i + 1, values.get( i ) );
        assertEquals( 1, ps.executeUpdate() );
        // Reading the row back by iID '77' shows the text stored unaltered and the state as an
        // integer.
        ResultSet rs = store.get_connectionManager().executeQuery( "SELECT iUser, iName, iStatusName, iState FROM jobs WHERE iID = '77'" );
        assertTrue( rs.next() );
        assertEquals( "o'hara", rs.getString( 1 ) );
        assertEquals( "it's done", rs.getString( 2 ) );
        assertEquals( "queued J1", rs.getString( 3 ) );
        assertEquals( 1, rs.getInt( 4 ) );
    }

    @Test
    void parameterListsReadWhileAnotherTableDeletesKeepTheirOwnParameters() throws Exception
    {
        // A second thread repeatedly deletes a missing record from table 8 while this thread keeps
        // reading the job parameter list in table 10. Any read that does not see exactly its two
        // parameters is counted as wrong, and that count must stay zero.
        int id = store.AddRecord( 10, withParams( new JobParameterList() ) );
        Thread deleter = new Thread( () -> {
            try {
                // Five thousand calls keep the deleter running long enough for many reads to
                // overlap it.
                for( int i = 0; i < 5000; i++ )
                    store.DeleteRecord( 8, 999 );
            } catch( BrokerStoreException e ) {
                throw new RuntimeException( e );
            }
        } );
        deleter.start();
        int wrong = 0;
        while( deleter.isAlive() )
            if( ((JobParameterList) back( 10, id )).size() != 2 )
                wrong++;
        deleter.join();
        assertEquals( 0, wrong );
    }

    @Test
    void deletesRecordsAndTablesWithTheirParameters() throws Exception
    {
        int a = store.AddRecord( 0, job( "J1", "bob", 1 ) );
        int b = store.AddRecord( 0, job( "J2", "ann", 1 ) );
        int c = store.AddRecord( 0, job( "J3", "cy", 1 ) );
        assertTrue( store.DeleteRecord( 0, a ) );
        assertFalse( store.DeleteRecord( 0, a ) );
        assertNull( store.GetRecord( 0, a ) );
        assertEquals( 2, store.GetNumRecords( 0 ) );
        // The unknown id 99 is skipped, so only b and c are counted.
        assertEquals( 2, store.DeleteRecords( 0, new int[] { b, c, 99 } ) );
        assertEquals( 0, store.GetNumRecords( 0 ) );

        store.AddRecord( 10, withParams( new JobParameterList() ) );
        store.AddRecord( 10, withParams( new JobParameterList() ) );
        // DeleteTable by name empties table 10 and also removes that table's rows from the shared
        // parameters table, which is counted directly afterwards.
        store.DeleteTable( "jobparameters" );
        assertEquals( 0, store.GetNumRecords( 10 ) );
        assertNull( store.AllRecords( 10, null ) );
        ResultSet rs = store.get_connectionManager().executeQuery( "SELECT COUNT(*) FROM parameters" );
        rs.next();
        assertEquals( 0, rs.getInt( 1 ) );
    }

    @Test
    void dumpsATableIntoATextArea() throws Exception
    {
        store.AddRecord( 6, user( "bob" ) );
        store.AddRecord( 6, user( "ann" ) );
        JTextArea ta = new JTextArea();
        // The dump must begin with the table name and a newline and then include the stored field
        // values.
        store.DumpTable( "users", ta );
        String text = ta.getText();
        assertTrue( text.startsWith( "users\n" ), text );
        assertTrue( text.contains( "bob" ) && text.contains( "Real ann" ), text );
    }

    @Test
    void cleanStartEmptiesAndAReopenedStoreFindsTheRecords() throws Exception
    {
        // The job add runs in an explicit transaction committed before EndSession, and the user
        // add runs outside one. Both must be visible to a new store opened on the same database
        // path, the temporary folder plus /dmsdb.
        store.BeginTransaction();
        int a = store.AddRecord( 0, job( "J1", "bob", 1 ) );
        store.CommitTransaction();
        store.AddRecord( 6, user( "bob" ) );
        store.EndSession();

        SQLBrokerStore again = new HSQLBrokerStore( dir.getPath() + "/dmsdb", "dms", "secret", null );
        again.StartSession( false );
        assertEquals( "bob", ((JobInfo) again.GetRecord( 0, a ).GetXMLDoc()).getUser() );
        assertEquals( 1, again.GetNumRecords( 6 ) );
        // An add after reopening gets an id above a; the rollback that follows only has to
        // complete without throwing.
        assertTrue( again.AddRecord( 0, job( "J2", "ann", 1 ) ) > a );
        again.RollBackTransaction();

        // StartSession(true) on the reopened store empties both tables.
        again.StartSession( true );
        assertEquals( 0, again.GetNumRecords( 0 ) );
        assertNull( again.AllRecords( 6, null ) );
    }

    @Test
    void failuresToBuildTablesOrRunQueriesAreThrown() throws Exception
    {
        // A second database under "other" has its connection closed before StartSession, so
        // building its tables fails with BrokerStoreException; a query on a table that does not
        // exist surfaces as SQLException from the connection manager.
        SQLBrokerStore broken = new HSQLBrokerStore( dir.getPath() + "/other", "dms", "secret", null );
        broken.get_connectionManager().getConnection().close();
        assertThrows( BrokerStoreException.class, () -> broken.StartSession( false ) );
        assertThrows( SQLException.class, () -> store.get_connectionManager().executeQuery( "SELECT * FROM nosuchtable" ) );
    }

    @Test
    void aReconnectGivesTheTablesTheNewConnection() throws Exception
    {
        // After the shared connection is closed, Reconnect given a transmit failure must leave
        // both a parameter table and the jobs table working.
        store.get_connectionManager().getConnection().close();
        store.Reconnect( new SQLException( "DBComms.transmit failed" ) );
        assertParams( back( 10, store.AddRecord( 10, withParams( new JobParameterList() ) ) ) );
        assertEquals( "bob", ((JobInfo) back( 0, store.AddRecord( 0, job( "J1", "bob", 1 ) ) )).getUser() );
    }

    @Test
    void aBackupConnectionGetsEveryChange() throws Exception
    {
        // Uses main and backup in-memory databases, with the table created on both, so every write
        // has somewhere to be copied.
        ConnectionManager cm = new ConnectionManager( "main", "backup", "SA", "", true, "org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:mem:" );
        for( Connection c : new Connection[] { cm.getConnection(), cm.getBackUpConnection() } )
            c.createStatement().execute( "CREATE TABLE t (iRec INTEGER, v VARCHAR(20))" );
        DBStatement insert = cm.createPreparedInsert( "t", new String[] { "iRec", "v" } );
        insert.setInt( 1, 1 );
        insert.setString( 2, "one" );
        insert.executeUpdate();
        DBStatement batch = cm.createBatch( "t" );
        // Batch values are raw SQL text, so the string carries its own quotes and the number does
        // not; after the prepared insert, this batch and a commit, the backup holds both rows.
        batch.addToBatch( DBStatement.Insert_Rec, new SQLParameter[] { new SQLParameter( "iRec", "2" ), new SQLParameter( "v", "'two'" ) } );
        batch.executeBatch();
        cm.commit();
        ResultSet rs = cm.getBackUpConnection().createStatement().executeQuery( "SELECT v FROM t ORDER BY iRec" );
        assertTrue( rs.next() );
        assertEquals( "one", rs.getString( 1 ) );
        assertTrue( rs.next() );
        assertEquals( "two", rs.getString( 1 ) );
    }

    @Test
    void aTableIndexPastTheLastIsRefused()
    {
        // Index 14 is refused with a Table Index Out Of Range message rather than a null result.
        BrokerStoreException e = assertThrows( BrokerStoreException.class, () -> store.GetRecord( 14, 1 ) );
        assertTrue( e.getMessage().contains( "Table Index Out Of Range" ) );
    }
}
