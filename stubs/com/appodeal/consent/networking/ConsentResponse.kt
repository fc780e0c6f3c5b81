// Stand-in for the Appodeal SDK's consent check answer: status and platform from the response headers.
package com.appodeal.consent.networking

import com.appodeal.consent.CmpType
import com.appodeal.consent.ConsentStatus

internal data class ConsentResponse(val consentStatus: ConsentStatus, val cmpType: CmpType)
