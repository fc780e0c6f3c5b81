// Stand-in for the BidMachine rendering SDK's animation event type (the moments an animation runs at).
package io.bidmachine.rendering.model

enum class AnimationEventType { Appear, Disappear }
