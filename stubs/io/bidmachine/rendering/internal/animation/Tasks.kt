// Stand-in for the BidMachine rendering SDK's view tasks used by AnimationController: finding the view of an
// element or phase, and waiting for a view to be laid out.
package io.bidmachine.rendering.internal.animation

import android.view.View
import io.bidmachine.rendering.internal.AdElement
import io.bidmachine.rendering.internal.AdPhase
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

internal fun elementTask(element: AdElement): View? = element.view

internal fun phaseTask(phase: AdPhase): View? = phase.view

/**
 * Returns once [view] is laid out (at once if it already is). Safe from any thread: the check runs on the
 * view's thread through [View.post]; a view not yet attached is checked when it attaches.
 */
internal suspend fun layoutTask(view: View): View = suspendCancellableCoroutine { continuation ->
    val listener = object : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            v: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int
        ) {
            v.removeOnLayoutChangeListener(this)
            if (continuation.isActive) continuation.resume(view)
        }
    }
    view.post {
        if (!continuation.isActive) return@post
        if (view.isLaidOut && !view.isLayoutRequested) {
            continuation.resume(view)
        } else {
            view.addOnLayoutChangeListener(listener)
        }
    }
    continuation.invokeOnCancellation { view.post { view.removeOnLayoutChangeListener(listener) } }
}
