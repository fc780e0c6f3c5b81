package com.syrifen.sujood.salah

/**
 * Listed in prayer order. Both prostrations of a rak'ah share PROSTRATING.
 */
enum class Posture {
    STANDING,          // qiyam — Qur'an recitation
    BOWING,            // ruku'
    RISING_FROM_BOW,   // qiyam pose (standing again), brief
    PROSTRATING,       // sujood / prostration
    SITTING_BETWEEN,   // jalsat between two sujood
    SITTING_TASHAHHUD, // final sitting
}
