package com.lanbelor.hl7v2.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import ca.uhn.hl7v2.app.Connection;
import ca.uhn.hl7v2.app.SimpleServer;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.parser.PipeParser;
import ca.uhn.hl7v2.util.Terser;

import com.melvitro.archive.log.ArchiveLogMessage;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.SocketException;
import java.security.KeyStore;

import javax.net.ssl.SSLException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.HL7StandInServer;

public class V2ConnectionManagerTest {

  private static final String ADT = "MSH|^~\\&|TEST|CLINIC|SERVER|HOSPITAL|20261217120000||ADT^A01|CTRL42|P|2.5|||||DE|8859/1\r"
      + "EVN|A01|20261217120000\r"
      + "PID|1||4711^^^CLINIC||M\u00fcller^J\u00fcrgen\r";

  /**
   * Kept as a field so the plain test can read its received messages; the TLS server gets its own
   * instance.
   */
  private static HL7StandInServer plain = new HL7StandInServer();
  private static SimpleServer plainServer;
  private static SimpleServer tlsServer;
  private static int plainPort;
  private static int tlsPort;

  @BeforeClass
  public static void startServers() throws Exception {
    System.setProperty("javax.net.ssl.keyStore", resource("server.p12"));
    System.setProperty("javax.net.ssl.keyStorePassword", "changeit");
    plainPort = freePort();
    plainServer = HL7StandInServer.start(plainPort, false, plain);
    tlsPort = freePort();
    tlsServer = HL7StandInServer.start(tlsPort, true, new HL7StandInServer());
  }

  @AfterClass
  public static void stopServers() {
    plainServer.stop();
    tlsServer.stop();
  }

  @Test
  public void plainConnectionGetsAckAndServerReadsUmlaut() throws Exception {
    Message ack = send(V2ConnectionManager.getConnection("localhost", plainPort, new ArchiveLogMessage(), true));
    assertEquals("AA", new Terser(ack).get("/MSA-1"));
    assertEquals("CTRL42", new Terser(ack).get("/MSA-2"));
    // get(0) relies on this being the first message the shared plain server received.
    assertEquals("M\u00fcller", new Terser(plain.getReceived().get(0)).get("/PID-5-1"));
  }

  @Test(expected = SocketException.class)
  public void emptyHostIsRefused() throws Exception {
    V2ConnectionManager.getConnection("", plainPort);
  }

  @Test
  public void secureConnectionTrustsOnlyTheServerCertificate() throws Exception {
    KeyStore key = store("server.p12");
    Message ack = send(V2ConnectionManager.getSecureConnection("localhost", tlsPort, null, null, key,
        store("trusted.p12"), "changeit"));
    assertEquals("AA", new Terser(ack).get("/MSA-1"));
    try {
      // Same client key store as above; only the trusted store changes, so the refusal comes from
      // that store.
      V2ConnectionManager.getSecureConnection("localhost", tlsPort, null, null, key, store("untrusted.p12"),
          "changeit");
      fail("untrusted server accepted");
    } catch (SSLException expected) {
    }
  }

  private static Message send(Connection connection) throws Exception {
    // The finally block closes the connection even when the send fails.
    try {
      return connection.getInitiator().sendAndReceive(new PipeParser().parse(ADT));
    } finally {
      connection.close();
    }
  }

  private static int freePort() throws Exception {
    // Binds port 0 to get a free port from the OS, then closes the socket so a server can bind it.
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  private static String resource(String name) throws Exception {
    // Turns a resource under /tls into a file path, since the javax.net.ssl property and
    // FileInputStream take a path.
    return new java.io.File(V2ConnectionManagerTest.class.getResource("/tls/" + name).toURI()).getPath();
  }

  private static KeyStore store(String name) throws Exception {
    // Every store is a PKCS12 file with the password changeit.
    KeyStore store = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(resource(name))) {
      store.load(in, "changeit".toCharArray());
    }
    return store;
  }
}
