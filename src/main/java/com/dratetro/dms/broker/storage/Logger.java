/*
 * Writes a single shared plain-text broker log with elapsed-time stamps, and when profiling is on
 * it times method calls by pairing entry and exit messages. GetLogger creates the one instance on
 * its first call, and the constructor deletes any existing file of that name. logit stamps each
 * message and folds identical consecutive messages into a repeat count. It also keeps a stack of
 * open entries and per-message call totals. Past about a million bytes it calls limitLog, which
 * truncates the file but keeps those totals. All I/O errors are swallowed, and a file that failed
 * to open leaves the logger silent.
 */
package com.dratetro.dms.broker.storage;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Vector;

//-----------------------------------------------------------------------------------------------------------------------------
class Logger
{
    // Values for Log Record Types
    public static final int Log_ERR_Info        = 16;
    /**
     * logit compares these codes for exact equality in a switch, so OR-ing two of them together
     * falls to the default case.
     */
    public static final int Log_ERR_Warning     = 32;
    public static final int Log_ERR_Error       = 64;
    public static final int Log_ERR_Fatal       = 128;
    // Values for Function Log Entries
    public static final int Log_Entry_Method    = 256;
    public static final int Log_Exit_Method     = 1024;
    public static final int Log_DBG_Info        = 512;
    private boolean         _Profile        = false;
    private int             _EntryLevel     = 0;
    private RandomAccessFile _Log;
    private String          _lastS          = null;
    /**
     * _repeats counts suppressed duplicates of _lastS. It starts at -1 and is set to 0 once the
     * constructor has written the header.
     */
    private int             _repeats        = -1;
    private long            _baseTime       = 0;

    /**
     * Parallel stacks of open method names and their entry times, used only while profiling.
     */
    private Vector          _entries        = new Vector(10, 10);
    private Vector          _entryTime      = new Vector(10, 10);

    /**
     * Parallel per-message tables kept at the same index: name, number of timed calls and total
     * elapsed ms. limitLog writes them back after truncating.
     */
    private Vector          _allEntries     = new Vector(10, 10);
    private Vector          _allNumTimes    = new Vector(10, 10);
    private Vector          _allTotTimes    = new Vector(10, 10);
    //-----------------------------------------------------------------------------------
    private Logger(String name){
        _Log = null;
        String logname = name;
        _baseTime = System.currentTimeMillis();
        File f = null;
        try {
            // A null or empty name falls back to BrokerLog followed by the start time in ms and
            // .txt.
            if ((name == null) || name.equals(""))
                logname = new String("BrokerLog" + _baseTime + ".txt");
            f = new File(logname);
            // Any existing file is deleted so each run starts with an empty log. If opening fails,
            // _Log stays null and every later write does nothing.
            if (f.exists()) f.delete();
            // Open the file for read & write.

            _Log = new RandomAccessFile(f, "rw");

        } catch (Exception e){
        }
        writeBytes(" HH:MM:SS\n");
        _repeats = 0;
    }
    //----------------------------------------------------------------------------------
    private void writeBytes(String s) {
        if (_Log != null) {
            try {
                _Log.writeBytes(s);
            } catch (Throwable t) {
            }
        }
    }
    //----------------------------------------------------------------------------------
    private static Logger _TheLogger = null;
	
    public static Logger GetLogger(String logname){
        // Only the first call's name is used; later calls return the same instance whatever their
        // argument.
        if (_TheLogger == null)
            _TheLogger = new Logger(logname);
        return _TheLogger;
    }

    public void TurnOnProfile( boolean doProfile) {
        _Profile = doProfile;
    }
	
    public synchronized void logit(int info, String message){
        if (_Log == null) return;
        try {
            // Past 1,000,000 bytes the file is cut back by limitLog before this message is
            // written.
            if (_Log.length() > 1000000)
                limitLog();

            // With profiling off, a message equal to the previous one is only counted. With
            // profiling on nothing is suppressed, since the entry and exit bookkeeping below runs
            // only for messages that are written.
            if (!_Profile && (_lastS != null) && (_lastS.equals(message))){
                _repeats++;
            }
            else {
                // Write This Log Msg and write the time
                _lastS = new String(message);
                // Elapsed ms are split into hours, minutes, seconds and hundredths. For example,
                // 3,723,450 ms gives 1 h, 2 min, 3 s and 45, stamped @01:02:03:45.
                long time = System.currentTimeMillis() - _baseTime;
                long hTime = time;
                int hr = (int)(time / 3600000);
                time = time - (hr * 3600000);
                int min = (int)(time / 60000);
                time = time - (min * 60000);
                int sec = (int)(time / 1000);
                time = time - (sec * 1000);
                int hs = (int)(time / 10);
                // A pending repeat count is flushed on its own line before the new message. The
                // extra spaces for three- and four-digit hours keep it lined up with the wider
                // stamps.
                if (_repeats > 0){
                    writeBytes("\n");
                    if (hr >= 1000)
                        writeBytes(" ");
                    if (hr >= 100)
                        writeBytes(" ");
                    writeBytes("                      REPEATED " + _repeats + "\n");
                    _repeats = 0;
                }
                String tout = "\n";
                if (hr < 10) tout = tout + "@0" + hr;
                else tout = tout + "@" + hr;
                if (min < 10) tout = tout + ":0" + min;
                else tout = tout + ":" + min;
                if (sec < 10) tout = tout + ":0" + sec;
                else tout = tout + ":" + sec;
                if (hs < 10) tout = tout + ":0" + hs + "  ";
                else tout = tout + ":" + hs + "  ";
                switch (info)
                {
                case Log_ERR_Info:  writeBytes(tout + "INFO___"); break;
                case Log_ERR_Warning: writeBytes(tout + "WARN___"); break;
                case Log_ERR_Error: writeBytes(tout + "ERROR__"); break;
                // Fatal entries put Err__ on a second line, indented by the width of the stamp.
                case Log_ERR_Fatal: writeBytes(tout + "**FATAL\n");
                    for (int i=0; i<tout.length(); i++) writeBytes(" ");
                    writeBytes("  Err__");
                    break;
                case Log_Entry_Method:
                    // Entries are pushed only while profiling. The number shown is the stack depth
                    // after the push.
                    if (_Profile){
                        _entries.addElement(message);
                        _entryTime.addElement(new Long(hTime));
                        _EntryLevel++;
                    }
                    writeBytes("\n" + tout + "Enter__(" + _entries.size() + ") ");
                    break;
                case Log_Exit_Method:
                    if (_Profile){
                        int lastEntry = _entries.size()-1;
                        String entry = (String)_entries.elementAt(lastEntry);
                        _entries.remove(lastEntry);
                        // A mismatched exit is taken to mean that inner exits were never logged.
                        // Each unmatched entry is popped with a marker until the name matches or
                        // the stack empties. If the stack empties, the time stack is reset and no
                        // timing is recorded.
                        if (!entry.equals(message)){//assume problem with missing return;
                            while (!entry.equals(message)){
                                writeBytes(tout + "Exit__??? (Exit Call Missing)");
                                _EntryLevel--;
                                _entryTime.remove(lastEntry);
                                if (_entries.size() == 0){
                                    entry = null;
                                    _entryTime = new Vector(10, 10);
                                    break;
                                }
                                else {
                                    lastEntry = _entries.size()-1;
                                    entry = (String)_entries.elementAt(lastEntry);
                                    _entries.remove(lastEntry);
                                }
                            }
                        }
                        if (entry != null){
                            _EntryLevel--;
                            // Elapsed time is split into whole seconds and leftover ms for
                            // display, so 2,345 ms prints as 2.345 (2345).
                            long entryTime = ((Long)_entryTime.elementAt(lastEntry)).longValue();
                            entryTime = hTime - entryTime;
                            _entryTime.remove(lastEntry);
                            long s = entryTime / 1000;
                            long m = entryTime - (s * 1000);
                            boolean found = false;
                            int j = 0;
                            // A linear search finds this message's running totals; j is their
                            // index when found.
                            if (_allEntries.size()>0){
                                for (j=0; j<_allEntries.size(); j++){
                                    String ent=(String)_allEntries.elementAt(j);
                                    if (ent.equals(message)){
                                        found = true;
                                        break;
                                    }
                                }
                            }
                            if (!found){
                                _allEntries.addElement(message);
                                _allNumTimes.addElement(new Long(1));
                                _allTotTimes.addElement(new Long(entryTime));
                            }
                            else {
                                // Repeat calls update the count and the total and print the
                                // integer mean. For example, a previous total of 300 ms over one
                                // call plus 500 ms now gives n of 2 and an average of 400 ms. A
                                // first call is only recorded.
                                long n = ((Long)_allNumTimes.elementAt(j)).longValue();
                                n+=1;
                                _allNumTimes.setElementAt(new Long(n), j);
                                long t = ((Long)_allTotTimes.elementAt(j)).longValue();
                                _allTotTimes.setElementAt(new Long(t + entryTime), j);
                                writeBytes(tout + "______Avg time in " + message +
                                   " = " + ((t+entryTime) / n) + "ms   (index=" + j +
                                   ", lastTot=" + t + ", numTimes=" + n + ")");
                            }
                            writeBytes(tout + "Exit__(" + (_EntryLevel + 1) + ") " + s + "."
                                      + m + " (" + entryTime + ")  __");
                        }
                        // The clamp keeps the depth from going negative after unbalanced exits.
                        if (_EntryLevel < 0)
                            _EntryLevel = 0;
                    }
                    break;
                case Log_DBG_Info: writeBytes(tout + "_______"); break;
                // Unknown codes get only a line break before the message.
                default: writeBytes("\n"); break;
                }
                writeBytes(message);
            }
        } catch (Throwable t) {
        }
    }
    //----------------------------------------------------------------------------------------
    private void limitLog()
    {
        try {
            // Shrinking the file to one byte and seeking to 0 makes the following writes start
            // again at the beginning of the file.
            _Log.setLength(1);
            _Log.seek(0);
            writeBytes("Log has been truncated due to length, Call averages have been preserved:\n");
            String s;
            long n;
            long t;
            // Per-message averages survive truncation. Every stored entry starts with a count of
            // 1, so n is never zero here.
            for (int i=0; i<_allEntries.size(); i++){
                s = (String)_allEntries.elementAt(i);
                n = ((Long)_allNumTimes.elementAt(i)).longValue();
                t = ((Long)_allTotTimes.elementAt(i)).longValue();
                writeBytes("          Avg time in " + s + "= " + (t / n) + "ms   (Tot=" + t + ", numTimes=" + n + ")\n");
            }
            writeBytes(" ");
            writeBytes(" ");
            // The column header is written again as at startup. Resetting _repeats drops any count
            // not yet flushed.
            writeBytes(" HH:MM:SS\n");
            _repeats = 0;
        }
        catch (Exception e){}
    }
}
