/*
 * Checks ConnectManager.requestWithRetry against a JDK HttpServer on a loopback port. It covers
 * the request's path, query and form body, how non-200 replies and refused connections become
 * result JSON, and what happens with ignoreSslErrors against a self-signed HTTPS server. serve
 * records each request, answers /ok with 200 and anything else with 503, and points baseUrl at the
 * server.
 */
package com.pelverel.http

import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ConnectManagerTest {
    private val seen = mutableListOf<String>()
    private val failed = """{"result":false,"error":"connection failed, please check network."}"""

    /**
     * linkedMapOf keeps a before b, so the encoded body order is fixed. The space and é exercise
     * form encoding.
     */
    private fun post(path: String) = ConnectManager.getInstance().requestWithRetry(path, linkedMapOf("a" to "1 2", "b" to "é")).toString()

    private fun <T : HttpServer> serve(s: T) = s.apply {
        createContext("/") { ex ->
            seen += "${ex.requestURI} ${String(ex.requestBody.readAllBytes())}"
            val ok = ex.requestURI.path == "/ok"
            val b = (if (ok) """{"result":true}""" else "busy").toByteArray()
            ex.sendResponseHeaders(if (ok) 200 else 503, b.size.toLong())
            ex.responseBody.use { it.write(b) }
        }
        start()
        ProductProvider.instance.productCode = "demo"
        // Port 0 at create lets the OS pick a free port, and address.port reads it back.
        ConnectManager.baseUrl = (if (s is HttpsServer) "https" else "http") + "://127.0.0.1:${address.port}"
    }

    // POSTs the form to baseUrl+path?productCode=; a non-200 reply fails at once; no server: two tries a second apart
    @Test fun requestWithRetry() {
        val server = serve(HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0))
        assertEquals("""{"result":true}""", post("/ok"))
        assertEquals("""{"result":false,"error":"http 503 busy"}""", post("/bad"))
        // Worked encoding: "1 2" becomes 1+2, and é becomes its two UTF-8 bytes %C3%A9, as
        // application/x-www-form-urlencoded requires.
        assertEquals(listOf("/ok?productCode=demo a=1+2&b=%C3%A9", "/bad?productCode=demo a=1+2&b=%C3%A9"), seen)
        // Stopping the server frees the port, so the next request gets a refused connection rather
        // than a reply.
        server.stop(0)
        val t = System.currentTimeMillis()
        assertEquals(failed, post("/ok"))
        // A second or more of elapsed time shows a wait between the two tries, which the log count
        // below confirms.
        assertTrue(System.currentTimeMillis() - t >= 1000)
        assertEquals(2, ShadowLog.getLogsForTag("PelveRelManager").count { it.msg.startsWith("post Exception") })
    }

    // with ignoreSslErrors a self-signed HTTPS server is still refused
    @Test fun ignoreSslErrorsKeepsCertificateChecks() {
        val ks = File.createTempFile("key", ".p12").apply { delete(); deleteOnExit() }
        val pw = "secret".toCharArray()
        // keytool writes a PKCS12 key with a self-signed certificate for 127.0.0.1. It includes an
        // IP SAN, so the hostname matches and only trust decides the handshake.
        ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", ks.path, "-storepass", "secret",
            "-alias", "s", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1").start().waitFor()
        val kmf = KeyManagerFactory.getInstance("SunX509")
        kmf.init(KeyStore.getInstance("PKCS12").apply { ks.inputStream().use { load(it, pw) } }, pw)
        val ssl = SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
        val server = serve(HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply { httpsConfigurator = HttpsConfigurator(ssl) })
        RuntimeSettings.getInstance().ignoreSslErrors = true
        try {
            assertEquals(failed, post("/ok"))
            // An empty seen list shows that no request reached the handler.
            assertEquals(listOf<String>(), seen)
        } finally {
            RuntimeSettings.getInstance().ignoreSslErrors = false
            server.stop(0)
        }
    }
}
