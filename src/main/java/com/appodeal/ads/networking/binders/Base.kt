/*
 * Collects app, SDK, device, storage, memory and consent values into one immutable BinderData
 * record, built in a single constructor call with every value already measured. Its hand-written
 * toString writes every field as name=value.
 */
package com.appodeal.ads.networking.binders

import org.json.JSONObject

/**
 * os defaults to Android, but the parameters after it have no defaults, so a caller that omits os
 * must pass the rest by name. As a data class, equals and hashCode compare all fields. The
 * extensions JSONObject does not override equals, so it compares by reference, and two records
 * with the same JSON content in different JSONObject instances are not equal.
 */
internal data class Base(
    val appKey: String,
    val sdk: String,
    val os: String = "Android",
    val osVersion: String,
    val osv: String,
    val platform: String,
    val android: String,
    val androidLevel: Int,
    val packageName: String,
    val packageVersion: String?,
    val versionCode: Int?,
    val installTime: Long?,
    val installer: String?,
    val appodealFramework: String?,
    val appodealFrameworkVersion: String?,
    val appodealPluginVersion: String?,
    val screenPxRatio: Double,
    val deviceType: String,
    val httpAllowed: Boolean,
    val manufacturer: String,
    val deviceModelManufacturer: String,
    val rooted: Boolean,
    val webviewVersion: String?,
    val screenWidth: Int,
    val screenHeight: Int,
    val crr: String?,
    val battery: Double,
    val storageSize: Long,
    val storageFree: Long,
    val storageUsed: Long,
    val ramSize: Long,
    val ramFree: Long,
    val ramUsed: Long,
    val cpuUsage: Double,
    val coppa: Boolean,
    val testMode: Boolean?,
    val extensions: JSONObject?,
) : BinderData {

    /**
     * Replaces the generated toString. Fields appear in declaration order as name=value, separated
     * by commas, and null fields print as null. Extensions prints as its compact JSON text, for
     * example extensions={"a":1}.
     */
    override fun toString(): String {
        return "Base(" +
                "appKey=$appKey, " +
                "sdk=$sdk, " +
                "os=Android, " +
                "osVersion=$osVersion, " +
                "osv=$osv, " +
                "platform=$platform, " +
                "android=$android, " +
                "androidLevel=$androidLevel, " +
                "packageName=$packageName, " +
                "packageVersion=$packageVersion, " +
                "versionCode=$versionCode, " +
                "installTime=$installTime, " +
                "installer=$installer, " +
                "appodealFramework=$appodealFramework, " +
                "appodealFrameworkVersion=$appodealFrameworkVersion, " +
                "appodealPluginVersion=$appodealPluginVersion, " +
                "screenPxRatio=$screenPxRatio, " +
                "deviceType=$deviceType, " +
                "httpAllowed=$httpAllowed, " +
                "manufacturer=$manufacturer, " +
                "deviceModelManufacturer=$deviceModelManufacturer, " +
                "rooted=$rooted, " +
                "webviewVersion=$webviewVersion, " +
                "screenWidth=$screenWidth, screenHeight=$screenHeight, " +
                "crr=$crr, " +
                "battery=$battery, " +
                "storageSize=$storageSize, " +
                "storageFree=$storageFree, " +
                "storageUsed=$storageUsed, " +
                "ramSize=$ramSize, " +
                "ramFree=$ramFree, " +
                "ramUsed=$ramUsed, " +
                "cpuUsage=$cpuUsage, " +
                "coppa=$coppa, " +
                "testMode=$testMode, " +
                "extensions=$extensions" +
                ")"
    }
}
