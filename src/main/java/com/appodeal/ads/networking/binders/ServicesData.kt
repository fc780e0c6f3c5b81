/*
 * Public, non-data BinderData holding an ArrayList; equals is identity and toString isn't
 * generated.
 */
package com.appodeal.ads.networking.binders

class ServicesData(val servicesData: ArrayList<*>) : BinderData
