/*
 * Opens client HL7 connections. Each method creates a socket through HL7ClientSocketFactory,
 * either plain or with SSL settings, and gives it a TmedLowerLayerProtocol carrying the caller's
 * log settings. It then returns an activated HAPI Connection that parses with a GenericParser.
 */
package com.lanbelor.hl7v2.protocol;

import ca.uhn.hl7v2.app.Connection;
import ca.uhn.hl7v2.llp.LLPException;
import ca.uhn.hl7v2.parser.GenericParser;

import com.melvitro.archive.log.ArchiveLogMessage;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.security.KeyStore;

import javax.net.ssl.SSLException;

public class V2ConnectionManager {

    public static Connection getConnection(String host, int port, 
                                           ArchiveLogMessage log,
                                           boolean logOnExit) throws SocketException,
                                                                     SSLException,
                                                                     IOException,
                                                                     LLPException {

        // A plain socket: every security argument is null and the final flag is false.
        HL7ClientSocketFactory factory=new HL7ClientSocketFactory(null,null,null,null,false);
        Socket s = factory.createSocket(host,  port);
        
        TmedLowerLayerProtocol llp = new TmedLowerLayerProtocol();
        llp.setLog(log);
        llp.setLogOnExit(logOnExit);
        
        // The Connection gets its reader and writer from this protocol, so the Tmed framing and
        // logs apply to this socket.
        Connection connection = new Connection(new GenericParser(),llp,s);
        connection.activate(); // starts the receiver that reads the responses
        return connection;
    }

    /**
     * Shortcut that uses no log and no log-on-exit.
     */
    public static Connection getConnection(String host, int port) throws Exception {
        return getConnection(host, port, null, false);
    }
    
    public static Connection getSecureConnection(String host, int port, 
                                                 ArchiveLogMessage log, 
                                                 String cipherSuites [],
                                                 KeyStore privateStore, 
                                                 KeyStore trustedStore, 
                                                 String kmPassword) throws Exception {
        // The cipher suites, key stores and key manager password are passed through unchanged,
        // with the flag set to true.
        HL7ClientSocketFactory factory=new HL7ClientSocketFactory(cipherSuites,privateStore,trustedStore,kmPassword,true);
        Socket s = factory.createSocket(host,  port);
        
        TmedLowerLayerProtocol llp = new TmedLowerLayerProtocol();
        llp.setLog(log);
        // The secure path always leaves log-on-exit off; this method takes no parameter for it.
        llp.setLogOnExit(false);
        
        Connection connection = new Connection(new GenericParser(),llp,s);
        connection.activate(); // starts the receiver that reads the responses
        return connection;
        
    }

}
