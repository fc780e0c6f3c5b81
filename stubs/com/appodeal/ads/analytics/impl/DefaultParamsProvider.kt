// Stand-in for the Appodeal SDK's default general-params provider, used by AnalyticsImpl until the
// SDK sets its own: before that no general params are known, so none are added.
package com.appodeal.ads.analytics.impl

import com.appodeal.ads.analytics.models.GeneralParams

internal object DefaultParamsProvider : () -> GeneralParams? {
    override fun invoke(): GeneralParams? = null
}
