// Stand-in for the Appodeal SDK's analytics facade: the four calls AnalyticsImpl implements.
package com.appodeal.ads.analytics

import com.appodeal.ads.analytics.models.Event
import com.appodeal.ads.analytics.models.GeneralParams
import com.appodeal.ads.modules.common.internal.service.Service

interface SdkAnalytics {
    fun internalEvent(provider: () -> Event)
    fun log(eventName: String, params: Map<String, Any>)
    fun registerServices(services: List<Service>)
    fun setGeneralParamsProvider(params: () -> GeneralParams?)
}
