/*
 * Supplies HTTPS sockets that have TLSv1, TLSv1.1 and TLSv1.2 explicitly enabled.
 * HttpConnector.openConnection installs this factory only when needsTlsEnforcement reports API 16
 * to 20. Every createSocket overload delegates to the default TLS context factory and passes the
 * result through enableTls.
 */
package com.talvivan.lib.remote.ssl;

import android.os.Build;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {

    private SSLSocketFactory socketFactory;

    public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers, trust managers and random source make the context use the platform
        // defaults.
        sslContext.init(null, null, null);

        socketFactory = sslContext.getSocketFactory();
    }

    private Socket enableTls(Socket socket) {
        // A null socket or a plain non-SSL socket is returned unchanged.
        if (socket != null && (socket instanceof SSLSocket)) {
            ((SSLSocket)socket).setEnabledProtocols(new String[]{ "TLSv1", "TLSv1.1", "TLSv1.2" });
        }
        return socket;
    }

    /**
     * Whether the TLS protocols must be enabled explicitly on this API level (16 to 20).
     */
    public static boolean needsTlsEnforcement() {
        // JELLY_BEAN is API 16 and LOLLIPOP is 21, so the check covers 16 through 20.
        return  android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return enableTls(socketFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        return enableTls(socketFactory.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(socketFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(socketFactory.createSocket(address, port, localAddress, localPort));
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // This overload layers TLS over an already connected socket, such as a proxy tunnel, and
        // it gets the same protocol list.
        return enableTls(socketFactory.createSocket(s, host, port, autoClose));
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // Cipher suites are passed through from the wrapped factory; only the protocol versions
        // are changed.
        return socketFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return socketFactory.getSupportedCipherSuites();
    }
}
