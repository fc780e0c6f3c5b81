// Stand-in for the BidMachine rendering SDK's ad phase params (animation per event).
package io.bidmachine.rendering.model

data class AdPhaseParams(
    val animationParams: Map<AnimationEventType, AnimationParams> = emptyMap(),
)
