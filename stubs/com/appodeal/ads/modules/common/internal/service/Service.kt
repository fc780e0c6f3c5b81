// Stand-in for the Appodeal SDK's analytics service module (an analytics network): receives logged events.
package com.appodeal.ads.modules.common.internal.service

interface Service {
    fun logEvent(eventName: String, params: Map<String, Any>)
}
