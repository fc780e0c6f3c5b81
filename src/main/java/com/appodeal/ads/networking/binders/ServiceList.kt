/*
 * Public, non-data BinderData holding a list, so equals is identity.
 */
package com.appodeal.ads.networking.binders

class ServiceList(val services: List<*>) : BinderData
