/*
 * Stores string records in one random-access file that starts with an 8-byte header holding the
 * live record count and the total slot count. Each record that follows has three ints (byte length
 * of the text, distance to the next record, and an ID where 0 marks a deleted slot), then the text
 * as 2-byte chars padded with spaces. Records are appended at the end of the file, deleted by
 * zeroing their ID, rewritten in place when the text does not grow, and found by a forward scan
 * that skips zeroed IDs. Every change rewrites the header through writeIndex, and ForceUpdate
 * compacts the file by copying the live records named in a vector into a temporary file that then
 * replaces the store file. All public methods are synchronized and share one RandomAccessFile and
 * its file pointer; after close, every method that touches the file throws.
 */
package com.dratetro.dms.broker.storage;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

class FBIO
{
    private boolean DEBUG = false; 
    public static final long kRecsStart   = 8L; // 2 ints = recs in file + total recs
    /**
     * Byte offsets inside a record header: the distance-to-next int sits at 4, the ID at 8, and
     * the text starts at 12, which is also the header size counted in every record's distance.
     */
    public static final int kNextRecOffset = 4;
    public static final int kRecIDOffset   = 8;
    public static final int kRecStringOffset   = 12;
    
    
    /**
     * Text bytes plus padding are rounded up to a multiple of this, so each appended slot spans 12
     * header bytes plus a multiple of 128 bytes.
     */
    public static final int kPadTo     = 128;
    
    private String _path;
    private File   _pFile;
    private RandomAccessFile _File;
    /**
     * Slots in the file, deleted ones included; ForceUpdate brings it back down to the live count.
     */
    private int _totalRecsInFile;
    private int _validRecsInFile;
    /**
     * End of the region ReadNextRecIndex scans. For a file opened empty it stays 0 until the first
     * append, and after a header with no live records it is kRecsStart, so no bytes past the
     * header are scanned.
     */
    private long _EOF;
    private String _thisID;
    
    private FBIO() {
        // empty
    }
    
    public FBIO(String path, String qName) throws BrokerStoreException
    {
        try
        {
            _thisID = qName;
            _path = path;
            _pFile = new File(_path);
            _File = new RandomAccessFile(_pFile, "rw");
            _totalRecsInFile = 0;
            _validRecsInFile = 0;
            
            // A zero-length file gets no header read, and the writeIndex call below gives it an
            // 8-byte header of zeros.
            if (_File.length() > 0)
            { // existing file
                _File.seek(0L);
                _validRecsInFile  = _File.readInt();
                // A zero live count also drops the stored total, so the file is treated as holding
                // no slots.
                if (_validRecsInFile == 0) 
                { // no valid records - reset
                    _totalRecsInFile  = 0;
                    _EOF = kRecsStart;
                }
                else
                {
                    _totalRecsInFile  = _File.readInt();
                    _EOF = _File.length();   
                }
            }
            
            // force it out
            writeIndex();
            
        }
        catch (Exception e)
        {
            // The handle is closed before rethrowing so a failed constructor leaves no open file.
            try { if (_File != null) _File.close(); } catch (IOException ce) { }
            throw new BrokerStoreException(BrokerStoreException.IOErr + " " + e.toString());
        }
        
    }// end constructor
    
    public synchronized void close() throws BrokerStoreException
    {
        try
        {
            _File.close();
            _File = null;
            // With the handle set to null, later calls that need the file throw NoFileOpenErr
            // instead of failing on a closed stream.
            _validRecsInFile = 0;
        }
        catch (Exception e)
        {
            throw new BrokerStoreException(BrokerStoreException.IOErr + " " + e.toString());
        }
    }
    
    public synchronized void copyTo(RandomAccessFile toFile) throws BrokerStoreException
    {
        boolean didCopy = false;
        if (toFile == null)
            throw new BrokerStoreException(BrokerStoreException.BadParameterErr + " -copyTo");
        if (_File == null)
            throw new BrokerStoreException(BrokerStoreException.NoFileOpenErr + " @FBIO-copyTo");
        
        try
        {
            long l = _File.length();
            // The copy runs in 2-byte chars, so length/2 iterations reach the end of an
            // even-length file; the target is written from its start.
            l = l/2;
            _File.seek(0L);
            char c;
            toFile.seek(0L);
            for (int i = 0; i < l; i++)
            {
                c = _File.readChar();
                toFile.writeChar(c);
            }
            didCopy = true;
        }
        catch (Exception e)
        {
        }
        
        // Any exception during the copy is reported here as IOErr rather than passed on.
        if (didCopy == false)
            throw new BrokerStoreException(BrokerStoreException.IOErr + "@FBIO-copyTo");
        
    }// end copyTo
    
    
    public synchronized void DeleteRec(RecordIndex rec) throws BrokerStoreException
    {
        if (rec == null)
            throw new BrokerStoreException(BrokerStoreException.BadParameterErr + " @FBIO-DeleteRec");
        if (_File == null)
            throw new BrokerStoreException(BrokerStoreException.NoFileOpenErr + " @FBIO-DeleteRec");
        
        try
        {
            // Only the ID is zeroed; the slot keeps its length and distance so scans can still
            // step over it, and ForceUpdate later leaves it out.
            _File.seek(rec.GetFileOffset() + kRecIDOffset);
            _File.writeInt(0);
            _validRecsInFile--;
            writeIndex();
        }
        catch (Exception e)
        {
            throw new BrokerStoreException(BrokerStoreException.IOErr + " " + e + " @FBIO-DeleteRec");
        }
        
    }
    
    public synchronized int NumRecs()
    {
        return _validRecsInFile;
    }

    public synchronized int TotalRecs()
    {
        return _totalRecsInFile;
    }
    
    public synchronized String GetPath()
    {
        return _path;
    }
    
    public synchronized RecordIndex ReadNextRecIndex(boolean forceFirst) throws BrokerStoreException
    {
        if (_File == null)
            throw new BrokerStoreException(BrokerStoreException.NoFileOpenErr + " @FBIO-ReadNextRec");
        
        try
        {
            // Without forceFirst the scan resumes from the current file pointer, so a walk must
            // start with forceFirst true and should have no other file I/O between calls, since
            // every other method moves the shared pointer.
            if (forceFirst == true)
                _File.seek(kRecsStart);
           
            int recID = 0;
            
            do 
            {
                int offset = (int)_File.getFilePointer(); 
                // Reaching _EOF ends the scan with null, which is also the result for a file
                // holding only deleted slots.
                if (offset >= _EOF)
                    return null;
                
                int recLen = _File.readInt();
                int dist2nextRec = _File.readInt();
                recID = _File.readInt();
                
                // The pointer is now 12 bytes into the record, so moving by dist2nextRec minus 12
                // lands on the next header; for a slot at offset 8 with distance 140, the next
                // read starts at 148.
                _File.seek( _File.getFilePointer() + (dist2nextRec - kRecStringOffset) );
                if (recID != 0)
                {
                    return new RecordIndex(recID, this, recLen, offset);
                }
            } while (recID == 0);
            
        }
        catch (Exception e)
        {
            throw new BrokerStoreException(BrokerStoreException.IOErr + " " + e + " @FBIO-ReadNextRec");
        }
        
        return null;
    }// end ReadNextRecIndex
    
    
    public synchronized String ReadRec(RecordIndex rec) throws BrokerStoreException
    {
        
        if (rec == null)
            throw new BrokerStoreException(BrokerStoreException.BadParameterErr + " @FBIO-ReadRec");
        if (_File == null)
            throw new BrokerStoreException(BrokerStoreException.NoFileOpenErr + " @FBIO-ReadRec");
        
        StringBuffer s = new StringBuffer();
        
        try
        {
            // The text is read as chars counted by the index's char length, so padding after it is
            // never returned.
            _File.seek(rec.GetFileOffset() + kRecStringOffset);
            char c;
            for (int j = 0; j < rec.GetRecCharLength(); j++)
            {
                c = _File.readChar();
                s.append(c);
            }
            
            return new String(s);
            
        }
        catch (Exception e)
        {
            throw new BrokerStoreException(BrokerStoreException.IOErr + " " + e + " @FBIO_ReadRec");
        }
        
    } // end ReadRec
    
    public synchronized void WriteRec(RecordIndex rec, String recString, int isNew) throws BrokerStoreException
    {
        if (rec == null)
            throw new BrokerStoreException(BrokerStoreException.BadParameterErr + " @FBIO-WriteRec");
        if (_File == null)
            throw new BrokerStoreException(BrokerStoreException.NoFileOpenErr + " @FBIO-WriteRec");
        try
        {
            //I know it's ugly
            boolean written = false; 

            int oldLength = rec.GetRecCharLength();
            rec.SetRecCharLength(recString.length());
            rec.SetRecByteLength(recString.length() * 2);
            
            // An isNew of 1 rewrites a record that already has a slot; 0 adds a brand-new record;
            // any other value appends without changing either count.
            if (isNew == 1)
            { 
                // The comparison is against the old char length, not the slot size, so text that
                // grows into the padding is still moved to a new slot.
                if (recString.length() > oldLength) {
                    // too long for the old slot: mark it deleted and append
                    _File.seek(rec.GetFileOffset() + kRecIDOffset);
                    _File.writeInt(0);
                    _totalRecsInFile++;
                } else {
                    // fits in the old slot: overwrite in place
                    _File.seek(rec.GetFileOffset());
                    // Only the byte length changes; the distance to the next record stays, so the
                    // slot keeps its size and the scan chain stays intact.
                    _File.writeInt(rec.GetRecByteLength());
                    _File.seek(rec.GetFileOffset() + kRecStringOffset);
                    for (int i = 0; i < recString.length(); i++)
                    {
                        _File.writeChar(recString.charAt(i));
                    }
                    written = true;
                }
            }
            
            if (!written) 
            {
                String padChar = "                                                                                                                                  ";
                // For 10 chars the byte length is 20, padL is 128 - 20 = 108, the pad is 54 spaces
                // and the distance is 20 + 12 + 108 = 140; a byte length already on a multiple of
                // 128 gets no pad.
                int padL = kPadTo - (rec.GetRecByteLength() % kPadTo);
                if (padL == kPadTo) { padL = 0; }
                String pad = padChar.substring(0, (padL/2));
                int dist2nextRec = rec.GetRecByteLength() + kRecStringOffset + padL; // plus header
                
                // Appends always go at the physical end of the file, which may lie past _EOF when
                // the header had no live records.
                rec.SetFileOffset(_File.length());
                _File.seek(rec.GetFileOffset());
                
                _File.writeInt(rec.GetRecByteLength());
                _File.writeInt(dist2nextRec);
                _File.writeInt(rec.GetRecID());
                
                _File.writeChars(recString);
                if (padL != 0)
                    _File.writeChars(pad);
                
                // A moved record counts one more slot (added above) but the same number of live
                // records, since the old slot was zeroed.
                if (isNew == 0) {
                    _totalRecsInFile++;
                    _validRecsInFile++;
                }
                
                // Setting _EOF to the new file length brings the appended record into range of the
                // scan.
                _EOF = _File.length();
            }
            writeIndex();
        }
        catch (Exception e)
        {
            throw new BrokerStoreException(BrokerStoreException.IOErr + " " + e + " @FBIO-WriteRec");
        }
        
    }// end WriteRec
    
    public synchronized void ForceNew() throws BrokerStoreException
    {
        if (_File == null)
            throw new BrokerStoreException(BrokerStoreException.NoFileOpenErr + " @FBIO-ForceNew");
        try 
        {
            // The file is cut back to its header, so no old record is scanned or appended after.
            _File.setLength(kRecsStart);
            _File.seek(0L);
            _validRecsInFile = 0;
            _totalRecsInFile = 0;
            writeIndex();
            // _EOF is set after writeIndex so the scan region ends at the header.
            _EOF = kRecsStart;
        }
        catch (Exception e)
        {
            throw new BrokerStoreException(BrokerStoreException.IOErr + " " + e + " @FBIO-ForceNew");
        }
    }
    
    public synchronized void ForceUpdate(Vector vRecIndex) throws BrokerStoreException
    {
        if (_File == null)
            throw new BrokerStoreException(BrokerStoreException.NoFileOpenErr + " @FBIO-ForceUpdate");
        
        // The temporary file sits next to this store file, one per store file.
        File f = new File(_path + ".tmp");
        if (f.exists())
            f.delete();
        
        try
        {
            _File.seek(0L);
            
            
            // The on-disk header must match the counts held here before compacting; a mismatch
            // throws FileOutErr and leaves the file untouched.
            if (!((_validRecsInFile == _File.readInt()) && (_totalRecsInFile == _File.readInt())))
                throw new BrokerStoreException(BrokerStoreException.FileOutErr + "@FBIO-ForceUpdate");
            
            RandomAccessFile o = null;
            try {
                
                o = new RandomAccessFile(f,"rw");
                o.seek(0L);
                
                // header of the compacted file
                o.writeInt(_validRecsInFile);
                // After compaction no deleted slots remain, so both header fields hold the live
                // count.
                o.writeInt(_validRecsInFile);
                
                
                int newRecCount = 0;
                int recLen = 0;
                int relOffset = 0;
                int recID = 0;
                for (int i = 0; i < vRecIndex.size(); i++) 
                {
                    RecordIndex r = (RecordIndex) vRecIndex.elementAt(i); 
                    // A deleted entry's offset may point into a file that was compacted since.
                    if (r.CheckDeleted())
                        continue;
                    _File.seek(r.GetFileOffset());
                    recLen = _File.readInt();
                    relOffset = _File.readInt();
                    recID = _File.readInt();
                    // The distance includes the padding, so the chars copied below carry the
                    // padding too and each record keeps its slot size and distance in the new
                    // file.
                    int bytesInRec = relOffset - kRecStringOffset;
                    if (recID != 0)
                    {
                        newRecCount++;
                        
                        // The index entry is pointed at its new position before the copy, so
                        // callers' RecordIndex objects stay valid once the temporary file replaces
                        // the store file.
                        r.SetFileOffset(o.getFilePointer());
                        o.writeInt(recLen);
                        o.writeInt(relOffset);
                        o.writeInt(recID);
                        
                        StringBuffer s = new StringBuffer();
                        char c;
                        for (int j = 0; j < (bytesInRec/2); j++)
                        {
                            c = _File.readChar();
                            s.append(c);
                        }
                        
                        o.writeChars(new String(s));
                        
                    } 
                    // else it's empty, skip it
                }// end For
                
                // Records are written in vector order, and a count that differs from the live
                // count throws FileOutErr before the store file is replaced; the original stays
                // open and the temporary file is deleted on the next call.
                if (newRecCount != _validRecsInFile)
                    throw new BrokerStoreException(BrokerStoreException.FileOutErr + "@FBIO-forceUpdate");
                
                
                // The open handles are closed before the compacted file replaces the store file,
                // and the file is reopened under the same path afterwards. If the replace fails,
                // the store file is left whole and no closed handle is kept.
                _File.close();
                _File = null;
                o.close();
                o = null;
                Files.move(f.toPath(), _pFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                
            } finally {
                if (o != null) {
                    o.close();
                }
            }
            
            _pFile = new File(_path);
            _File = new RandomAccessFile(_pFile, "rw");
            
            // The rewritten file has no deleted slots, so the total equals the live count and the
            // scan region covers the whole file.
            _totalRecsInFile = _validRecsInFile;
            _EOF = _File.length();
            writeIndex();
        }
        catch (IOException e)
        {
            // Only IOException is wrapped here; BrokerStoreException thrown above passes through
            // unchanged.
            throw new BrokerStoreException(BrokerStoreException.IOErr + "@FBIO-forceUpdate" + e.toString());
        }
        
    }// end ForceUpdate
    
    
    /**
     * Writes both counts at offset 0 and leaves the file pointer at kRecsStart, which is where a
     * new scan begins.
     */
    private synchronized void writeIndex() throws BrokerStoreException
    {
        if (_File == null)
            throw new BrokerStoreException(BrokerStoreException.NoFileOpenErr + " @FBIO-writeIndex");
        
        try
        {
            _File.seek(0L);
            _File.writeInt(_validRecsInFile);
            _File.writeInt(_totalRecsInFile);
        }
        catch (Exception e)
        {
            throw new BrokerStoreException(BrokerStoreException.IOErr + "@FBIO-writeIndex" + e.toString());
            
        }
    }// end writeIndex
    
}// end FBIO
