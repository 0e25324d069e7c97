/*
 * Supplies HAPI with the Tmed reader and writer. getReader and getWriter build a TmedLLPReader or
 * TmedLLPWriter over the given stream and hand it the read or write log and the log-on-exit flag.
 * These values are copied at creation time, so the setters must be called before a reader or
 * writer is requested; later changes do not reach objects already built.
 */
package com.lanbelor.hl7v2.protocol;

import ca.uhn.hl7v2.llp.HL7Reader;
import ca.uhn.hl7v2.llp.HL7Writer;
import ca.uhn.hl7v2.llp.LLPException;
import ca.uhn.hl7v2.llp.LowerLayerProtocol;

import com.melvitro.archive.log.ArchiveLogMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TmedLowerLayerProtocol extends LowerLayerProtocol {
    /**
     * Reading and writing can log to different places; a null log leaves the reader or writer
     * silent.
     */
    ArchiveLogMessage _log_write = null;
    ArchiveLogMessage _log_read = null;
    boolean _logonexit = false;

    @Override
    public HL7Reader getReader(InputStream in) throws LLPException {
        try {
            TmedLLPReader reader = new TmedLLPReader(in);
            reader.setLog(getLogOnRead());
            reader.setLogOnExit(isLogOnExit());
            return reader;
         } catch (IOException e) {
            String error = "Can't create TmedLLPReader with the given input stream: " +
                    e.getMessage(); //never going to happen
            LLPException ex = new LLPException(error);
            ex.setStackTrace(e.getStackTrace());
            // The failure is recorded in the read log before it is thrown, so it is still logged
            // when the caller drops the exception.
            if (_log_read!=null)
                _log_read.addError("TmedLowerLayerProtocol.getReader() ERROR", ex);
            throw ex;
        }
    }

    @Override
    public HL7Writer getWriter(OutputStream out) throws LLPException {
        try {
            TmedLLPWriter writer = new TmedLLPWriter(out);

            writer.setLog(getLogOnWrite());
            writer.setLogOnExit(isLogOnExit());
            return writer;
        } catch (IOException e) {
            String error = "Can't create TmedLLPWriter with the given output stream: "
                    + e.getMessage();
            LLPException ex = new LLPException(error);
            ex.setStackTrace(e.getStackTrace());
            if (_log_write!=null)
             _log_write.addError("TmedLowerLayerProtocol.getWriter() ERROR", ex);
            throw ex;
        }
    }


    public ArchiveLogMessage getLogOnWrite() {
        return _log_write;
    }

    public ArchiveLogMessage getLogOnRead() {
        return _log_read;
    }

    /**
     * Overwrites both logs; to use separate logs, call setLogOnRead or setLogOnWrite after this,
     * not before.
     */
    public void setLog(ArchiveLogMessage log) {
        this._log_read = log;
        this._log_write = log;
    }

    public void setLogOnWrite(ArchiveLogMessage log_on_write) {
        this._log_write = log_on_write;
    }

    public void setLogOnRead(ArchiveLogMessage log_on_read) {
        this._log_read = log_on_read;
    }

    public boolean isLogOnExit() {
        return _logonexit;
    }

    public void setLogOnExit(boolean _logonexit) {
        this._logonexit = _logonexit;
    }







}
