/*
 * Tests IAnalyticsService.Proxy against an in-process Binder. The Binder decodes each transaction
 * and records it in sent as one comma-joined line. The tests check which transaction code and
 * leading int each config from selectConfig makes the proxy send. They also check how bundle
 * arguments are marshalled with presence markers, and how bundle replies are read back.
 */
package io.bidmachine.analytics.internal

import android.os.Binder
import android.os.Bundle
import android.os.Parcel
import io.bidmachine.analytics.internal.IAnalyticsService.Proxy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsServiceProxyTest {
    private val sent = mutableListOf<String>()

    // A service that records the code and arguments of each call and answers 7 or a bundle "ok<code>".
    private val binder = object : Binder() {
        // Each call is expected to carry the interface token, an int and two strings. Code 1 is
        // answered with the int 7. Any other code is answered with a present-marker and a bundle.
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            data.enforceInterface(Proxy.getInterfaceDescriptor())
            val a = mutableListOf<Any?>(code, data.readInt(), data.readString(), data.readString())
            reply!!.writeNoException()
            if (code == 1) {
                reply.writeInt(7)
            } else {
                // Every code except 901 carries a further string; in the expected lines below, it
                // is recorded as null.
                if (code != 901) a += data.readString()
                // The rest of the parcel is read as pairs of a marker and a bundle, where a marker
                // of 0 stands for an absent bundle.
                while (data.dataAvail() > 0) {
                    val present = data.readInt()
                    a += present
                    if (present != 0) a += Bundle.CREATOR.createFromParcel(data).getString("k")
                }
                reply.writeInt(1)
                // Replies with marker 1 and a bundle whose "r" value is "ok" followed by the code.
                bundle("r", "ok$code").writeToParcel(reply, 0)
            }
            sent += a.joinToString()
            return true
        }
    }

    private fun bundle(k: String, v: String) = Bundle().apply { putString(k, v) }

    @Test
    fun job18_requestVersionThroughSelectedConfig() {
        val proxy = Proxy(binder, Proxy.selectConfig(Version(6, 0, 0)))
        assertEquals(7, proxy.requestVersion("6.0.0", "5.0.0"))
        // Code 1, the int 20 that the config for 6.0.0 supplies, then the two version strings.
        assertEquals(listOf("1, 20, 6.0.0, 5.0.0"), sent)
    }

    @Test
    fun bundleCallsSendConfigCodesAndReadReply() {
        val p = Proxy(binder, Proxy.selectConfig(Version(5, 0, 0)))
        val b = bundle("k", "v")
        assertEquals("ok9", p.sendRequest("a", "b", b)!!.getString("r"))
        assertEquals("ok11", p.sendCommand("e", "m", b)!!.getString("r"))
        assertEquals("ok901", p.sendCommandWithExtras("e", "m", b, bundle("k", "x"))!!.getString("r"))
        assertEquals("ok901", p.sendCommandWithExtras("e", "m", b, null)!!.getString("r")) // no extras: marker 0
        assertEquals(
            listOf("9, 6, a, b, null, 1, v", "11, 9, e, m, null, 1, v", "901, 17, e, m, 1, v, 1, x", "901, 17, e, m, 1, v, 0"),
            sent
        )
    }

    @Test
    fun selectConfigPicksFirstBoundAboveVersion() {
        // Each entry is requestVersion/sendCommand/sendCommandWithExtras. For example, 5.0.9 gets
        // 17/9/17, 6.0.0 gets 20/19/20, and 8.0.0 and 9.0.0 share 25/24/20.
        val picked = listOf(
            Version(5, 0, 9), Version(5, 2, 0), Version(6, 0, 0), Version(6, 1, 0),
            Version(7, 1, 0), Version(8, 0, 0), Version(9, 0, 0)
        ).map { Proxy.selectConfig(it).run { "$requestVersionArg/$sendCommandArg/$sendCommandWithExtrasArg" } }
        assertEquals(
            listOf("17/9/17", "19/19/17", "20/19/20", "21/19/20", "23/19/20", "25/24/20", "25/24/20"),
            picked
        )
    }
}
