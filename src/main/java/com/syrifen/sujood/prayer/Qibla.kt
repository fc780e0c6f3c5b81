package com.syrifen.sujood.prayer

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

object Qibla {
    const val KAABA_LAT = 21.4225
    const val KAABA_LNG = 39.8262

    /** Initial bearing (degrees clockwise from true north) from the given point to the Kaaba. */
    fun bearingDegrees(lat: Double, lng: Double): Double {
        val phi1 = Math.toRadians(lat)
        val phi2 = Math.toRadians(KAABA_LAT)
        val deltaLambda = Math.toRadians(KAABA_LNG - lng)
        val y = sin(deltaLambda) * cos(phi2)
        val x = cos(phi1) * sin(phi2) - sin(phi1) * cos(phi2) * cos(deltaLambda)
        // atan2 yields (-180, 180], so -90 becomes 270. At the Kaaba itself, atan2(0, 0) gives 0.
        return (Math.toDegrees(atan2(y, x)) + 360) % 360
    }
}
