// Stand-in for the Appodeal SDK's Result helper: a Throwable as a failed Result.
package com.appodeal.ads.ext

fun <T> Throwable.asFailure(): Result<T> = Result.failure(this)
