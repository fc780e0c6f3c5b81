// Stand-in for the Appodeal SDK's internal-event tracker: a registered service that may also
// take the SDK's own events, when its tracking is enabled.
package com.appodeal.ads.modules.common.internal.service

interface InternalEventTracker {
    val isInternalEventTrackingEnabled: Boolean
    fun internalLogEvent(eventName: String, params: Map<String, Any>)
}
