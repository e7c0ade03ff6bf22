/*
 * Wraps the platform's default TLS socket factory so that every SSL socket it creates has exactly
 * TLS 1.1 and 1.2 enabled. The constructor builds the inner factory once. Each createSocket
 * overload delegates to it and passes the socket through enableTLS. The cipher suite queries are
 * answered by the inner factory unchanged.
 */
package com.welroto.churchlife.webservice;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A socket factory that turns on TLS 1.1 and 1.2, which Android 4.4 and older support but leave
 * off.
 */
public class TLSSocketFactory extends SSLSocketFactory {

    private final SSLSocketFactory _factory;

    public TLSSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers, trust managers and random source make the context use the installed
        // provider's defaults.
        context.init(null, null, null);
        _factory = context.getSocketFactory();
    }

    private Socket enableTLS(Socket socket) {
        // Sockets that are not SSL sockets come back untouched. For SSL sockets the new array
        // replaces whatever was enabled, so every other protocol version is switched off.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return _factory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return _factory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // This overload layers TLS over an already connected socket s; autoClose decides whether
        // closing the returned socket also closes s.
        return enableTLS(_factory.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTLS(_factory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTLS(_factory.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTLS(_factory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTLS(_factory.createSocket(address, port, localAddress, localPort));
    }
}
