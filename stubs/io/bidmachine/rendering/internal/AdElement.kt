// Stand-in for the BidMachine rendering SDK's ad element: its view (null until made), its animation config,
// and whether it must be laid out before it is animated.
package io.bidmachine.rendering.internal

import android.view.View
import io.bidmachine.rendering.internal.animation.AnimationConfig
import io.bidmachine.rendering.model.AdElementParams

internal class AdElement(
    val view: View?,
    val animationConfig: AnimationConfig<AdElementParams>,
    val requiresLaidOut: Boolean,
)
