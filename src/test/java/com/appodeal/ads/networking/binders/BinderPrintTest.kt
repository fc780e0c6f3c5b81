package com.appodeal.ads.networking.binders

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class BinderPrintTest {
    @Test fun locationPrintsItsFields() {
        assertEquals("Location(locationType=1, latitude=21.5, longitude=39.75)", Location(1, 21.5f, 39.75f).toString())
    }

    @Test fun basePrintsItsFields() {
        val text = Base(
            appKey = "k", sdk = "3.4", osVersion = "15", osv = "15", platform = "android", android = "15",
            androidLevel = 35, packageName = "com.syrifen.sujood", packageVersion = "1.0", versionCode = 1,
            installTime = null, installer = null, appodealFramework = null, appodealFrameworkVersion = null,
            appodealPluginVersion = null, screenPxRatio = 2.5, deviceType = "phone", httpAllowed = false,
            manufacturer = "m", deviceModelManufacturer = "m x", rooted = false, webviewVersion = null,
            screenWidth = 1080, screenHeight = 2400, crr = null, battery = 80.0, storageSize = 9, storageFree = 4,
            storageUsed = 5, ramSize = 8, ramFree = 3, ramUsed = 5, cpuUsage = 0.5, coppa = false, testMode = true,
            extensions = null,
        ).toString()
        assertTrue(text, text.startsWith("Base(appKey=k, sdk=3.4, os=Android, osVersion=15, "))
        assertTrue(text, "screenWidth=1080, screenHeight=2400, crr=null, battery=80.0, " in text)
        assertTrue(text, text.endsWith("coppa=false, testMode=true, extensions=null)"))
    }
}
