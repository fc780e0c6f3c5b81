// Stand-in for the Appodeal SDK's predicate that AnalyticsImpl hands to Flow.first:
// true once an InternalEventTracker is among the registered services.
package com.appodeal.ads.analytics.impl

import com.appodeal.ads.modules.common.internal.service.InternalEventTracker
import com.appodeal.ads.modules.common.internal.service.Service

internal class TrackerPresenceCheck : suspend (Set<Service>) -> Boolean {
    override suspend fun invoke(services: Set<Service>): Boolean = services.any { it is InternalEventTracker }
}
