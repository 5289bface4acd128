/*
 * Stand-in for the app's content server (primary and backup data servers, image host, "more apps"
 * list, remote config and the data-file report endpoint), served over HTTP on this machine with the
 * JDK's HttpServer. The app reaches it through the AppPrefs setting "content_server_url".
 *   GET  primary/<code>.json, backup/<code>.json  the encrypted data file (src/main/assets/app_data_en.json)
 *   GET  images/<name>.png                         a plain placeholder, one solid colour per name
 *   GET  moreapps.json, config.json                stubs/content/moreapps.json; the data file's MD5
 *   POST anything                                  kept in [received] (the data-file report)
 */
package contentserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO

/** Listens on [port] of this machine (0: a free port). */
class ContentServer(port: Int = 0) {
    private val server: HttpServer = HttpServer.create(InetSocketAddress("localhost", port), 0)
    val received = CopyOnWriteArrayList<String>()
    var failPrimary = false
    var failBackup = false
    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://localhost:$port/"

    private val dataFile = File("src/main/assets/app_data_en.json")

    init {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
    }

    fun start(): ContentServer = apply { server.start() }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimStart('/')
        if (exchange.requestMethod == "POST") {
            received.add(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
            return reply(exchange, 200, "{}".toByteArray())
        }
        when {
            path.startsWith("primary/") && !failPrimary -> reply(exchange, 200, dataFile.readBytes())
            path.startsWith("backup/") && !failBackup -> reply(exchange, 200, dataFile.readBytes())
            path.startsWith("images/") -> reply(exchange, 200, placeholder(path))
            path == "moreapps.json" -> reply(exchange, 200, File("stubs/content/moreapps.json").readBytes())
            path == "config.json" -> reply(exchange, 200, "{\"data_md5_en\":\"${md5(dataFile.readBytes())}\"}".toByteArray())
            else -> reply(exchange, 404, ByteArray(0))
        }
    }

    private fun reply(exchange: HttpExchange, status: Int, body: ByteArray) {
        exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) exchange.responseBody.write(body)
    }

    private fun placeholder(name: String): ByteArray {
        val image = BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB)
        val colour = name.hashCode() and 0x7F7F7F or 0x404040
        for (x in 0 until 48) for (y in 0 until 48) image.setRGB(x, y, colour)
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun md5(bytes: ByteArray): String =
        MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }
}
