/*
 * BinderData record of two nullable Boolean flags, adTypeDebug and checkSdkVersion.
 */
package com.appodeal.ads.networking.binders

internal data class Get(
    val adTypeDebug: Boolean?,
    val checkSdkVersion: Boolean?,
) : BinderData
