/*
 * BinderData wrapper of a map that keeps its entries in insertion order.
 */
package com.appodeal.ads.networking.binders

internal data class Adapters(
    val adapters: LinkedHashMap<*, *>,
) : BinderData
