/*
 * Computes start and end alpha and translation states for animating a whole ad phase view in or
 * out, driven by the style and direction in AdPhaseParams. Appear always ends at full opacity with
 * zero translation, and Disappear always starts from a state built from the view. The other end
 * comes from resolveStyledState. Slide offsets use the view's measured size, so the view must
 * already be measured.
 */
package io.bidmachine.rendering.internal.animation

import android.view.View
import io.bidmachine.rendering.model.AdPhaseParams
import io.bidmachine.rendering.model.AnimationDirectionType
import io.bidmachine.rendering.model.AnimationEventType
import io.bidmachine.rendering.model.AnimationStyleType

internal class PhaseAnimationStateProvider(
    private val params: AdPhaseParams,
) : AnimationStateProvider<AdPhaseParams> {

    override fun getEndState(view: View, eventType: AnimationEventType): AnimationState =
        when (eventType) {
            // Appear settles at alpha 1 with no offset.
            AnimationEventType.Appear -> AnimationState(1f, 0f, 0f)
            AnimationEventType.Disappear -> {
                // Disappear ends at the state for the inverted direction, mirroring the offset
                // Appear starts from.
                val animationParams = params.animationParams[eventType]
                resolveStyledState(
                    view = view,
                    style = animationParams?.style,
                    direction = animationParams?.directionOrDefault?.inverted(),
                )
            }
        }

    override fun getStartState(view: View, eventType: AnimationEventType): AnimationState =
        when (eventType) {
            AnimationEventType.Appear -> {
                val animationParams = params.animationParams[eventType]
                resolveStyledState(
                    view = view,
                    style = animationParams?.style,
                    direction = animationParams?.directionOrDefault,
                )
            }
            AnimationEventType.Disappear -> AnimationState(view)
        }

    private fun resolveStyledState(
        view: View,
        style: AnimationStyleType?,
        direction: AnimationDirectionType?,
    ): AnimationState =
        when (style) {
            // A Slide with no direction, and any style other than Slide or Fade, fall back to a
            // state built from the view.
            AnimationStyleType.Slide ->
                direction?.let { resolveDirectionState(view, it) }
                    ?: AnimationState(view)
            AnimationStyleType.Fade -> AnimationState(0f, view.translationX, view.translationY)
            else -> AnimationState(view)
        }

    // Offset of one full measured width/height in the given direction.
    private fun resolveDirectionState(
        view: View,
        direction: AnimationDirectionType,
    ): AnimationState =
        AnimationState(
            alpha = view.alpha,
            translationX = when (direction) {
                // For example, Appear with Slide Left on a view measured 300px wide starts at
                // translationX 300 and ends at 0, moving left by its own width. Right gives -300.
                // An unmeasured view has measuredWidth 0, so it does not move.
                AnimationDirectionType.Left -> view.measuredWidth.toFloat()
                AnimationDirectionType.Right -> -view.measuredWidth.toFloat()
                else -> view.translationX
            },
            translationY = when (direction) {
                // Top yields +height and Bottom yields -height, the vertical counterparts of Left
                // and Right.
                AnimationDirectionType.Top -> view.measuredHeight.toFloat()
                AnimationDirectionType.Bottom -> -view.measuredHeight.toFloat()
                else -> view.translationY
            },
        )
}
