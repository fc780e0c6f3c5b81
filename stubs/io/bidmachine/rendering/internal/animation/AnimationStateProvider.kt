// Stand-in for the BidMachine rendering SDK's animation state provider: the state a view starts an event's
// animation in and the state it ends in. T is the kind of params it reads (element or phase params).
package io.bidmachine.rendering.internal.animation

import android.view.View
import io.bidmachine.rendering.model.AnimationEventType

internal interface AnimationStateProvider<T> {

    fun getStartState(view: View, eventType: AnimationEventType): AnimationState

    fun getEndState(view: View, eventType: AnimationEventType): AnimationState
}
