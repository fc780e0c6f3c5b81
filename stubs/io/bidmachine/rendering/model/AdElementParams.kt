// Stand-in for the BidMachine rendering SDK's ad element params (layout, appearance, animation per event).
package io.bidmachine.rendering.model

data class AdElementParams(
    val elementLayoutParams: ElementLayoutParams,
    val appearanceParams: AppearanceParams = AppearanceParams(),
    val animationParams: Map<AnimationEventType, AnimationParams> = emptyMap(),
) {
    /** [opacity] 0..1, or null for fully opaque. */
    data class AppearanceParams(val opacity: Float? = null)
}
