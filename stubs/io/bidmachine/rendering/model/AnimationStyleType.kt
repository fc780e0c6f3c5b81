// Stand-in for the BidMachine rendering SDK's animation style.
package io.bidmachine.rendering.model

enum class AnimationStyleType { Slide, Fade }
