/*
 * Sends analytics events to registered services in the background, with each call running as its
 * own coroutine. An event logged before any service is registered waits up to 20 seconds for
 * registerServices to fill the shared service set, and is dropped if that time runs out.
 * Parameters from the current general-params provider are merged under each event's own
 * parameters, and any exception raised while sending is swallowed.
 */
package com.appodeal.ads.analytics.impl

import com.appodeal.ads.analytics.SdkAnalytics
import com.appodeal.ads.analytics.models.Event
import com.appodeal.ads.analytics.models.GeneralParams
import com.appodeal.ads.modules.common.internal.service.InternalEventTracker
import com.appodeal.ads.modules.common.internal.service.Service
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

internal class AnalyticsImpl: SdkAnalytics {

    /**
     * SupervisorJob keeps one failed event coroutine from cancelling the scope, so later events
     * still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * A StateFlow lets pending first() calls resume as soon as registration adds services.
     */
    private val services: MutableStateFlow<Set<Service>> = MutableStateFlow(emptySet())
    private var paramsProvider: () -> GeneralParams? = DefaultParamsProvider

    // String values are cut down to at most 100 characters
    private fun sanitizeParams(params: Map<String, Any>): Map<String, Any> {
        // Non-string values pass through unchanged, while a 150-character string becomes its first
        // 100 characters.
        return params.mapValues { (_, value) ->
            when (value) {
                is String -> {
                    value.take(100)
                }

                else -> {
                    value
                }
            }
        }
    }

    override fun internalEvent(provider: () -> Event) {
        scope.launch {
            // On timeout this yields null, and the event is dropped without any error.
            withTimeoutOrNull(20_000) {
                runCatching {
                    val trackers = services
                        .first(TrackerPresenceCheck())
                        .filterIsInstance<InternalEventTracker>()
                        .filter { it.isInternalEventTrackingEnabled }
                        .toSet()

                    if (trackers.isNotEmpty()) {
                        // The event provider runs only when at least one enabled tracker exists.
                        val attrs = provider()
                        // With map plus, a key in both maps takes the event's value over the
                        // general one.
                        val commonAttrs = paramsProvider()?.map().orEmpty() + attrs.map()
                        for (tracker in trackers) {
                            tracker.internalLogEvent(attrs.name, commonAttrs)
                        }
                    }
                }
            }
        }
    }

    override fun log(eventName: String, params: Map<String, Any>) {
        scope.launch {
            withTimeoutOrNull(20_000) {
                runCatching {
                    // The provider is read when the coroutine runs, not when log is called.
                    val attrs = paramsProvider()?.map().orEmpty() + params
                    // Waits until at least one service has been registered
                    val eventServices = services.first { it.isNotEmpty() }
                    val sanitizedAttrs = sanitizeParams(attrs)
                    for (service in eventServices) {
                        service.logEvent(eventName, sanitizedAttrs)
                    }
                }
            }
        }
    }

    override fun registerServices(services: List<Service>) {
        runCatching {
            // Set union means re-registering an equal service adds no duplicate, and update
            // applies the change atomically.
            this.services.update { serviceSet -> serviceSet + services }
        }
    }

    override fun setGeneralParamsProvider(params: () -> GeneralParams?) {
        paramsProvider = params
    }
}
