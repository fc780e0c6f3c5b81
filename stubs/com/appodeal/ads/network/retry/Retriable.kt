// Stand-in for the Appodeal SDK's retriable-request contract: may a failed request be sent again?
package com.appodeal.ads.network.retry

interface Retriable {
    val isRetryEnabled: Boolean
}
