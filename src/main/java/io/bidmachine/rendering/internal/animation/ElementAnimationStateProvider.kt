/*
 * Computes the start and end alpha and translation states used to animate a single ad element in
 * or out, reading style, direction, opacity and layout offsets from its AdElementParams. Appear
 * runs from a style-derived start state to the element's configured opacity and layout
 * translation. Disappear runs from the view's current state to a style-derived end state.
 * resolveStyledState picks the target for each style; for Slide it hands off to
 * resolveDirectionState, which sizes the offset from margins, width, height and the side returned
 * by LayoutSideResolver. allowPostponed makes every fallback current state fully transparent.
 */
package io.bidmachine.rendering.internal.animation

import android.view.View
import io.bidmachine.rendering.model.AdElementParams
import io.bidmachine.rendering.model.AnimationDirectionType
import io.bidmachine.rendering.model.AnimationEventType
import io.bidmachine.rendering.model.AnimationStyleType
import io.bidmachine.rendering.model.ElementLayoutParams
import io.bidmachine.rendering.model.SideType

internal class ElementAnimationStateProvider(
    private val params: AdElementParams,
    private val allowPostponed: Boolean,
) : AnimationStateProvider<AdElementParams> {

    override fun getEndState(view: View, eventType: AnimationEventType): AnimationState {
        val layoutParams = params.elementLayoutParams
        return when (eventType) {
            // After appearing, the element rests here. A missing opacity means fully opaque (1f),
            // and the translation is the layout's own offset converted to pixels with the view's
            // context.
            AnimationEventType.Appear -> AnimationState(
                alpha = params.appearanceParams.opacity?.toFloat() ?: 1f,
                translationX = layoutParams.getTranslationXPx(view.context),
                translationY = layoutParams.getTranslationYPx(view.context),
            )
            AnimationEventType.Disappear -> {
                // Disappear uses the style from its own animation params but the inverted
                // direction, so it mirrors the appear offset. If there is no entry for this event,
                // the style is null and the current state is returned.
                val animationParams = params.animationParams[eventType]
                resolveStyledState(
                    view = view,
                    layoutParams = layoutParams,
                    style = animationParams?.style,
                    direction = animationParams?.directionOrDefault?.inverted(),
                )
            }
        }
    }

    override fun getStartState(view: View, eventType: AnimationEventType): AnimationState =
        when (eventType) {
            AnimationEventType.Appear -> {
                // Appear starts from the shifted or transparent state for the configured
                // direction. If there is no entry for Appear, the style is null and the animation
                // starts from the current state.
                val animationParams = params.animationParams[eventType]
                resolveStyledState(
                    view = view,
                    layoutParams = params.elementLayoutParams,
                    style = animationParams?.style,
                    direction = animationParams?.directionOrDefault,
                )
            }
            // Disappear starts from wherever the view is now.
            AnimationEventType.Disappear -> getCurrentState(view)
        }

    private fun resolveStyledState(
        view: View,
        layoutParams: ElementLayoutParams,
        style: AnimationStyleType?,
        direction: AnimationDirectionType?,
    ): AnimationState =
        when (style) {
            // A Slide with no direction, or any style other than Slide or Fade, leaves the view
            // where it is instead of failing.
            AnimationStyleType.Slide ->
                direction?.let { resolveDirectionState(view, layoutParams, it) }
                    ?: getCurrentState(view)
            // Fade only sets alpha to zero and keeps the current translation, so the view fades in
            // place.
            AnimationStyleType.Fade -> AnimationState(0f, view.translationX, view.translationY)
            else -> getCurrentState(view)
        }

    // Offset that moves the element out of view in the given direction,
    // based on its size, margins and the side it is laid out against.
    private fun resolveDirectionState(
        view: View,
        layoutParams: ElementLayoutParams,
        direction: AnimationDirectionType,
    ): AnimationState {
        val leftMargin = layoutParams.getMarginLeftPx(view.context)
        val rightMargin = layoutParams.getMarginRightPx(view.context)
        val topMargin = layoutParams.getMarginTopPx(view.context)
        val bottomMargin = layoutParams.getMarginBottomPx(view.context)
        val width = layoutParams.getWidthPx(view.context)
        val height = layoutParams.getHeightPx(view.context)
        // The side the element is anchored to decides which margin is combined with its width or
        // height to build the slide offset.
        val horizontalLayoutSide = LayoutSideResolver.resolveHorizontalSide(layoutParams)
        val verticalLayoutSide = LayoutSideResolver.resolveVerticalSide(layoutParams)
        return AnimationState(
            alpha = view.alpha,
            translationX = when (direction) {
                // An anchor side other than Left or Right keeps the view's current translationX.
                // Top and Bottom directions change only Y.
                AnimationDirectionType.Left -> when (horizontalLayoutSide) {
                    SideType.Left -> -width - leftMargin
                    SideType.Right -> width - rightMargin
                    else -> view.translationX
                }
                AnimationDirectionType.Right -> when (horizontalLayoutSide) {
                    SideType.Left -> -width - leftMargin
                    SideType.Right -> width - leftMargin
                    else -> view.translationX
                }
                else -> view.translationX
            },
            translationY = when (direction) {
                // A vertical anchor other than Top or Bottom keeps the current translationY, and
                // Left or Right directions change only X.
                AnimationDirectionType.Top -> when (verticalLayoutSide) {
                    SideType.Top, SideType.Bottom -> height - bottomMargin
                    else -> view.translationY
                }
                AnimationDirectionType.Bottom -> when (verticalLayoutSide) {
                    SideType.Top, SideType.Bottom -> -height - topMargin
                    else -> view.translationY
                }
                else -> view.translationY
            },
        )
    }

    /**
     * This is the fallback when no slide or fade applies. With allowPostponed, alpha is forced to
     * 0f, so the element starts or ends hidden whatever its current alpha is.
     */
    private fun getCurrentState(view: View): AnimationState =
        AnimationState(
            alpha = if (allowPostponed) 0f else view.alpha,
            translationX = view.translationX,
            translationY = view.translationY,
        )
}
