/*
 * Nullable location type and Float coordinates as BinderData.
 */
package com.appodeal.ads.networking.binders

internal data class Location(
    val locationType: Int?,
    val latitude: Float?,
    val longitude: Float?
) : BinderData{

    /**
     * Each null field prints as the text null.
     */
    override fun toString(): String {
        return "Location(locationType=$locationType, latitude=$latitude, longitude=$longitude)"
    }
}
