/*
 * Revenue record as BinderData; only placementId and placementName are non-null, and ext JSON
 * compares by reference.
 */
package com.appodeal.ads.networking.binders

import org.json.JSONObject

internal data class Revenue(
    val unitName: String?,
    val networkName: String?,
    val placementId: Int,
    val placementName: String,
    val revenue: Double?,
    val currency: String?,
    val precision: String?,
    val demandSource: String?,
    val ext: JSONObject?
) : BinderData
