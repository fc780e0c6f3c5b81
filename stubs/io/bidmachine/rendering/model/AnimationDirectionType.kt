// Stand-in for the BidMachine rendering SDK's animation direction: the way a slide moves.
package io.bidmachine.rendering.model

enum class AnimationDirectionType {
    Left, Right, Top, Bottom;

    fun inverted(): AnimationDirectionType = when (this) {
        Left -> Right
        Right -> Left
        Top -> Bottom
        Bottom -> Top
    }
}
