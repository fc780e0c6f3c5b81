// Stand-in for the BidMachine rendering SDK's animation state: what an animation changes on a view.
package io.bidmachine.rendering.internal.animation

import android.view.View

internal data class AnimationState(
    val alpha: Float,
    val translationX: Float,
    val translationY: Float,
) {
    /** The view's current state. */
    constructor(view: View) : this(view.alpha, view.translationX, view.translationY)

    fun applyTo(view: View) {
        view.alpha = alpha
        view.translationX = translationX
        view.translationY = translationY
    }
}
