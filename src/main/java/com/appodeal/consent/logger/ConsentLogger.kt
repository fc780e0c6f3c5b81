/*
 * Writes debug logs under one tag with the current thread appended, shortening long messages.
 */
package com.appodeal.consent.logger

import android.util.Log

internal object ConsentLogger {

    private const val TAG = "ConsentManager"

    fun log(message: String) {
        log(message, null)
    }

    fun log(message: String, throwable: Throwable?) {
        Log.d(TAG, "${message.short()}, thread ${Thread.currentThread()}", throwable)
    }

    private fun String.short(): String {
        // Above 200 characters, a 250-character message keeps its first 100 and last 20 characters
        // around "...".
        return if (length > 200) {
            val start = take(100)
            val end = takeLast(20)
            "$start...$end"
        } else {
            this
        }
    }
}
