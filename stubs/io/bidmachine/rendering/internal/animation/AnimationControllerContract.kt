// Stand-in for the BidMachine rendering SDK's animation controller contract (what AnimationController implements).
package io.bidmachine.rendering.internal.animation

import io.bidmachine.rendering.internal.AdElement
import io.bidmachine.rendering.internal.AdPhase
import io.bidmachine.rendering.model.AnimationEventType

internal interface AnimationControllerContract {

    fun isAnimating(id: Int): Boolean

    fun animateElement(element: AdElement, reversed: Boolean, eventType: AnimationEventType)

    fun animatePhase(phase: AdPhase, eventType: AnimationEventType)

    fun runElement(
        element: AdElement,
        eventType: AnimationEventType,
        skip: Boolean,
        onStart: Runnable?,
        onEnd: Runnable?
    )

    fun startElement(
        element: AdElement,
        eventType: AnimationEventType,
        skip: Boolean,
        onStart: Runnable?,
        onEnd: Runnable?
    )

    fun runPhase(
        phase: AdPhase,
        eventType: AnimationEventType,
        skip: Boolean,
        onStart: Runnable?,
        onEnd: Runnable?
    )

    fun removeElement(element: AdElement)

    fun removePhase(phase: AdPhase)

    fun clearAnimations()
}
