/*
 * Declares the log operations the program uses: posting formatted or raw lines, setting the two
 * levels, choosing the output file, capping its length and switching on column formatting.
 */
package com.dratetro.dms.workgroup.services;

/**
 * The program's log: a user level and a file level, and the file the lines go to.
 */
public interface LoggerInterface
{
    /** Posts one line: the time, level, who, which and the message. */
    void Log( String msg, int level, String who, String which );

    /** Posts the message as it is, such as a stack trace. */
    void Log( String msg );

    /**
     * The user level is kept for callers to read back, while WG_Logger checks the file level
     * before writing.
     */
    void SetLogLevel( int userLevel, int fileLevel );

    int getUserLogLevel();

    int getFileLogLevel();

    /** Opens path for appending, creating its folders; null turns file output off. */
    void SetFileLogging( String path );

    /** The file starts over once it holds fileLines lines. */
    void SetMaxLogLines( int userLines, int fileLines );

    /**
     * While on, the who, which and level columns are padded to their widths, and a line longer
     * than lineWidth is continued on further lines (wrap) or cut there.
     */
    void SetAutoFormat( boolean on, int whoWidth, int whichWidth, int levelWidth, int lineWidth, boolean wrap );
}
