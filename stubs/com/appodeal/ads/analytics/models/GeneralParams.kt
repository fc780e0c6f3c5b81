// Stand-in for the Appodeal SDK's general analytics params: the attributes added to every event.
package com.appodeal.ads.analytics.models

class GeneralParams(params: Map<String, Any>) {
    private val params = params.toMap()

    fun map(): Map<String, Any> = params
}
