// Stand-in for the BidMachine rendering SDK's animation params of one event (style and slide direction).
package io.bidmachine.rendering.model

data class AnimationParams(
    val style: AnimationStyleType?,
    val direction: AnimationDirectionType? = null,
) {
    /** The direction given, or a slide upwards (from below) when none is. */
    val directionOrDefault: AnimationDirectionType
        get() = direction ?: AnimationDirectionType.Top
}
