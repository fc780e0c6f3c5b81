// Stand-in for the Appodeal SDK's consent platform type, read from the X-CMP-Type header.
package com.appodeal.consent

enum class CmpType {
    None, Google;

    companion object {
        /** The type named by [value] (case ignored); None when absent or unknown. */
        fun fromValue(value: String?): CmpType = entries.firstOrNull { it.name.equals(value?.trim(), ignoreCase = true) } ?: None
    }
}
