/*
 * Robolectric tests of AnimationController on one 100×50 view. First an element or phase is
 * registered with animateElement or animatePhase, which applies the start state. Then run or start
 * plays it, calling onStart and onEnd. The tests cover skipping straight to the end state, and the
 * cancellation on removal or clearing that leaves onEnd uncalled. The last two tests check the
 * start and end states that the element and phase state providers compute for each event, style
 * and direction.
 */
package io.bidmachine.rendering.internal.animation

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup.LayoutParams
import io.bidmachine.rendering.internal.AdElement
import io.bidmachine.rendering.internal.AdPhase
import io.bidmachine.rendering.internal.CoroutineDispatchers
import io.bidmachine.rendering.model.*
import io.bidmachine.rendering.model.AdElementParams.AppearanceParams
import io.bidmachine.rendering.model.AnimationDirectionType.*
import io.bidmachine.rendering.model.AnimationEventType.*
import io.bidmachine.rendering.model.AnimationStyleType.*
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
class AnimationControllerTest {
    init { ShadowChoreographer.setPaused(true) } // frames follow the looper clock, animations take time
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val view = View(activity).also { it.id = 7; activity.setContentView(it, LayoutParams(100, 50)) }
    /**
     * The controller's scope and both of its dispatchers use the main dispatcher, so its work runs
     * only when the tests idle the main looper.
     */
    private val controller = Dispatchers.Main.let { AnimationController(CoroutineScope(it), CoroutineDispatchers(it, it)) }
    private val calls = mutableListOf<String>()
    private val onStart = Runnable { calls += "start" }
    private val onEnd = Runnable { calls += "end" }

    // 100x50 dp, against the left (10 dp) and top (20 dp), moved 5 dp right, half opaque.
    private val lp = ElementLayoutParams(100f, 50f, marginLeft = 10f, marginTop = 20f, translationX = 5f)
    private val elParams = AdElementParams(lp, AppearanceParams(0.5f), mapOf(Appear to AnimationParams(Slide, Right)))
    /**
     * The element's provider gets false for the flag that the postponed provider below gets as
     * true.
     */
    private val element = AdElement(view, AnimationConfig(ElementAnimationStateProvider(elParams, false)), true)
    private val phParams = AdPhaseParams(mapOf(Disappear to AnimationParams(Slide, Left)))
    /**
     * The phase has only a Disappear animation, a slide to the left.
     */
    private val phase = AdPhase(view, AnimationConfig(PhaseAnimationStateProvider(phParams)))

    /**
     * Advances the main looper 10 ms at a time, so the paused Choreographer delivers frames. The
     * default of 50 ms is 5 steps.
     */
    private fun idle(ms: Int = 50) = repeat(ms / 10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)) }
    /**
     * An expected AnimationState, built from alpha, x and y.
     */
    private fun s(a: Number, x: Number, y: Number) = AnimationState(a.toFloat(), x.toFloat(), y.toFloat())

    @Test
    fun job17_elementSlidesInOnAppear() {
        // Registering applies the start state: fully opaque, with x at −110, which is the width
        // 100 plus the left margin 10.
        controller.animateElement(element, false, Appear)
        idle()
        assertEquals(s(1, -110, 0), AnimationState(view))
        controller.runElement(element, Appear, false, onStart, onEnd)
        idle()
        assertTrue(controller.isAnimating(7))
        idle(1000)
        // The end state takes alpha 0.5 from the appearance params and x 5 from the layout
        // translation, and both callbacks have run.
        assertEquals(s(0.5, 5, 0), AnimationState(view))
        assertEquals(listOf("start", "end"), calls)
        assertFalse(controller.isAnimating(7))
    }

    @Test
    fun phaseSkipsToEndState() {
        controller.animatePhase(phase, Disappear)
        // Passing true skips straight to the end: x −100, one view width to the left, with both
        // callbacks run.
        controller.runPhase(phase, Disappear, true, onStart, onEnd)
        idle()
        assertEquals(s(1, -100, 0), AnimationState(view))
        assertEquals(listOf("start", "end"), calls)
    }

    @Test
    fun unregisteredRunsCallbacksAtOnce() {
        // Without animateElement first, both callbacks run at once and the view keeps its default
        // state.
        controller.runElement(element, Appear, false, onStart, onEnd)
        idle()
        assertEquals(listOf("start", "end"), calls)
        assertEquals(s(1, 0, 0), AnimationState(view))
    }

    @Test
    fun removeCancelsWhereItIs() {
        controller.animateElement(element, false, Appear)
        controller.startElement(element, Appear, false, onStart, onEnd)
        idle(100)
        assertTrue(controller.isAnimating(7))
        // Removal mid-slide cancels the animation: onEnd never runs, and x stays short of its end
        // value of 5.
        controller.removeElement(element)
        idle(1000)
        assertFalse(controller.isAnimating(7))
        assertEquals(listOf("start"), calls)
        assertTrue(view.translationX < 5f)
    }

    @Test
    fun clearCancelsAll() {
        controller.animatePhase(phase, Disappear)
        controller.runPhase(phase, Disappear, false, onStart, onEnd)
        idle(100)
        assertTrue(controller.isAnimating(7))
        // Clearing cancels the running phase animation the same way: onEnd never runs.
        controller.clearAnimations()
        idle(1000)
        assertFalse(controller.isAnimating(7))
        assertEquals(listOf("start"), calls)
    }

    /**
     * The start and end states that a provider gives for one event.
     */
    private fun states(p: AnimationStateProvider<*>, ev: AnimationEventType) =
        listOf(p.getStartState(view, ev), p.getEndState(view, ev))

    private fun el(lp: ElementLayoutParams, style: AnimationStyleType, dir: AnimationDirectionType?, ev: AnimationEventType) =
        states(ElementAnimationStateProvider(AdElementParams(lp, animationParams = mapOf(ev to AnimationParams(style, dir))), false), ev)

    @Test
    fun elementStatesPerSideAndDirection() {
        // Anchored by a right margin of 30 instead of the left.
        val right = ElementLayoutParams(100f, 50f, marginRight = 30f)
        val appear = listOf(Left, Right, Top, Bottom).map { el(lp, Slide, it, Appear)[0] } +
            listOf(Left, Right, Top).map { el(right, Slide, it, Appear)[0] }
        // For the left-anchored layout, Left and Right both start at −110, Top starts at y 50, and
        // Bottom starts at y −70, which is the height 50 plus the top margin 20.
        assertEquals(listOf(s(1, -110, 0), s(1, -110, 0), s(1, 0, 50), s(1, 0, -70), s(1, 70, 0), s(1, 100, 0), s(1, 0, 0)), appear)
        // A fade starts at alpha 0. With no appearance params, it ends at alpha 1 and keeps the
        // layout translation of 5.
        assertEquals(listOf(s(0, 0, 0), s(1, 5, 0)), el(lp, Fade, null, Appear))
        assertEquals(listOf(s(1, 0, 0), s(1, -110, 0)), el(lp, Slide, Left, Disappear))
        val postponed = ElementAnimationStateProvider(AdElementParams(lp), true)
        // The postponed provider gives alpha 0 at the origin for both the start and the end of
        // Disappear.
        assertEquals(listOf(s(0, 0, 0), s(0, 0, 0)), states(postponed, Disappear))
    }

    @Test
    fun phaseStatesPerDirection() {
        // Idles once first; the phase states below scale with the view's 100×50 size.
        idle()
        fun ph(style: AnimationStyleType, dir: AnimationDirectionType?, ev: AnimationEventType) =
            states(PhaseAnimationStateProvider(AdPhaseParams(mapOf(ev to AnimationParams(style, dir)))), ev)
        // A phase appearing from Left starts one width to the right (+100), Right starts at −100,
        // Top starts at +50 and Bottom starts at −50.
        assertEquals(listOf(s(1, 100, 0), s(1, -100, 0), s(1, 0, 50), s(1, 0, -50)),
            listOf(Left, Right, Top, Bottom).map { ph(Slide, it, Appear)[0] })
        assertEquals(s(1, 0, 0), ph(Slide, Left, Appear)[1])
        assertEquals(listOf(s(1, 0, 0), s(1, 0, -50)), ph(Slide, Top, Disappear))
        assertEquals(listOf(s(1, 0, 0), s(0, 0, 0)), ph(Fade, null, Disappear))
    }
}
