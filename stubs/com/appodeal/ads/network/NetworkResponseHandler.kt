// Stand-in for the Appodeal SDK's response handlers: what HttpClient does with a response body.
package com.appodeal.ads.network

import java.io.File
import java.io.InputStream

sealed interface NetworkResponseHandler {
    fun handle(body: InputStream)

    /** Writes the body to the file at [path] (parent folders made, old content replaced). */
    class SaveToFile(private val path: String) : NetworkResponseHandler {
        override fun handle(body: InputStream) {
            val file = File(path)
            file.parentFile?.mkdirs()
            file.outputStream().use { body.copyTo(it) }
        }
    }
}
