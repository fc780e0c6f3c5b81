// Stand-in for the BidMachine rendering SDK's animation of a view's alpha and translation between the states
// its AnimationStateProvider gives for an event.
package io.bidmachine.rendering.internal.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import io.bidmachine.rendering.model.AnimationEventType

internal class Animation(
    private val stateProvider: AnimationStateProvider<*>,
    private val durationMs: Long,
    private val reversed: Boolean,
) {
    private var animator: ValueAnimator? = null

    val isRunning: Boolean
        get() = animator?.isRunning == true

    /** Puts the view in the event's start state. */
    fun prepare(view: View, eventType: AnimationEventType) {
        startState(view, eventType).applyTo(view)
    }

    /**
     * Moves the view from where it is to the event's end state, calling [onStart] then, once there,
     * [onEnd]; with [skip] it jumps there at once. A [cancel] stops it where it is, without [onEnd].
     */
    fun play(
        view: View,
        eventType: AnimationEventType,
        onStart: Runnable?,
        onEnd: Runnable?,
        skip: Boolean
    ) {
        cancel()
        val from = AnimationState(view)
        val to = endState(view, eventType)
        onStart?.run()
        if (skip || durationMs <= 0) {
            to.applyTo(view)
            onEnd?.run()
            return
        }
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = durationMs
            addUpdateListener {
                val f = it.animatedFraction
                AnimationState(
                    from.alpha + (to.alpha - from.alpha) * f,
                    from.translationX + (to.translationX - from.translationX) * f,
                    from.translationY + (to.translationY - from.translationY) * f,
                ).applyTo(view)
            }
            addListener(object : AnimatorListenerAdapter() {
                private var cancelled = false

                override fun onAnimationCancel(animation: Animator) {
                    cancelled = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (cancelled) return
                    to.applyTo(view)
                    if (animator === animation) animator = null
                    onEnd?.run()
                }
            })
            start()
        }
    }

    fun cancel() {
        animator?.let {
            animator = null
            it.cancel()
        }
    }

    private fun startState(view: View, eventType: AnimationEventType) =
        if (reversed) stateProvider.getEndState(view, eventType)
        else stateProvider.getStartState(view, eventType)

    private fun endState(view: View, eventType: AnimationEventType) =
        if (reversed) stateProvider.getStartState(view, eventType)
        else stateProvider.getEndState(view, eventType)
}
