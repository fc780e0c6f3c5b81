// Stand-in for the Appodeal SDK's retry policy of one request: a budget of MAX_RETRIES retries;
// each read of isRetryEnabled that answers true spends one.
package com.appodeal.ads.network.retry

class RetryProvider {
    private var retriesLeft = MAX_RETRIES

    val isRetryEnabled: Boolean
        @Synchronized get() = if (retriesLeft > 0) {
            retriesLeft--
            true
        } else {
            false
        }

    companion object {
        const val MAX_RETRIES = 3
    }
}
