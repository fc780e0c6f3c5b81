/*
 * Wraps a custom-state JSONObject as BinderData; equality compares the object by reference.
 */
package com.appodeal.ads.networking.binders

import org.json.JSONObject

internal data class Segment(val customState: JSONObject) : BinderData
