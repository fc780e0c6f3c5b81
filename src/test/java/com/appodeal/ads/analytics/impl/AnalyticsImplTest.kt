package com.appodeal.ads.analytics.impl

import com.appodeal.ads.analytics.models.Event
import com.appodeal.ads.analytics.models.GeneralParams
import com.appodeal.ads.modules.common.internal.service.InternalEventTracker
import com.appodeal.ads.modules.common.internal.service.Service
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class AnalyticsImplTest {
    private class Rec(override val isInternalEventTrackingEnabled: Boolean = false) : Service, InternalEventTracker {
        val logs = LinkedBlockingQueue<Pair<String, Map<String, Any>>>()
        val internal = LinkedBlockingQueue<Pair<String, Map<String, Any>>>()
        override fun logEvent(eventName: String, params: Map<String, Any>) { logs += eventName to params }
        override fun internalLogEvent(eventName: String, params: Map<String, Any>) { internal += eventName to params }
    }
    private class Plain : Service { override fun logEvent(eventName: String, params: Map<String, Any>) {} }

    private val analytics = AnalyticsImpl().apply { setGeneralParamsProvider { GeneralParams(mapOf("session" to 7)) } }

    @Test fun logReachesEveryServiceWithGeneralParamsAndCutStrings() {
        val services = listOf(Rec(), Rec())
        analytics.registerServices(services)
        analytics.log("ad_shown", mapOf("network" to "x".repeat(150), "n" to 3))
        for (s in services) {
            assertEquals("ad_shown" to mapOf("session" to 7, "network" to "x".repeat(100), "n" to 3), s.logs.poll(5, SECONDS))
        }
    }

    @Test fun logWaitsForAFirstService() {
        analytics.log("early", emptyMap())
        Thread.sleep(200)
        val late = Rec()
        analytics.registerServices(listOf(late))
        assertEquals("early" to mapOf("session" to 7), late.logs.poll(5, SECONDS))
    }

    @Test fun internalEventReachesOnlyEnabledTrackers() {
        val on = Rec(true)
        val off = Rec(false)
        analytics.registerServices(listOf(Plain(), on, off))
        analytics.internalEvent {
            object : Event {
                override val name = "init"
                override fun map() = mapOf<String, Any>("ms" to 12)
            }
        }
        assertEquals("init" to mapOf("session" to 7, "ms" to 12), on.internal.poll(5, SECONDS))
        assertNull(off.internal.poll(300, MILLISECONDS))
    }
}
