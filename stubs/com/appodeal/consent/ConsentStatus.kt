// Stand-in for the Appodeal SDK's consent status, read from the X-ConsentStatus header.
package com.appodeal.consent

enum class ConsentStatus {
    Unknown, Required, NotRequired, Obtained;

    companion object {
        /** The status named by [value] (case ignored); Unknown when absent or unknown. */
        fun fromValue(value: String?): ConsentStatus =
            entries.firstOrNull { it.name.equals(value?.trim(), ignoreCase = true) } ?: Unknown
    }
}
