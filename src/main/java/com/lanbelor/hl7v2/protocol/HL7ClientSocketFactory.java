/*
 * Opens client sockets for sending HL7 messages. A socket is either plain, from the platform's
 * default SocketFactory, or encrypted through ClientSSLSocket, depending on the flag given at
 * construction. Both constructors take the read timeout from a system property. createSocket
 * applies the current timeout to each socket it returns, so setAcTimeout only affects sockets
 * created after the call.
 */
package com.lanbelor.hl7v2.protocol;

import com.lanbelor.security.ssl.ClientSSLSocket;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.security.KeyStore;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;
import javax.net.ssl.SSLException;

import org.apache.log4j.Logger;

public class HL7ClientSocketFactory {
  private static Logger              logger = Logger.getLogger(HL7ClientSocketFactory.class);
  private static int                 maxConcurrentCodec = 1;
  private static HL7ClientSocketFactory             instance = null;

  private static String[]            protocols            = { "TLSv1", "SSLv3" };
  private static String              sslServerProtocol    = "SSLv3";

  /**
   * Read timeout in milliseconds. It stays 20000 when the property is absent, and becomes 120000
   * when the property is present but not an integer, e.g. "abc".
   */
  private       int 	               AcTimeout = 20000;
  private int                        bufferSize = 512;
  private ServerSocketFactory        ssf;
  private ServerSocketFactory        sslssf;
  private SocketFactory              sf;
  private SocketFactory              sslsf;
  private String []                  cipherSuites = null;
  private KeyStore                   privateStore = null;
  private KeyStore                   trustedStore = null;
  private String                     kmPassword   = null;
  private boolean                    isEncrypted  = false;

  public HL7ClientSocketFactory() {
    String timeout = System.getProperty("ca.uhn.hl7v2.app.initiator.timeout");

    if (timeout != null)
    {
      try
      {
        this.AcTimeout = Integer.parseInt(timeout);
      } catch (NumberFormatException e)
      {
        this.AcTimeout = 120000;
      }
    }

    ssf = ServerSocketFactory.getDefault();
    sf  = SocketFactory.getDefault();
  }


  /**
   * The cipher suites, keystores and key-manager password are only stored here. They are passed to
   * ClientSSLSocket only when isEncrypted is true; with false, createSocket ignores them.
   */
  public HL7ClientSocketFactory(String [] cipherSuites, KeyStore privStore, KeyStore trustStore, String kmPassword, boolean isEncrypted) {
    String timeout = System.getProperty("ca.uhn.hl7v2.app.initiator.timeout");

    if (timeout != null)
    {
      try
      {
        this.AcTimeout = Integer.parseInt(timeout);
      } catch (NumberFormatException e)
      {
        this.AcTimeout = 120000;
      }
    }

    ssf = ServerSocketFactory.getDefault();
    sf  = SocketFactory.getDefault();

    this.cipherSuites = cipherSuites;
    this.privateStore = privStore;
    this.trustedStore = trustStore;
    this.kmPassword = kmPassword;
    this.isEncrypted = isEncrypted;
  }

  public int getAcTimeout() {
    return AcTimeout;
  }

  public int getBufferSize() {
    return bufferSize;
  }

  public void setAcTimeout(int acTimeout) {
    AcTimeout = acTimeout;
  }

  public void setBufferSize(int bufferSize) {
    this.bufferSize = bufferSize;
  }


  public Socket createSocket(String host, int port) throws SocketException, SSLException, IOException {
    // A null, empty or whitespace-only host fails with a SocketException before any connection
    // attempt.
    if (host == null || host.trim().length() == 0) {
      throw new SocketException("HL7SocketFactory -> unable to connect with NULL host !!" + ", host '" + host + "'");
    }

    Socket socket = null;

    if (isEncrypted == false) {
      socket = sf.createSocket(host, port);
    }
    else
    {
      ClientSSLSocket client = new ClientSSLSocket();

      socket = client.init( port, host, cipherSuites, privateStore, kmPassword, trustedStore);

      // verifyPeer runs after init has opened the socket. If it throws, the exception propagates
      // and createSocket returns no socket.
      client.verifyPeer();
    }

    // Applies to both branches; a value of 0 makes reads block with no time limit, as
    // java.net.Socket defines.
    socket.setSoTimeout(AcTimeout);
    return socket;
  }

}
