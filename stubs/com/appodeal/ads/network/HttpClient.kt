// Stand-in for the Appodeal SDK's HTTP client: the File endpoint (consent/file requests) with a
// settable host; enqueue makes a real HTTP request with HttpURLConnection that cancelling ends.
package com.appodeal.ads.network

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.TreeMap
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

sealed class HttpClient(defaultHost: String) {

    enum class Method { POST }

    /** Response headers; names are matched ignoring case, as HTTP defines them. */
    class Response(val headers: Map<String, List<String>>)

    /** Base URL the request paths are appended to; tests point it at a local server. */
    @Volatile
    var host: String = defaultHost

    /**
     * Sends [body] to `host/path`, hands a 2xx body to [handler] and returns the headers;
     * a non-2xx answer, a timeout or an I/O error comes back as a failure; cancelling the caller
     * (such as its withTimeout) closes the connection.
     */
    suspend fun enqueue(
        method: Method,
        path: String,
        body: ByteArray,
        connectTimeout: Long,
        requestTimeout: Long,
        handler: NetworkResponseHandler
    ): Result<Response> = suspendCancellableCoroutine { continuation -> continuation.resume(runCatching {
        val connection = URL("${host.trimEnd('/')}/$path").openConnection() as HttpURLConnection
        continuation.invokeOnCancellation { connection.disconnect() }
        try {
            connection.requestMethod = method.name
            connection.connectTimeout = connectTimeout.coerceIn(0, Int.MAX_VALUE.toLong()).toInt()
            connection.readTimeout = requestTimeout.coerceIn(0, Int.MAX_VALUE.toLong()).toInt()
            connection.doOutput = true
            connection.setFixedLengthStreamingMode(body.size)
            connection.outputStream.use { it.write(body) }
            val code = connection.responseCode
            if (code !in 200..299) throw IOException("HTTP $code from ${connection.url}")
            connection.inputStream.use(handler::handle)
            val headers = TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER)
            connection.headerFields.forEach { (name, values) -> if (name != null) headers[name] = values }
            Response(headers)
        } finally {
            connection.disconnect()
        }
    }) }

    object File : HttpClient("https://consent.appodeal.com")
}
