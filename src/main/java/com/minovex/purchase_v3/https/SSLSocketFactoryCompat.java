/*
 * Wraps a TLS socket factory built from the given trust managers and passes every socket it
 * creates through one step that widens the enabled protocol list before the socket is returned.
 * All five createSocket overloads delegate first and then post-process the result. Cipher suite
 * queries go straight to the delegate, so only protocols are ever changed.
 */
package com.minovex.purchase_v3.https;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Socket factory for old devices: TLSv1.1 and TLSv1.2 are turned on for every socket where the
 * platform supports them but leaves them off.
 */
public class SSLSocketFactoryCompat extends SSLSocketFactory {
  /**
   * Only these two are ever added; every other protocol keeps whatever state the delegate gave it.
   */
  private static final List<String> TLS_PROTOCOLS = Arrays.asList("TLSv1.1", "TLSv1.2");

  private final SSLSocketFactory delegate;

  public SSLSocketFactoryCompat(TrustManager[] trustManagers) throws GeneralSecurityException {
    // Null key managers and a null SecureRandom leave those choices to the installed providers'
    // defaults.
    SSLContext sslContext = SSLContext.getInstance("TLS");
    sslContext.init(null, trustManagers, null);
    delegate = sslContext.getSocketFactory();
  }

  /**
   * Sockets that are not SSLSocket pass through unchanged.
   */
  private Socket enableTls(Socket socket) {
    if (socket instanceof SSLSocket) {
      SSLSocket sslSocket = (SSLSocket) socket;
      // Starts from the currently enabled list so nothing the delegate enabled is dropped; the
      // copy into an ArrayList is needed because Arrays.asList is fixed-size and cannot grow.
      List<String> enabled = new ArrayList<>(Arrays.asList(sslSocket.getEnabledProtocols()));
      for (String protocol : sslSocket.getSupportedProtocols()) {
        // A protocol is added only if the socket supports it and it is not already on; e.g.
        // enabled [TLSv1] with supported [TLSv1, TLSv1.1, TLSv1.2] becomes [TLSv1, TLSv1.1,
        // TLSv1.2].
        if (TLS_PROTOCOLS.contains(protocol) && !enabled.contains(protocol)) {
          enabled.add(protocol);
        }
      }
      sslSocket.setEnabledProtocols(enabled.toArray(new String[0]));
    }
    return socket;
  }

  @Override
  public String[] getDefaultCipherSuites() {
    return delegate.getDefaultCipherSuites();
  }

  @Override
  public String[] getSupportedCipherSuites() {
    return delegate.getSupportedCipherSuites();
  }

  @Override
  public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
    return enableTls(delegate.createSocket(s, host, port, autoClose));
  }

  @Override
  public Socket createSocket(String host, int port) throws IOException {
    return enableTls(delegate.createSocket(host, port));
  }

  @Override
  public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
    return enableTls(delegate.createSocket(host, port, localHost, localPort));
  }

  @Override
  public Socket createSocket(InetAddress host, int port) throws IOException {
    return enableTls(delegate.createSocket(host, port));
  }

  @Override
  public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
    return enableTls(delegate.createSocket(address, port, localAddress, localPort));
  }
}
