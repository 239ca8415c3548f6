// Stand-in for the Google Drive v3 server (https://www.googleapis.com/drive/v3/ and its upload/
// path), for the calls the app's Drive client makes: files.list, files.create with a resumable
// media upload, files.get (metadata, or alt=media with byte ranges) and files.delete. It serves the
// loopback address only, on a port the system picks; the client is pointed at rootUrl. Files are
// kept in memory per Google account. A bearer token must come from GoogleAuthUtil (the stand-in),
// and as on Drive the appDataFolder space needs the drive.appdata (or drive) scope.
package com.googleapis.drive

import com.google.android.gms.auth.GoogleAuthUtil
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.zip.GZIPInputStream

/**
 * Ignores the q, fields and orderBy parameters, so each list or metadata reply carries kind, id,
 * name and mimeType and lists files in upload order, where Drive filters, trims and sorts by them.
 */
class DriveServer : Closeable {

    private class StoredFile(val id: String, val name: String?, val mimeType: String?, val space: String, val content: ByteArray)

    private class Upload(val account: String, val metadata: JsonObject, val body: ByteArrayOutputStream = ByteArrayOutputStream())

    private class Failure(val code: Int, val reason: String, message: String) : Exception(message)

    private val gson = Gson()
    private val files = HashMap<String, MutableList<StoredFile>>()
    private val uploads = HashMap<String, Upload>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** What Drive.Builder.setRootUrl takes, e.g. "http://localhost:40123/". */
    val rootUrl: String = "http://${InetAddress.getLoopbackAddress().hostName}:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            try {
                synchronized(this) { handle(exchange) }
            } catch (f: Failure) {
                val error = mapOf("error" to mapOf("code" to f.code, "message" to f.message,
                    "errors" to listOf(mapOf("domain" to "global", "reason" to f.reason, "message" to f.message))))
                send(exchange, f.code, gson.toJson(error).toByteArray())
            } finally {
                exchange.close()
            }
        }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }
        val (account, scopes) = grant(exchange)
        val owned = files.getOrPut(account) { mutableListOf() }
        when {
            path == "/drive/v3/files" && exchange.requestMethod == "GET" -> {
                val spaces = query["spaces"]?.split(",")?.map { it.trim() } ?: listOf("drive")
                spaces.forEach { needScope(scopes, it) }
                val matching = owned.filter { it.space in spaces }
                // The page token is just the index of the next file, and pageSize has no upper
                // bound here, unlike Drive's opaque tokens and its cap of 1000.
                val from = query["pageToken"]?.toInt() ?: 0
                val to = minOf(matching.size, from + (query["pageSize"]?.toInt() ?: 100))
                val list = mutableMapOf<String, Any>("kind" to "drive#fileList", "files" to matching.subList(from, to).map { describe(it) })
                if (to < matching.size) list["nextPageToken"] = to.toString()
                sendJson(exchange, list)
            }
            path == "/upload/drive/v3/files" && exchange.requestMethod == "POST" -> {
                // Drive also accepts media and multipart uploads; here any other uploadType fails
                // with 400.
                if (query["uploadType"] != "resumable") throw Failure(400, "badRequest", "Only resumable uploads are served here.")
                val metadata = gson.fromJson(String(body(exchange)).ifEmpty { "{}" }, JsonObject::class.java)
                val parents = metadata.getAsJsonArray("parents")?.map { it.asString }.orEmpty()
                needScope(scopes, if ("appDataFolder" in parents) "appDataFolder" else "drive")
                val uploadId = UUID.randomUUID().toString()
                uploads[uploadId] = Upload(account, metadata)
                exchange.responseHeaders.add("Location", "${rootUrl}upload/drive/v3/files?uploadType=resumable&upload_id=$uploadId")
                send(exchange, 200, ByteArray(0))
            }
            path == "/upload/drive/v3/files" && exchange.requestMethod == "PUT" -> {
                val upload = uploads[query["upload_id"]]?.takeIf { it.account == account }
                    ?: throw Failure(404, "notFound", "Upload session not found.")
                upload.body.write(body(exchange))
                // "bytes 0-99/250" for a chunk, "bytes */0" for an empty file; the total may be "*".
                val total = exchange.requestHeaders.getFirst("Content-Range")?.substringAfter("/")?.toLongOrNull()
                if (total == null || upload.body.size() < total) {
                    if (upload.body.size() > 0) exchange.responseHeaders.add("Range", "bytes=0-${upload.body.size() - 1}")
                    send(exchange, 308, ByteArray(0))
                    return
                }
                uploads.remove(query["upload_id"])
                val parents = upload.metadata.getAsJsonArray("parents")?.map { it.asString }.orEmpty()
                val file = StoredFile(UUID.randomUUID().toString().replace("-", ""), upload.metadata.get("name")?.asString,
                    upload.metadata.get("mimeType")?.asString, if ("appDataFolder" in parents) "appDataFolder" else "drive",
                    upload.body.toByteArray())
                owned.add(file)
                sendJson(exchange, describe(file))
            }
            path.startsWith("/drive/v3/files/") -> {
                val id = path.removePrefix("/drive/v3/files/")
                val file = owned.firstOrNull { it.id == id } ?: throw Failure(404, "notFound", "File not found: $id.")
                needScope(scopes, file.space)
                when {
                    exchange.requestMethod == "DELETE" -> {
                        owned.remove(file)
                        send(exchange, 204, null)
                    }
                    exchange.requestMethod == "GET" && query["alt"] == "media" -> sendMedia(exchange, file.content)
                    exchange.requestMethod == "GET" -> sendJson(exchange, describe(file))
                    else -> throw Failure(405, "methodNotAllowed", "Method not allowed.")
                }
            }
            else -> throw Failure(404, "notFound", "Not found: ${exchange.requestMethod} $path")
        }
    }

    /** The account and scopes the bearer token was issued for. */
    private fun grant(exchange: HttpExchange): Pair<String, List<String>> {
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val grant = token?.let { GoogleAuthUtil.grantOf(it) }
            ?: throw Failure(401, "authError", "Request had invalid authentication credentials.")
        return grant.first to grant.second.removePrefix("oauth2:").split(" ")
    }

    private fun needScope(scopes: List<String>, space: String) {
        // Only drive, drive.file and drive.appdata count here, so a read-only scope such as
        // drive.readonly is refused even for reads, and drive.file reaches every file of the
        // account, not just those the app made.
        val allowed = if (space == "appDataFolder") listOf("drive", "drive.appdata") else listOf("drive", "drive.file")
        if (scopes.none { it.removePrefix("https://www.googleapis.com/auth/") in allowed }) {
            throw Failure(403, "insufficientScopes", "The granted scopes do not give access to all of the requested spaces.")
        }
    }

    private fun describe(file: StoredFile) =
        mapOf("kind" to "drive#file", "id" to file.id, "name" to file.name, "mimeType" to file.mimeType)

    private fun body(exchange: HttpExchange): ByteArray {
        val stream = if (exchange.requestHeaders.getFirst("Content-Encoding") == "gzip") GZIPInputStream(exchange.requestBody) else exchange.requestBody
        return stream.readBytes()
    }

    /** The whole content, or the part a "Range: bytes=a-b" header asks for (206 with Content-Range). */
    private fun sendMedia(exchange: HttpExchange, content: ByteArray) {
        val range = exchange.requestHeaders.getFirst("Range")?.removePrefix("bytes=")
        if (range == null || content.isEmpty()) {
            send(exchange, 200, content)
            return
        }
        val first = range.substringBefore("-").toInt()
        val last = minOf(content.size - 1, range.substringAfter("-").toLongOrNull()?.toInt() ?: Int.MAX_VALUE)
        if (first > last) throw Failure(416, "requestedRangeNotSatisfiable", "Request range not satisfiable.")
        exchange.responseHeaders.add("Content-Range", "bytes $first-$last/${content.size}")
        send(exchange, 206, content.copyOfRange(first, last + 1))
    }

    private fun sendJson(exchange: HttpExchange, value: Any) {
        exchange.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
        send(exchange, 200, gson.toJson(value).toByteArray())
    }

    private fun send(exchange: HttpExchange, code: Int, bytes: ByteArray?) {
        exchange.sendResponseHeaders(code, if (bytes == null || bytes.isEmpty()) -1 else bytes.size.toLong())
        bytes?.takeIf { it.isNotEmpty() }?.let { exchange.responseBody.write(it) }
    }
}
