package com.appodeal.consent.logger

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ConsentLoggerTest {
    private fun lastLog() = ShadowLog.getLogsForTag("ConsentManager").last().msg

    @Test fun logsWithTheThread() {
        ConsentLogger.log("form loaded")
        assertEquals("form loaded, thread ${Thread.currentThread()}", lastLog())
    }

    @Test fun shortensMessagesOver200Chars() {
        ConsentLogger.log("a".repeat(150) + "b".repeat(51))
        assertEquals("a".repeat(100) + "..." + "b".repeat(20) + ", thread ${Thread.currentThread()}", lastLog())
    }
}
