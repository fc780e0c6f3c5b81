/*
 * Implements the client side of a Binder interface that reaches a remote analytics service through
 * raw `transact` calls rather than generated stubs. Each call on `Proxy` builds a request parcel
 * that starts with the interface token and an integer argument, writes its fields in a fixed
 * order, sends it under a transaction code, then reads an `Int` or an optional `Bundle` from the
 * reply. The codes and leading arguments come from a `VersionConfig` that the companion picks by
 * comparing a `Version`. The write order in each method must match what the remote side reads, or
 * the fields are misread.
 */
package io.bidmachine.analytics.internal

import android.os.Bundle
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel

interface IAnalyticsService : IInterface {

    fun requestVersion(version: String?, currentVersion: String?): Int

    fun sendRequest(param1: String?, param2: String?, params: Bundle?): Bundle?

    fun sendCommand(event: String?, message: String?, params: Bundle?): Bundle?

    fun sendCommandWithExtras(
        event: String?,
        message: String?,
        params: Bundle?,
        extra: Bundle?
    ): Bundle?

    class Proxy(
        private val binder: IBinder,
        private var config: VersionConfig,
        private val parcelFactory: () -> Parcel = { Parcel.obtain() }
    ) : IAnalyticsService {

        /**
         * Transaction codes and call arguments of the remote interface.
         */
        data class VersionConfig(
            val requestVersionCode: Int,
            val requestVersionArg: Int,
            val sendCommandCode: Int,
            val sendCommandArg: Int,
            val sendRequestCode: Int,
            val sendRequestArg: Int,
            val sendCommandWithExtrasCode: Int,
            val sendCommandWithExtrasArg: Int
        ) {
            /**
             * Calls `Any.toString`, so the data class prints its class name and hash instead of
             * its field values.
             */
            override fun toString(): String = super.toString()
        }

        private fun createRequestParcel(): Parcel {
            // The token comes first so the remote side's interface check passes; the argument and
            // payload follow it.
            return parcelFactory().apply { writeInterfaceToken(getInterfaceDescriptor()) }
        }

        override fun asBinder(): IBinder = binder

        override fun requestVersion(version: String?, currentVersion: String?): Int {
            val parcel = createRequestParcel().apply {
                writeInt(config.requestVersionArg)
                writeString(version)
                writeString(currentVersion)
            }
            val reply = transactAndRead(config.requestVersionCode, parcel)
            // The reply is recycled here because `transactAndRead` hands ownership of a successful
            // reply to its caller.
            val result = reply.readInt()
            reply.recycle()
            return result
        }

        override fun sendRequest(param1: String?, param2: String?, params: Bundle?): Bundle? {
            val parcel = createRequestParcel().apply {
                writeInt(config.sendRequestArg)
                writeString(param1)
                writeString(param2)
                // A null string sits between the two strings and the bundle in both this method
                // and `sendCommand`; `sendCommandWithExtras` writes no such slot.
                writeString(null)
                writeParcelable(this, params)
            }
            val reply = transactAndRead(config.sendRequestCode, parcel)
            val result = readParcelable(reply, Bundle.CREATOR)
            reply.recycle()
            return result
        }

        override fun sendCommand(event: String?, message: String?, params: Bundle?): Bundle? {
            val parcel = createRequestParcel().apply {
                writeInt(config.sendCommandArg)
                writeString(event)
                writeString(message)
                writeString(null)
                writeParcelable(this, params)
            }
            val reply = transactAndRead(config.sendCommandCode, parcel)
            val result = readParcelable(reply, Bundle.CREATOR)
            reply.recycle()
            return result
        }

        override fun sendCommandWithExtras(
            event: String?,
            message: String?,
            params: Bundle?,
            extra: Bundle?
        ): Bundle? {
            val parcel = createRequestParcel().apply {
                writeInt(config.sendCommandWithExtrasArg)
                writeString(event)
                writeString(message)
                // Two bundles follow back to back, and each is prefixed by its own presence flag
                // from `writeParcelable`.
                writeParcelable(this, params)
                writeParcelable(this, extra)
            }
            val reply = transactAndRead(config.sendCommandWithExtrasCode, parcel)
            val result = readParcelable(reply, Bundle.CREATOR)
            reply.recycle()
            return result
        }

        // Writes `0` for a null value, or `1` followed by the object's own contents with flags
        // `0`, so a reader can tell absence from an empty object.
        private fun writeParcelable(parcel: Parcel, parcelable: android.os.Parcelable?) {
            if (parcelable == null) return parcel.writeInt(0)
            parcel.writeInt(1)
            parcelable.writeToParcel(parcel, 0)
        }

        private fun <T : android.os.Parcelable> readParcelable(
            parcel: Parcel,
            creator: android.os.Parcelable.Creator<T>
        ): T? {
            // Mirrors `writeParcelable`, so it must be called at the position where a presence
            // flag was written.
            return if (parcel.readInt() == 0) null else creator.createFromParcel(parcel)
        }

        // The request parcel is always recycled here, whether the call succeeds or fails, so
        // callers must not touch `data` afterwards.
        fun transactAndRead(code: Int, data: Parcel): Parcel {
            val reply = parcelFactory()
            try {
                binder.transact(code, data, reply, 0)
                // `readException` reads the status header the remote side wrote and rethrows a
                // reported remote exception locally before any result is read.
                reply.readException()
            } catch (throwable: RuntimeException) {
                // On a runtime failure the reply is recycled and the error propagates, so no
                // half-read reply leaks to the caller.
                reply.recycle()
                throw throwable
            } finally {
                data.recycle()
            }
            return reply
        }

        companion object {
            private const val INTERFACE_DESCRIPTOR = "io.bidmachine.analytics.internal.IAnalyticsService"

            /**
             * Only the `...Arg` fields are ever overridden below, so every config keeps the codes
             * 1, 11, 9 and 901 and a `sendRequestArg` of 6.
             */
            val configLegacy = VersionConfig(1, 25, 11, 24, 9, 6, 901, 20)
            /**
             * Each config copies its predecessor, so a field it does not set carries forward. For
             * example, `config801` keeps `sendCommandWithExtrasArg = 20` from `config601` and ends
             * up equal to `configLegacy` in every field.
             */
            val config510 = configLegacy.copy(requestVersionArg = 17, sendCommandArg = 9, sendCommandWithExtrasArg = 17)
            val config520 = config510
            val config521 = config520.copy(requestVersionArg = 19, sendCommandArg = 19)
            val config600 = config521
            val config601 = config600.copy(requestVersionArg = 20, sendCommandWithExtrasArg = 20)
            val config610 = config601
            val config620 = config610.copy(requestVersionArg = 21)
            val config621 = config620.copy(requestVersionArg = 22)
            val config700 = config621
            val config710 = config700
            val config711 = config710.copy(requestVersionArg = 23)
            val config720 = config711.copy(requestVersionArg = 23)
            val config801 = config720.copy(requestVersionArg = 25, sendCommandArg = 24)

            fun getInterfaceDescriptor(): String = INTERFACE_DESCRIPTOR

            // Picks the first layout whose version bound lies above the given version.
            fun selectConfig(version: Version): VersionConfig = when {
                // Branches are tested in order and the bound is exclusive. For example,
                // `Version(6, 0, 0)` fails `< 6.0.0` and matches `< 6.0.1`, giving `config601`,
                // while `5.0.0` gives `config510`.
                version.compareTo(Version(5, 1, 0)) < 0 -> config510
                version.compareTo(Version(5, 2, 0)) < 0 -> config520
                version.compareTo(Version(5, 2, 1)) < 0 -> config521
                version.compareTo(Version(6, 0, 0)) < 0 -> config600
                version.compareTo(Version(6, 0, 1)) < 0 -> config601
                version.compareTo(Version(6, 1, 0)) < 0 -> config610
                version.compareTo(Version(6, 2, 0)) < 0 -> config620
                version.compareTo(Version(6, 2, 1)) < 0 -> config621
                version.compareTo(Version(7, 0, 0)) < 0 -> config700
                version.compareTo(Version(7, 1, 0)) < 0 -> config710
                version.compareTo(Version(7, 1, 1)) < 0 -> config711
                version.compareTo(Version(7, 2, 0)) < 0 -> config720
                // Versions from 8.0.1 up fall through to `configLegacy`.
                version.compareTo(Version(8, 0, 1)) < 0 -> config801
                else -> configLegacy
            }
        }
    }
}
