/*
 * Describes the consent check call: a POST to a fixed path, body from bodyBuilder, response saved
 * to outputFilePath.
 */
package com.appodeal.consent.networking

import com.appodeal.ads.network.HttpClient
import com.appodeal.ads.network.retry.Retriable
import com.appodeal.ads.network.retry.RetryProvider

internal class ConsentCheckRequest(
    val bodyBuilder: ConsentRequestExecutor,
    val outputFilePath: String
) : Retriable {

    val path = "consent_manager/check"
    private val retryProvider = RetryProvider()
    val method = HttpClient.Method.POST
    val file = HttpClient.File

    /**
     * Read on every access, so it reflects RetryProvider's current answer.
     */
    override val isRetryEnabled: Boolean
        get() = retryProvider.isRetryEnabled
}
