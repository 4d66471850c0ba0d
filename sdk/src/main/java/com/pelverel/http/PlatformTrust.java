/*
 * Replaces the process-wide HTTPS defaults with a socket factory and a host-name verifier that
 * hand every decision to the platform's own trust manager and verifier.
 * installPlatformVerification installs the socket factory first and the verifier second, so if
 * building the context throws, neither default changes. DelegatingTrustManager looks up a platform
 * X509TrustManager for each check instead of keeping one.
 */
package com.pelverel.http;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Abstract and package-private, and used only through its static members.
 */
abstract class PlatformTrust {
    /**
     * Captured once when the class is initialised, before this class replaces the default. The
     * wrapper therefore delegates to the original verifier instead of to itself on later calls.
     */
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    static void installPlatformVerification() throws KeyManagementException, NoSuchAlgorithmException {
        // 使用平台默认的域名校验
        HostnameVerifier hostnameVerifier = new HostnameVerifier() {
            // Every check is passed on unchanged, so a host name is accepted exactly when the
            // platform verifier accepts it.
            public boolean verify(String hostname, SSLSession session) {
                return PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);
            }
        };

        installPlatformSocketFactory();

        HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
    }

    private static void installPlatformSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        // A new context is created on each call. Only the default socket factory set below makes
        // it take effect.
        SSLContext sc = SSLContext.getInstance("SSL");
        // 使用平台默认的证书校验
        sc.init(null, new TrustManager[] { new DelegatingTrustManager() }, null);
        // Affects every HttpsURLConnection opened afterwards in the process, not just this
        // manager's.
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    }

    /**
     * Passes the chain and the auth type through unchanged and adds no checks of its own.
     */
    static class DelegatingTrustManager implements TrustManager, X509TrustManager {

        /**
         * Built from the platform default keystore on every check and returns the first
         * X509TrustManager found. Setup errors surface as CertificateException, so the handshake
         * fails.
         */
        private static X509TrustManager platformTrustManager() throws CertificateException {
            try {
                // The default algorithm is the platform's own, so the checks follow its rules.
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null keystore makes the factory load the platform's default trusted
                // certificates.
                tmf.init((KeyStore) null);
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        return (X509TrustManager) tm;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new CertificateException(e);
            }
            // Reached only when the factory yields no X509TrustManager.
            throw new CertificateException("No X509TrustManager available");
        }

        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Any rejection by the platform manager propagates and aborts the handshake.
            platformTrustManager().checkServerTrusted(chain, authType);
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Client chains get the same platform check as server chains.
            platformTrustManager().checkClientTrusted(chain, authType);
        }
    }
}
