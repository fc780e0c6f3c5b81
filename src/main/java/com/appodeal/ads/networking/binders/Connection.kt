/*
 * Network connection type and subtype as BinderData; both may be null.
 */
package com.appodeal.ads.networking.binders

internal data class Connection(
    val connection: String?,
    val connectionSubtype: String?
) : BinderData
