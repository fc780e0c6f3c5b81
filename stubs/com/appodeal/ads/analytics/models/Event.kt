// Stand-in for the Appodeal SDK's internal analytics event: a name and its attributes.
package com.appodeal.ads.analytics.models

interface Event {
    val name: String
    fun map(): Map<String, Any>
}
