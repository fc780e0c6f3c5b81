// Stand-in for the BidMachine rendering SDK's animation config of an element or phase: where its states come
// from, and how long it plays.
package io.bidmachine.rendering.internal.animation

internal class AnimationConfig<T>(
    val stateProvider: AnimationStateProvider<T>,
    val durationMs: Long = 300L,
)
