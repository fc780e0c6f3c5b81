/*
 * Describes one sub-prayer: its kind, rak'ah count, label, and whether its rak'ahs pair in twos.
 */
package com.syrifen.sujood.salah

data class SubPrayer(
    val kind: SubPrayerKind,
    val totalRakahs: Int,
    val pairedInTwos: Boolean,
    val label: String,
)
