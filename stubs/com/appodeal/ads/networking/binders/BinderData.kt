// Stand-in for the Appodeal SDK's request binder type: marker of the typed data carriers
// (Base, Location, AdRequest, ...) that make up an ad request.
package com.appodeal.ads.networking.binders

interface BinderData
