package backend

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import java.security.MessageDigest
import java.util.UUID
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

/**
 * Where the app's logs go: the temporary AWS keys that it asks its backend for (auth/key/aws), and the
 * S3 bucket that it uploads its zipped logs to. S3 is a second server on 127.0.0.1, over TLS with the
 * certificate in s3.p12 (for 127.0.0.1), which this JVM trusts; the AWS SDK reaches it through its
 * regions override file, which names it as each region's S3 endpoint. It keeps each object put with
 * keys it handed out, by "bucket/key", as S3 stores it (the SDK's signed chunks undone).
 */
val s3Objects: MutableMap<String, ByteArray> get() = Backend.held("s3") { java.util.concurrent.ConcurrentHashMap() }

/** The access key ids handed out. */
private val awsKeys: MutableSet<String> get() = Backend.held("aws_keys") { java.util.concurrent.ConcurrentHashMap.newKeySet() }

fun logsRoutes() {
    Backend.route("/auth/key/aws") { call ->
        unauthorized(call) ?: JSONObject().put("AccessKeyId", ("AKID" + UUID.randomUUID().toString().take(12)).also { awsKeys += it })
            .put("SecretAccessKey", UUID.randomUUID().toString()).put("SessionToken", "session-" + UUID.randomUUID())
            .put("Expiration", "2100-01-01T00:00:00.000Z")
    }
    val store = KeyStore.getInstance("PKCS12").apply { File("stubs/backend/s3.p12").inputStream().use { load(it, "standin".toCharArray()) } }
    val tls = SSLContext.getInstance("TLS").apply {
        init(KeyManagerFactory.getInstance("SunX509").apply { init(store, "standin".toCharArray()) }.keyManagers,
            TrustManagerFactory.getInstance("PKIX").apply { init(store) }.trustManagers, null)
    }
    val s3 = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        httpsConfigurator = HttpsConfigurator(tls)
        createContext("/") { exchange ->
            val signed = Regex("Credential=([^/]+)/").find(exchange.requestHeaders.getFirst("Authorization").orEmpty())?.groupValues?.get(1)
            var body = exchange.requestBody.readBytes()
            // aws-chunked: "<size in hex>;chunk-signature=...\r\n<data>\r\n", ending with a chunk of size 0
            if (exchange.requestHeaders.getFirst("x-amz-content-sha256").orEmpty().startsWith("STREAMING")) {
                val data = java.io.ByteArrayOutputStream()
                var at = 0
                while (true) {
                    val line = generateSequence(at) { it + 1 }.first { body[it] == '\r'.code.toByte() }
                    val size = String(body, at, line - at).substringBefore(";").toInt(16)
                    if (size == 0) break
                    data.write(body, line + 2, size)
                    at = line + 2 + size + 2
                }
                body = data.toByteArray()
            }
            val code = if (exchange.requestMethod != "PUT") 405 else if (signed !in awsKeys) 403 else 200
            if (code == 200) {
                s3Objects[exchange.requestURI.path.removePrefix("/")] = body
                exchange.responseHeaders.add("ETag", "\"" + MessageDigest.getInstance("MD5").digest(body).joinToString("") { "%02x".format(it) } + "\"")
            }
            exchange.sendResponseHeaders(code, -1)
            exchange.close()
        }
        start()
    }
    HttpsURLConnection.setDefaultSSLSocketFactory(tls.socketFactory)
    val regions = com.amazonaws.regions.Regions.values().joinToString("") {
        "<Region><Name>${it.getName()}</Name><Domain>amazonaws.com</Domain><Endpoint><ServiceName>s3</ServiceName><Http>false</Http>" +
            "<Https>true</Https><Hostname>127.0.0.1:${s3.address.port}</Hostname></Endpoint></Region>"
    }
    val file = File.createTempFile("regions", ".xml").apply { deleteOnExit(); writeText("<XmlFile><Regions>$regions</Regions></XmlFile>") }
    System.setProperty("com.amazonaws.regions.RegionUtils.fileOverride", file.path)
}
