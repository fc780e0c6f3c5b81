package com.appodeal.consent.networking

import com.appodeal.ads.network.HttpClient
import com.appodeal.ads.network.retry.RetryProvider
import com.appodeal.consent.CmpType
import com.appodeal.consent.ConsentStatus
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConsentCheckRequestTest {
    @get:Rule val tmp = TemporaryFolder()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val seen = LinkedBlockingQueue<String>()
    private val defaultHost = HttpClient.File.host

    private fun serve(code: Int, vararg headers: Pair<String, String>) {
        server.createContext("/") { ex ->
            seen += "${ex.requestMethod} ${ex.requestURI.path} ${String(ex.requestBody.readBytes())}"
            headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
            val answer = """{"form":"ok"}""".toByteArray()
            ex.sendResponseHeaders(code, answer.size.toLong())
            ex.responseBody.use { it.write(answer) }
        }
        server.start()
        HttpClient.File.host = "http://127.0.0.1:${server.address.port}"
    }

    private fun send(out: File) = runBlocking {
        RequestRetryUtils.sendRequest(ConsentCheckRequest(ConsentRequestExecutor(mapOf("app_key" to "k1")), out.path))
    }

    @After fun stop() {
        server.stop(0)
        HttpClient.File.host = defaultHost
    }

    @Test fun postsTheBodyAndReadsTheAnswer() {
        serve(200, "X-ConsentStatus" to "Required", "X-CMP-Type" to "Google")
        val out = tmp.newFile()
        val response = send(out).getOrThrow()
        assertEquals(listOf("""POST /consent_manager/check {"app_key":"k1"}"""), seen.toList())
        assertEquals("""{"form":"ok"}""", out.readText())
        assertEquals(ConsentResponse(ConsentStatus.Required, CmpType.Google), response)
    }

    @Test fun failingServerIsRetriedWhileRetriesRemain() {
        serve(500)
        assertTrue(send(tmp.newFile()).isFailure)
        assertEquals(1 + RetryProvider.MAX_RETRIES, seen.size)
    }
}
