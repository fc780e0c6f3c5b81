package com.syrifen.sujood.cloud

/** Metadata for the "update available" prompt. */
data class UpdateInfo(
    val versionName: String,
    val versionCode: Int,
    val notes: String,
    val apkUrl: String?,
    val playStoreUrl: String?,
)
