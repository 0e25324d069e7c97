package com.lanbelor.security.ssl;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * A TLS client socket built from a private key store and a trusted store.
 */
public class ClientSSLSocket {

  private SSLSocket socket = null;

  /**
   * Opens a TLS socket to host:port. A null store means the JDK default; the cipher suites are
   * enabled when any are given.
   */
  public SSLSocket init(int port, String host, String[] cipherSuites, KeyStore privateStore,
      String kmPassword, KeyStore trustedStore) throws IOException {
    try {
      KeyManager[] keyManagers = null;
      if (privateStore != null) {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(privateStore, kmPassword == null ? null : kmPassword.toCharArray());
        keyManagers = kmf.getKeyManagers();
      }
      TrustManager[] trustManagers = null;
      if (trustedStore != null) {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trustedStore);
        trustManagers = tmf.getTrustManagers();
      }
      SSLContext context = SSLContext.getInstance("TLS");
      context.init(keyManagers, trustManagers, null);
      socket = (SSLSocket) context.getSocketFactory().createSocket(host, port);
    } catch (GeneralSecurityException e) {
      throw new SSLException(e.getMessage(), e);
    }
    if (cipherSuites != null && cipherSuites.length > 0) {
      socket.setEnabledCipherSuites(cipherSuites);
    }
    return socket;
  }

  /**
   * Completes the handshake; throws an SSLException when the peer has no trusted certificate.
   */
  public void verifyPeer() throws IOException {
    socket.startHandshake();
    socket.getSession().getPeerCertificates();
  }
}
