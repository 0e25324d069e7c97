package com.lanbelor.hl7v2.protocol;

import ca.uhn.hl7v2.llp.HL7Reader;
import ca.uhn.hl7v2.llp.LLPException;
import ca.uhn.hl7v2.llp.LowerLayerProtocol;

import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.melvitro.archive.log.ArchiveLogMessage;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;

public class TmedLLPReader implements HL7Reader {


    private static final boolean DISASTER_BACK_UP = Boolean.getBoolean("com.lanbelor.hl7.llp.backup");

    private BufferedInputStream inputstream;

    private ArchiveLogMessage _log;
    boolean _logonexit= false;

    public TmedLLPReader(InputStream in) throws IOException {
        super();
        setInputStream(in);
    }

    public synchronized void setInputStream(InputStream in) throws IOException {
        inputstream = new BufferedInputStream(in);
    }

    public synchronized String getMessage() throws LLPException {


        try {
            ByteArrayBuilder byteVector =null;
            if (DISASTER_BACK_UP) { // Falls back to the old implementation when the backup property is set.
                if (_log!=null)
                _log.addInfo("TmedLLPReader.getMessage(): using Old Implementation.");
                byteVector = new ByteVector(1024);
            } else {
                if (_log!=null)
                _log.addInfo("TmedLLPReader.getMessage(): using New Implementation.");
                byteVector = new ByteArrayBuilderOutputStream();
            }

            byte c; //currently read character
            boolean end_of_message = false;

            try {
                c   = (byte) inputstream.read();
            } catch (SocketException e) {
                if (_log!=null)
                    _log.addFine("TmedLLPReader.getMessage(): SocketException on read() attempt.  Socket appears to have been closed: " + e.getMessage());
                return null;
            }catch (IOException e) {
                if (_log!=null)
                    _log.addFine("TmedLLPReader.getMessage(): SocketException on read() attempt.  Socket appears to have been closed: " + e.getMessage());
                return null;
            }

            if (_log!=null)
                _log.addFine("TmedLLPReader.getMessage(): Starting to read the byte stream.");

            if (c == -1) {
                if (_log!=null)
                    _log.addFine("TmedLLPReader.getMessage(): End of input stream reached.");
                return null;    // The end of the stream was reached
            }
            LowerLayerProtocol.logCharacterReceived(c);
            //The first character should be the start block character (0x0B).
            if (c != MllpConstants.START_MESSAGE) {

                if(SSysCfgImpl.instance().isJPExtensionEnabled()){
                    // without a start block the first byte already belongs to the message
                    LowerLayerProtocol.logCharacterReceived(c);
                    byteVector.addElement(c);

                }else{
                    String error = "Message violates the minimal lower layer " +
                            "protocol: no start of message indicator (\\u000b) " +
                            "received. Byte received:" + Integer.toString(c & 0xFF,16).toUpperCase();

                    LLPException ex = new LLPException(error);
                    if (_log!=null)
                            _log.addError("TmedLLPReader.getMessage() ERROR", ex);
                    throw ex;
                }



            }

            do {
                c = (byte) inputstream.read();

                if (c == -1) {
                    String error = "Message violates the minimal lower protocol: "
                            + "message terminated without a terminating character "
                            + "((\\u001c)).";
                    LLPException ex = new LLPException(error);
                    if (_log!=null)
                        _log.addError("TmedLLPReader.getMessage() ERROR", ex);
                    throw ex;
                }
                LowerLayerProtocol.logCharacterReceived(c);
                if(c == MllpConstants.END_MESSAGE) {

                    c = (byte) inputstream.read();
                    if(c >=0){
                        LowerLayerProtocol.logCharacterReceived(c);
                    }
                    if (c != MllpConstants.LAST_CHARACTER) { // carriage return must follow the end block
                        String error = "Message violates the minimal lower protocol: message terminator not " +
                                "followed by a return character.";
                        LLPException ex = new LLPException(error);
                        if (_log!=null)
                            _log.addError("TmedLLPReader.getMessage() ERROR", ex);
                        throw ex;
                    }

                    end_of_message=true;

                    if (_log!=null)
                        _log.addFine("TmedLLPReader.getMessage(): End of stream.");

                } else {
                    byteVector.addElement(c);
                }
            } while (!end_of_message);



            // Now that we have the characters, we can call the decoder to
            // properly transform them into a String object from bytes.
            String ret = new TmedLLPDecoder(_log).decode(byteVector.getarray());
            if (_log!=null)
            _log.addFine("**MESSAGE DUMP**");
            if (_log!=null)
            _log.addFine(ret);

            if (_log!=null)
            _log.addFine("\n");
            return ret;

        } catch (Exception e) {
            if (_log!=null)
            _log.error("TmedLLPReader.read() ERROR", e);
            LLPException eb = new LLPException(e.getMessage(), e);
            eb.setStackTrace(e.getStackTrace());
            throw eb;
        }
        finally {
            if (_log!=null&&_logonexit) _log.log();
        }


    }

    
    public synchronized String read() throws LLPException {

        try {
           ByteArrayBuilder byteVector =DISASTER_BACK_UP?new ByteVector(1024):new ByteArrayBuilderOutputStream();
            return this.readInternal(byteVector);

        } catch (LLPException e1) {
            if (_log!=null)
            _log.error("TmedLLPReader.read() ERROR", e1);
            throw e1;
        } catch (IOException e2) {
            if (_log!=null)
            _log.error("TmedLLPReader.read() ERROR", e2);
            LLPException eb = new LLPException(e2.getMessage(), e2);
            eb.setStackTrace(e2.getStackTrace());
            throw eb;
        }finally {
            if (_log!=null&&_logonexit) _log.log();
        }
    }

    
    private synchronized String readInternal(ByteArrayBuilder byteVector) throws LLPException, IOException {
        byte c = 0 ; //currently read character

        try {
            c   = (byte) inputstream.read();

        } catch (SocketException e) {

            if (_log!=null)
            _log.addFine("TmedLLPReader.read(): SocketException on read() attempt.  Socket appears to have been closed: " + e.getMessage());
            return null;
        }

        if (_log!=null)
        _log.addFine("TmedLLPReader.read(): Starting to read the byte stream.");

        if (c == -1) {
            if (_log!=null)
            _log.addFine("TmedLLPReader.read(): End of input stream reached.");
            return null;    // The end of the stream was reached
        }


        LowerLayerProtocol.logCharacterReceived(c);


        // reads everything up to the end of the stream, without LLP delimiters
        do {

            LowerLayerProtocol.logCharacterReceived(c);
            byteVector.addElement(c);

            c = (byte) inputstream.read();


        } while (c != -1);

        if (_log!=null)
        _log.addFine("TmedLLPReader.read(): End of stream.");

        // Now that we have the characters, we can call the decoder to
        // properly transform them into a String object from bytes.
        String ret = new TmedLLPDecoder(_log).decode(byteVector.getarray());
        if (_log!=null)
        _log.addFine("TmedLLPReader.read():Message decoded. length:"+ret.length());
        if (_log!=null)
        _log.addFine("**MESSAGE DUMP**");
        if (_log!=null)
        _log.addFine(ret);
        return ret;

    }

    public synchronized void close() throws IOException {
        if (inputstream != null)
            inputstream.close();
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
