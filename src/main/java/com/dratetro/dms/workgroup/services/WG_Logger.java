/*
 * Keeps a single instance behind GetLogger and synchronizes every public method, so lines from
 * different threads do not interleave and the shared SimpleDateFormat, which is not thread-safe,
 * is used by one thread at a time. Nothing reaches the file until SetFileLogging has opened one.
 * Log builds a line and may pad or wrap it, and write appends the line while counting lines for
 * the cap.
 */
package com.dratetro.dms.workgroup.services;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The one logger the program shares. Lines go to the log file while the file level is not 0;
 * the user level is kept for the program's own views.
 */
public class WG_Logger implements LoggerInterface
{
    private static final WG_Logger s_logger = new WG_Logger();

    private int _userLevel = 0;
    private int _fileLevel = 0;
    private File _file = null;
    private Writer _out = null;
    private int _fileLines = 0;
    private int _maxFileLines = 0;
    private boolean _autoFormat = false;
    private int _whoWidth, _whichWidth, _levelWidth, _lineWidth;
    private boolean _wrap;
    private final SimpleDateFormat _time = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.SSS" );

    public static LoggerInterface GetLogger()
    {
        return s_logger;
    }

    public synchronized void Log( String msg, int level, String who, String which )
    {
        // The line's own level is printed, not compared with the file level.
        if( _out == null || _fileLevel == 0 )
            return;
        String line = _time.format( new Date() ) + " " + column( "" + level, _levelWidth ) + " "
            + column( who, _whoWidth ) + " " + column( which, _whichWidth ) + " " + msg;
        // With a width of 10 and a 25-character line, wrap gives pieces 0-9, 10-19 and 20-24 on
        // three lines; without wrap only the first 10 characters remain.
        if( _autoFormat && _lineWidth > 0 && line.length() > _lineWidth ) {
            StringBuilder b = new StringBuilder( line.substring( 0, _lineWidth ) );
            for( int i = _lineWidth; _wrap && i < line.length(); i += _lineWidth )
                b.append( "\n" ).append( line.substring( i, Math.min( line.length(), i + _lineWidth ) ) );
            line = b.toString();
        }
        write( line );
    }

    public synchronized void Log( String msg )
    {
        if( _out != null && _fileLevel != 0 )
            write( msg );
    }

    public synchronized void SetLogLevel( int userLevel, int fileLevel )
    {
        _userLevel = userLevel;
        _fileLevel = fileLevel;
    }

    public synchronized int getUserLogLevel()
    {
        return _userLevel;
    }

    public synchronized int getFileLogLevel()
    {
        return _fileLevel;
    }

    public synchronized void SetFileLogging( String path )
    {
        close();
        if( path == null )
            return;
        try {
            File f = new File( path );
            if( f.getParentFile() != null )
                f.getParentFile().mkdirs();
            // Counts the lines already in the file so that the cap in write includes them.
            _fileLines = f.exists() ? Files.readAllLines( f.toPath() ).size() : 0;
            _out = new FileWriter( f, true );
            _file = f;
        }
        catch( IOException e ) {
            // The logger stays closed after a failure, so later lines are dropped until a path
            // opens.
            System.err.println( "WG_Logger: cannot open " + path + ": " + e );
        }
    }

    /** userLines bounds the user's view, which the program keeps itself. */
    public synchronized void SetMaxLogLines( int userLines, int fileLines )
    {
        _maxFileLines = fileLines;
    }

    public synchronized void SetAutoFormat( boolean on, int whoWidth, int whichWidth, int levelWidth, int lineWidth, boolean wrap )
    {
        _autoFormat = on;
        _whoWidth = whoWidth;
        _whichWidth = whichWidth;
        _levelWidth = levelWidth;
        _lineWidth = lineWidth;
        _wrap = wrap;
    }

    private String column( String text, int width )
    {
        // String.valueOf turns a null who or which into "null", and text that is already as wide
        // as its column is never cut.
        StringBuilder b = new StringBuilder( String.valueOf( text ) );
        while( _autoFormat && b.length() < width )
            b.append( ' ' );
        return b.toString();
    }

    private void write( String text )
    {
        // The -1 limit keeps trailing empty pieces, so a wrapped three-line entry counts 3 and
        // text that ends in a newline counts one extra.
        int lines = text.split( "\n", -1 ).length;
        try {
            // With a cap of 100 and 99 lines written, a 3-line entry makes 102, so the file is
            // reopened empty and the count ends at 3.
            if( _maxFileLines > 0 && _fileLines + lines > _maxFileLines ) {
                _out.close();
                _out = new FileWriter( _file, false );
                _fileLines = 0;
            }
            _out.write( text + "\n" );
            _out.flush();
            _fileLines += lines;
        }
        catch( IOException e ) {
            System.err.println( "WG_Logger: cannot write " + _file + ": " + e );
        }
    }

    private void close()
    {
        try {
            if( _out != null )
                _out.close();
        }
        catch( IOException e ) {
            // nothing more to write to it
        }
        // Cleared even when close fails, so Log then treats the logger as closed.
        _out = null;
        _file = null;
    }
}
