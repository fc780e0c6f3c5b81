// Stand-in for the Appodeal SDK's consent errors: the one RequestRetryUtils raises.
package com.appodeal.consent

sealed class ConsentManagerError(message: String) : Exception(message) {
    class TimeoutError(message: String) : ConsentManagerError(message)
}
