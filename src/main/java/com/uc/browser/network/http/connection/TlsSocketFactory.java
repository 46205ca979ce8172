/*
 * Wraps the default factory of an SSLContext, TLS or else SSL with the system's default trust
 * managers, and hands every socket request to it. On Android API 17 to 20 it also turns on TLSv1.1
 * and TLSv1.2 for each SSL socket it returns. If no context can be obtained or init fails,
 * tlsAvailable stays false and delegate stays null. Callers must check isAvailable before
 * installing the factory, as HttpConnection.applySsl does.
 */
package com.uc.browser.network.http.connection;

import android.os.Build;

import com.uc.browser.download.core.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * 在API 17-20上为SSLSocket启用TLSv1.1/TLSv1.2的SSLSocketFactory
 */
public class TlsSocketFactory extends SSLSocketFactory {

    /**
     * Set only as the last step of a successful constructor.
     */
    private boolean tlsAvailable;
    private SSLSocketFactory delegate;

    public TlsSocketFactory() {
        SSLContext sslContext = null;
        try {
        	sslContext = SSLContext.getInstance("TLS");
		} catch (NoSuchAlgorithmException e) {
			Logger.error("SSLContext get TLS failed, try SSL:" + e);
			e.printStackTrace();
		}
		if (sslContext == null) {
			try {
				sslContext = SSLContext.getInstance("SSL");
			} catch (NoSuchAlgorithmException e) {
				Logger.error("SSLContext get SSL failed");
				e.printStackTrace();
			}
		}
		if (sslContext == null) {
			return;
		}
        // Null arguments make init use the default key managers, trust managers and random source.
        try {
			// 使用系统默认的信任管理器
			sslContext.init(null, null, null);
		} catch (KeyManagementException e) {
			e.printStackTrace();
			Logger.debug("SSLContext init failed");
			return;
		}
        this.delegate = sslContext.getSocketFactory();
        this.tlsAvailable = true;
    }

    private Socket enableTls12(Socket socket) {
        int version = Build.VERSION.SDK_INT;
        // JELLY_BEAN is 16 and LOLLIPOP is 21, so the range is API 17 to 20 inclusive; other
        // versions get the socket back unchanged.
        if (version > Build.VERSION_CODES.JELLY_BEAN && version < Build.VERSION_CODES.LOLLIPOP) { // API 17-20 需手动启用 TLSv1.1/TLSv1.2
            if (socket != null && socket instanceof SSLSocket) {
                // setEnabledProtocols replaces the whole list, so only TLSv1.1 and TLSv1.2 stay
                // enabled. If the socket rejects them, it keeps its original protocols.
                try {
                    ((SSLSocket) socket).setEnabledProtocols(new String[] {"TLSv1.1", "TLSv1.2"});
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    Logger.warn("EnableTLSV12SocketFactory set v1.2 protocol failed");
                }
            }
        }
        return socket;
    }

    public boolean isAvailable() {
        return this.tlsAvailable;
    }

    @Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress,
                               int localPort) throws IOException {
        // Every createSocket overload follows the same pattern: create through the delegate, then
        // apply enableTls12 before returning.
        Socket socket = delegate.createSocket(address, port, localAddress, localPort);
        enableTls12(socket);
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
	public Socket createSocket(Socket originSocket, String host, int port, boolean callClose)
            throws IOException {
        // Layers TLS over an existing socket. With callClose true, closing the SSL socket also
        // closes the underlying one.
        Socket socket = delegate.createSocket(originSocket, host, port, callClose);
        enableTls12(socket);
        return socket;
    }

    @Override
	public Socket createSocket(String host, int port) throws IOException {
        Socket socket = delegate.createSocket(host, port);
        enableTls12(socket);
        return socket;
    }

    @Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
            throws IOException {
        Socket socket = delegate.createSocket(host, port, localHost, localPort);
        enableTls12(socket);
        return socket;
    }

    @Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket socket = delegate.createSocket(host, port);
        enableTls12(socket);
        return socket;
    }

}
