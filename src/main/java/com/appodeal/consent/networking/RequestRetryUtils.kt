/*
 * Sends a consent check request on the IO dispatcher with a time limit and turns the response
 * headers into a ConsentResponse. A failed call, an unreadable response or a timeout is handed to
 * retry. That re-sends the whole request while the request reports retry as enabled, and otherwise
 * returns the error as a failed Result. Each retry calls sendRequest again, so every attempt gets
 * its own timeout.
 */
package com.appodeal.consent.networking

import com.appodeal.ads.ext.asFailure
import com.appodeal.ads.network.NetworkResponseHandler
import com.appodeal.consent.CmpType
import com.appodeal.consent.ConsentManagerError
import com.appodeal.consent.ConsentStatus
import com.appodeal.consent.logger.ConsentLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

internal object RequestRetryUtils {

    private const val FILE_TAG = "[FileRequest] -"
    private const val CONNECT_TIMEOUT = 5000L
    private const val REQUEST_TIMEOUT = 20000L
    private const val X_CONSENT_STATUS = "X-ConsentStatus"
    private const val X_CMP_TYPE = "X-CMP-Type"

    suspend fun sendRequest(request: ConsentCheckRequest): Result<ConsentResponse> = withContext(Dispatchers.IO) {
        val url = "${request.file.host}/${request.path}"

        // Null here means 20000 ms passed, and the elvis below turns that into a TimeoutError.
        withTimeoutOrNull(REQUEST_TIMEOUT) {
            // The body is built inside the timeout, so slow building counts toward it, and each
            // retry builds it again.
            val requestBody = request.bodyBuilder.build().bytes
            ConsentLogger.log("$FILE_TAG Request body size to ${request.path}: ${requestBody.size} bytes.")
            request.file.enqueue(
                request.method,
                request.path,
                requestBody,
                CONNECT_TIMEOUT,
                REQUEST_TIMEOUT,
                NetworkResponseHandler.SaveToFile(request.outputFilePath)
            ).mapCatching { response ->
                val headers = response.headers
                ConsentResponse(
                    consentStatus = ConsentStatus.fromValue(headers[X_CONSENT_STATUS]?.firstOrNull()),
                    cmpType = CmpType.fromValue(headers[X_CMP_TYPE]?.firstOrNull())
                )
            }.let { result ->
                // A failed request or unreadable response goes through the retry logic
                result.exceptionOrNull()?.let { retry(url, request, it) } ?: result
            }
        } ?: retry(
            url,
            request,
            ConsentManagerError.TimeoutError("$FILE_TAG Request timeout: $REQUEST_TIMEOUT. $url")
        )
    }

    private suspend fun retry(url: String, request: ConsentCheckRequest, error: Throwable): Result<ConsentResponse> {
        return if (request.isRetryEnabled) {
            ConsentLogger.log("$FILE_TAG Applying retry logic (Failed at $url)")
            sendRequest(request)
        } else {
            error.asFailure()
        }
    }
}
