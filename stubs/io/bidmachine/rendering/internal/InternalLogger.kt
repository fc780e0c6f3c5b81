// Stand-in for the BidMachine rendering SDK's internal logger (only logError is called).
package io.bidmachine.rendering.internal

import android.util.Log

internal object InternalLogger {

    private const val TAG = "BidMachineRendering"

    fun logError(error: Throwable) {
        Log.e(TAG, error.message ?: error.javaClass.name, error)
    }
}
