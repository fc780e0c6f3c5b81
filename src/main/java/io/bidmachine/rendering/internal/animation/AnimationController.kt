/*
 * Drives view animations for ad elements and phases. Each public entry point launches a coroutine
 * on the main dispatcher and looks up the target view on the io dispatcher. If a view is found, it
 * registers, starts, runs or removes an Animation kept in a map keyed by the view's id. An
 * animation must be registered before start or run can use it; otherwise those calls fall back to
 * invoking the callbacks directly.
 */
package io.bidmachine.rendering.internal.animation

import android.view.View
import io.bidmachine.rendering.internal.AdElement
import io.bidmachine.rendering.internal.AdPhase
import io.bidmachine.rendering.internal.CoroutineDispatchers
import io.bidmachine.rendering.model.AnimationEventType
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class AnimationController(
    private val coroutineScope: CoroutineScope,
    private val coroutineDispatchers: CoroutineDispatchers
) : AnimationControllerContract {

    /**
     * Keyed by View.id, so any two views sharing an id share one slot; a concurrent map because
     * entries are read from isAnimating without the main-thread launch.
     */
    private val animations: MutableMap<Int, Animation> = ConcurrentHashMap()

    override fun isAnimating(id: Int): Boolean {
        // Reports false both when nothing is registered for the id and when the registered
        // animation is not running.
        return animations[id]?.isRunning ?: false
    }

    override fun animateElement(element: AdElement, reversed: Boolean, eventType: AnimationEventType) {
        // If the view lookup returns null, the launched coroutine ends without registering
        // anything and without signalling the caller.
        coroutineScope.launch(coroutineDispatchers.main) {
            val view = findElementView(element)
            view?.let {
                registerAnimation(
                    view,
                    AnimationFactory.create(element.animationConfig, reversed),
                    eventType,
                    element.requiresLaidOut
                )
            }
        }
    }

    override fun animatePhase(phase: AdPhase, eventType: AnimationEventType) {
        coroutineScope.launch(coroutineDispatchers.main) {
            val view = findPhaseView(phase)
            view?.let {
                registerAnimation(
                    view,
                    AnimationFactory.create(phase.animationConfig),
                    eventType,
                    requiresLaidOut = true
                )
            }
        }
    }

    /**
     * Stores the animation before any layout wait, so a start or run for the same view that
     * arrives during the wait already finds this entry. A later registration for the same id
     * replaces the stored entry.
     */
    suspend fun registerAnimation(
        view: View,
        animation: Animation,
        eventType: AnimationEventType,
        requiresLaidOut: Boolean
    ) {
        animations[view.id] = animation
        if (requiresLaidOut) {
            awaitLayout(view)
        }
        animation.prepare(view, eventType)
    }

    override fun runElement(
        element: AdElement,
        eventType: AnimationEventType,
        skip: Boolean,
        onStart: Runnable?,
        onEnd: Runnable?
    ) {
        coroutineScope.launch(coroutineDispatchers.main) {
            val view = findElementView(element)
            view?.let {
                runAnimation(view, eventType, skip, element.requiresLaidOut, onStart, onEnd)
            }
        }
    }

    /**
     * Unlike runAnimation, this prepares the animation again before playing it, so it can be
     * called for an event type different from the one used at registration.
     */
    suspend fun startAnimation(
        view: View,
        eventType: AnimationEventType,
        skip: Boolean,
        requiresLaidOut: Boolean,
        onStart: Runnable?,
        onEnd: Runnable?
    ) {
        val animation: Animation? = animations[view.id]
        // With nothing registered, onStart then onEnd are run immediately in that order, so
        // callers waiting on them still proceed.
        if (animation == null) {
            onStart?.run()
            onEnd?.run()
        } else {
            if (requiresLaidOut) {
                awaitLayout(view)
            }
            animation.prepare(view, eventType)
            animation.play(view, eventType, onStart, onEnd, skip)
        }
    }

    /**
     * Plays the stored animation as last prepared, without calling prepare again.
     */
    suspend fun runAnimation(
        view: View,
        eventType: AnimationEventType,
        skip: Boolean,
        requiresLaidOut: Boolean,
        onStart: Runnable?,
        onEnd: Runnable?
    ) {
        val animation: Animation? = animations[view.id]
        if (animation == null) {
            onStart?.run()
            onEnd?.run()
        } else {
            if (requiresLaidOut) {
                awaitLayout(view)
            }
            animation.play(view, eventType, onStart, onEnd, skip)
        }
    }

    suspend fun removeAnimation(view: View) {
        // Cancels only if an entry existed; removing an unregistered view does nothing.
        animations.remove(view.id)?.cancel()
    }

    override fun startElement(
        element: AdElement,
        eventType: AnimationEventType,
        skip: Boolean,
        onStart: Runnable?,
        onEnd: Runnable?
    ) {
        coroutineScope.launch(coroutineDispatchers.main) {
            val view = findElementView(element)
            view?.let {
                startAnimation(view, eventType, skip, element.requiresLaidOut, onStart, onEnd)
            }
        }
    }

    override fun runPhase(
        phase: AdPhase,
        eventType: AnimationEventType,
        skip: Boolean,
        onStart: Runnable?,
        onEnd: Runnable?
    ) {
        coroutineScope.launch(coroutineDispatchers.main) {
            val view = findPhaseView(phase)
            view?.let {
                // Phase views always wait for layout, matching animatePhase.
                runAnimation(view, eventType, skip, true, onStart, onEnd)
            }
        }
    }

    override fun removeElement(element: AdElement) {
        coroutineScope.launch(coroutineDispatchers.main) {
            val view = findElementView(element)
            view?.let {
                removeAnimation(view)
            }
        }
    }

    override fun removePhase(phase: AdPhase) {
        coroutineScope.launch(coroutineDispatchers.main) {
            val view = findPhaseView(phase)
            view?.let {
                removeAnimation(view)
            }
        }
    }

    override fun clearAnimations() {
        coroutineScope.launch(coroutineDispatchers.main) {
            // Runs on the main dispatcher like the other mutations, so it is ordered after
            // mutations launched earlier on that dispatcher.
            animations.values.forEach(Animation::cancel)
            animations.clear()
        }
    }

    /**
     * The layout wait is done on the io dispatcher, keeping the main thread free while the caller
     * suspends.
     */
    private suspend fun awaitLayout(view: View) = withContext(coroutineDispatchers.io) {
        layoutTask(view)
    }

    /**
     * The element and phase view lookups use the io dispatcher; the callers resume on main before
     * touching the view.
     */
    private suspend fun findElementView(element: AdElement) = withContext(coroutineDispatchers.io) {
        elementTask(element)
    }

    private suspend fun findPhaseView(phase: AdPhase) = withContext(coroutineDispatchers.io) {
        phaseTask(phase)
    }
}
