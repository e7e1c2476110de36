// Stands in for the FacePass licence server (the vendor's auth service that FacePassAuth.getAuth posts
// to, `<address>/sdk/v3/auth`). It listens on this machine's loopback address, reads each
// authorisation request (auth_msg, auth_duration, api_key, api_secret) and refuses it: it issues no
// licence, as for a device the vendor has not licensed.
package standin.licence

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

class LicenceServer : AutoCloseable {

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The form fields of each request received, in order. */
    val requests: MutableList<Map<String, String>> = CopyOnWriteArrayList()

    /** The address to give FacePassAuth.getAuth: http://<loopback>:<port> */
    val address: String
        get() = "http://${server.address.address.hostAddress}:${server.address.port}"

    init {
        server.createContext("/sdk/v3/auth") { exchange ->
            val form = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val fields = form.split("&").filter { it.contains("=") }.associate {
                val (key, value) = it.split("=", limit = 2)
                key to URLDecoder.decode(value, "UTF-8")
            }
            requests.add(fields)
            // The status is always 403, and auth_msg only picks the msg text. api_key, api_secret
            // and auth_duration are recorded but never checked.
            val reason = if (fields["auth_msg"].isNullOrEmpty()) "no authorisation request" else "device not licensed"
            val body = """{"code":403,"msg":"$reason"}""".toByteArray()
            println("LicenceServer: refused ${exchange.requestMethod} ${exchange.requestURI} ($reason)")
            exchange.sendResponseHeaders(403, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    override fun close() = server.stop(0)
}
