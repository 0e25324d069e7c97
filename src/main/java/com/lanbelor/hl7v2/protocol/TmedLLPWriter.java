/*
 * Frames outgoing HL7 text onto a shared output stream. writeMessage finds the MSH segment and
 * asks LLPUtil for the alternate character set handling scheme and the list of Java charset names.
 * It then either encodes the text to bytes with EncodingHandler or writes it through a writer in
 * the first charset, wrapping the payload in the MLLP end and final characters and, unless the JP
 * extension is enabled, the start block. write sends the text in the first charset with no
 * delimiters at all. Both methods log through the optional log and call log() on exit when that
 * flag is set.
 */
package com.lanbelor.hl7v2.protocol;

import ca.uhn.hl7v2.llp.HL7Writer;
import ca.uhn.hl7v2.llp.LLPException;

import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.melvitro.archive.log.ArchiveLogMessage;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

public class TmedLLPWriter implements HL7Writer {


    /**
     * Must be set through the constructor or setOutputStream before any write; the no-argument
     * constructor leaves it unset.
     */
    OutputStream myOutputStream;
    boolean messageStarted = false;
    private ArchiveLogMessage _log;
    /**
     * When true, the finally block of each write call calls log() on the log, on success and on
     * failure alike.
     */
    boolean _logonexit= false;

    public TmedLLPWriter() {
        super();
    }

    public TmedLLPWriter(OutputStream out) throws IOException {
        super();
        setOutputStream(out);
    }

    public synchronized void setOutputStream(OutputStream out) throws IOException {
        this.myOutputStream = out;
    }

    public synchronized void writeMessage(String message) throws LLPException {

        try {
            if (_log!=null)
            _log.addFine("TmedLLPWriter.writeMessage(): Starting to write the message.");






            // The MSH is located from bytes in the platform default charset, because the message's
            // real charset is only known after the MSH has been read.
            String msh = LLPUtil.retrieveMSHFromHL7(message.getBytes(),_log);

            String encodingScheme  = LLPUtil.retrieveAlternateCharacterSetHandlingSchemeFromMSH(msh,_log);




            List<String> charsets = LLPUtil.retrieveJavaChasetFromMSH(msh,_log);
            if (_log!=null)
            _log.addFine("TmedLLPWriter.writeMessage():encoding Message using charsets:"+ Arrays.toString(charsets.toArray()));


            // The byte path is taken when the list does not hold exactly one charset and a scheme
            // was found; for example, two charsets plus a scheme go through EncodingHandler, while
            // two charsets with no scheme use only the first one below.
            if(charsets.size()!=1&&encodingScheme!=null){
                byte[] bytes = EncodingHandler.encode(message,charsets,encodingScheme);

            if(!SSysCfgImpl.instance().isJPExtensionEnabled()) // start block (0x0B) is omitted with the JP extension
            myOutputStream.write(MllpConstants.START_MESSAGE);


            // The bytes are already encoded, so they go out unchanged; OutputStream.write(int)
            // writes each delimiter as a single byte.
            myOutputStream.write(bytes);

            myOutputStream.write(MllpConstants.END_MESSAGE);
            myOutputStream.write(MllpConstants.LAST_CHARACTER);

            myOutputStream.flush();




            }   else{


            Charset c = Charset.forName(charsets.get(0));
            // A new writer is wrapped around the shared stream on every call and is not closed, so
            // the socket stays open; an empty charset list fails at get(0) and surfaces as an
            // LLPException.
            BufferedWriter myWriter = new BufferedWriter(new OutputStreamWriter(myOutputStream, c));

            if(!SSysCfgImpl.instance().isJPExtensionEnabled()) // start block (0x0B) is omitted with the JP extension
            myWriter.write(MllpConstants.START_MESSAGE);


            myWriter.write(message);

            myWriter.write(MllpConstants.END_MESSAGE);
            myWriter.write(MllpConstants.LAST_CHARACTER);
            // Without this flush the buffered text and delimiters would stay in the writer and
            // never reach the stream.
            myWriter.flush();

            }

            if (_log!=null)
            _log.addFine("TmedLLPWriter.writeMessage(): Message flushed (with LLP delimiters).");



            if (_log!=null)
            _log.addFine("\n TmedLLPWriter.writeMessage(): **MESSAGE DUMP**");
            if (_log!=null)
            _log.addFine(message);
            if (_log!=null)
            _log.addFine("\n");

        } catch (Exception e) {
            e.printStackTrace();


            if (_log!=null)
            _log.addError("TmedLLPWriter.writeMessage() ERROR", e);
            // Any failure, including an unknown charset name, is rethrown as an LLPException that
            // carries the original stack trace.
            LLPException eb = new LLPException(e.getMessage(), e);
            eb.setStackTrace(e.getStackTrace());
            throw eb;
        }
        finally {
            if (_log!=null&&_logonexit) _log.log();
        }
    }

    public synchronized void write(String message) throws LLPException, IOException {



        try {
            if (_log!=null)
            _log.addFine("TmedLLPWriter.write(): Starting to write the message.");

            String msh = LLPUtil.retrieveMSHFromHL7(message.getBytes(),_log);

            // Only the first charset is used and any handling scheme is ignored; the text is sent
            // unframed, matching a peer that reads to end of stream.
            String charsetString = LLPUtil.retrieveJavaChasetFromMSH(msh,_log).get(0);
            if (_log!=null)
            _log.addFine("TmedLLPReader.write():encoding Message using charset:"+charsetString);

            Charset c = Charset.forName(charsetString);

            BufferedWriter  myWriter= new BufferedWriter(new OutputStreamWriter(myOutputStream, c));



            myWriter.write(message);
            myWriter.flush();

            if (_log!=null)
            _log.addFine("TmedLLPWriter.writeMessage(): Message flushed (without LLP delimiters).");




            if (_log!=null)
            _log.addFine("\nTmedLLPWriter.writeMessage(): **MESSAGE DUMP**");
            if (_log!=null)
            _log.addFine(message);
            if (_log!=null)
            _log.addFine("\n");
        }  catch (Exception e) {
            if (_log!=null)
            _log.addError("TmedLLPWriter.writeMessage() ERROR", e);
            LLPException eb = new LLPException(e.getMessage(), e);
            eb.setStackTrace(e.getStackTrace());
            throw eb;
        }
        finally {
            if (_log!=null&&_logonexit) _log.log();
        }

    }

    /**
     * Closes the shared stream itself, which also ends any writers that wrap it.
     */
    public synchronized void close() throws IOException {
        if (myOutputStream != null)
            myOutputStream.close();
    }

    public ArchiveLogMessage getLog() {
        return _log;
    }

    public void setLog(ArchiveLogMessage _log) {
        this._log = _log;
    }

    public boolean isLogOnExit() {
        return _logonexit;
    }

    public void setLogOnExit(boolean _logonexit) {
        this._logonexit = _logonexit;
    }
}
