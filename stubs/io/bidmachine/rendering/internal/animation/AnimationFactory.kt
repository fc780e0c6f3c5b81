// Stand-in for the BidMachine rendering SDK's animation factory.
package io.bidmachine.rendering.internal.animation

internal object AnimationFactory {

    /** An animation between the config's start and end states; [reversed] swaps the two. */
    fun create(config: AnimationConfig<*>, reversed: Boolean = false): Animation =
        Animation(config.stateProvider, config.durationMs, reversed)
}
