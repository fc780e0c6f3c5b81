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

    private val animations: MutableMap<Int, Animation> = ConcurrentHashMap()

    override fun isAnimating(id: Int): Boolean {
        return animations[id]?.isRunning ?: false
    }

    override fun animateElement(element: AdElement, reversed: Boolean, eventType: AnimationEventType) {
        coroutineScope.launch(coroutineDispatchers.main) {
            val task = findElementView(element)
            task?.let {
                registerAnimation(
                    task,
                    AnimationFactory.create(element.animationConfig, reversed),
                    eventType,
                    element.requiresLaidOut
                )
            }
        }
    }

    override fun animatePhase(phase: AdPhase, eventType: AnimationEventType) {
        coroutineScope.launch(coroutineDispatchers.main) {
            val task = findPhaseView(phase)
            task?.let {
                registerAnimation(
                    task,
                    AnimationFactory.create(phase.animationConfig),
                    eventType,
                    requiresLaidOut = true
                )
            }
        }
    }

    suspend fun registerAnimation(
        task: View,
        animation: Animation,
        eventType: AnimationEventType,
        requiresLaidOut: Boolean
    ) {
        animations[task.id] = animation
        if (requiresLaidOut) {
            awaitLayout(task)
        }
        animation.prepare(task, eventType)
    }

    override fun runElement(
        element: AdElement,
        eventType: AnimationEventType,
        skip: Boolean,
        onStart: Runnable?,
        onEnd: Runnable?
    ) {
        coroutineScope.launch(coroutineDispatchers.main) {
            val task = findElementView(element)
            task?.let {
                runAnimation(task, eventType, skip, element.requiresLaidOut, onStart, onEnd)
            }
        }
    }

    suspend fun startAnimation(
        task: View,
        eventType: AnimationEventType,
        skip: Boolean,
        requiresLaidOut: Boolean,
        onStart: Runnable?,
        onEnd: Runnable?
    ) {
        val animation: Animation? = animations[task.id]
        if (animation == null) {
            onStart?.run()
            onEnd?.run()
        } else {
            if (requiresLaidOut) {
                awaitLayout(task)
            }
            animation.prepare(task, eventType)
            animation.play(task, eventType, onStart, onEnd, skip)
        }
    }

    suspend fun runAnimation(
        task: View,
        eventType: AnimationEventType,
        skip: Boolean,
        requiresLaidOut: Boolean,
        onStart: Runnable?,
        onEnd: Runnable?
    ) {
        val animation: Animation? = animations[task.id]
        if (animation == null) {
            onStart?.run()
            onEnd?.run()
        } else {
            if (requiresLaidOut) {
                awaitLayout(task)
            }
            animation.play(task, eventType, onStart, onEnd, skip)
        }
    }

    suspend fun removeAnimation(task: View) {
        animations.remove(task.id)?.cancel()
    }

    override fun startElement(
        element: AdElement,
        eventType: AnimationEventType,
        skip: Boolean,
        onStart: Runnable?,
        onEnd: Runnable?
    ) {
        coroutineScope.launch(coroutineDispatchers.main) {
            val task = findElementView(element)
            task?.let {
                startAnimation(task, eventType, skip, element.requiresLaidOut, onStart, onEnd)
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
            val task = findPhaseView(phase)
            task?.let {
                runAnimation(task, eventType, skip, true, onStart, onEnd)
            }
        }
    }

    override fun removeElement(element: AdElement) {
        coroutineScope.launch(coroutineDispatchers.main) {
            val task = findElementView(element)
            task?.let {
                removeAnimation(task)
            }
        }
    }

    override fun removePhase(phase: AdPhase) {
        coroutineScope.launch(coroutineDispatchers.main) {
            val task = findPhaseView(phase)
            task?.let {
                removeAnimation(task)
            }
        }
    }

    override fun clearAnimations() {
        coroutineScope.launch(coroutineDispatchers.main) {
            animations.values.forEach(Animation::cancel)
            animations.clear()
        }
    }

    private suspend fun awaitLayout(task: View) = withContext(coroutineDispatchers.io) {
        layoutTask(task)
    }

    private suspend fun findElementView(element: AdElement) = withContext(coroutineDispatchers.io) {
        elementTask(element)
    }

    private suspend fun findPhaseView(phase: AdPhase) = withContext(coroutineDispatchers.io) {
        phaseTask(phase)
    }
}
