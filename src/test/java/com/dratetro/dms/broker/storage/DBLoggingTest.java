/*
 * Checks that a file store writes its notes to a dated DB log under the home folder once the
 * filedebug property is set, and that SetLoging turns those notes off and back on. Both system
 * properties are set before the store is constructed, and the log is then found by name anywhere
 * under the temporary home.
 */
package com.dratetro.dms.broker.storage;

import static com.dratetro.dms.broker.storage.FileBrokerStoreTest.job;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The store's DB log file, from the system properties and SetLoging. */
class DBLoggingTest
{
    @TempDir
    File home;

    @Test
    void storeNotesGoToTheDatedLogWhileFileLoggingIsOn() throws Exception
    {
        System.setProperty( "user.home", home.getPath() );
        System.setProperty( "com.dratetro.dms.broker.db.filedebug", "1048576" );
        FileBrokerStore store = new FileBrokerStore( home.getPath() );
        store.StartSession( false );
        store.AddRecord( 0, job( "J1", "bob", 1 ) );

        // The expected name comes from today's date, so a run that crosses midnight between the
        // store's write and this line would look for a file that does not exist.
        String name = "DB_Log." + new SimpleDateFormat( "yyyy-MM-dd" ).format( new Date() ) + ".01.txt";
        Path log;
        // Only the file name is pinned, not its folder, so the whole home tree is walked;
        // try-with-resources closes the stream.
        try( Stream<Path> files = Files.walk( home.toPath() ) ) {
            // If no file has that name, orElseThrow fails the test with NoSuchElementException.
            log = files.filter( p -> p.getFileName().toString().equals( name ) ).findFirst().orElseThrow();
        }
        List<String> lines = Files.readAllLines( log );
        assertTrue( lines.stream().anyMatch( l -> l.contains( "FileStore" ) && l.contains( "StartSession" ) ), lines.toString() );
        assertTrue( lines.stream().anyMatch( l -> l.contains( "AddRecord" ) && l.contains( "jobs" ) ) );
        // Every log line must stay within 120 characters.
        assertTrue( lines.stream().allMatch( l -> l.length() <= 120 ) );

        store.SetLoging( false );
        // Equal line counts before and after an add with logging off show that the add wrote
        // nothing to the log.
        int before = Files.readAllLines( log ).size();
        store.AddRecord( 0, job( "J2", "ann", 1 ) );
        assertEquals( before, Files.readAllLines( log ).size() );

        store.SetLoging( true );
        store.AddRecord( 0, job( "J3", "cy", 1 ) );
        // A strictly larger count shows that turning logging back on appends to the same dated
        // file.
        assertTrue( Files.readAllLines( log ).size() > before );
    }
}
