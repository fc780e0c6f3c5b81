// Stand-in for the BidMachine rendering SDK's ad phase: its view (null until made) and its animation config.
package io.bidmachine.rendering.internal

import android.view.View
import io.bidmachine.rendering.internal.animation.AnimationConfig
import io.bidmachine.rendering.model.AdPhaseParams

internal class AdPhase(
    val view: View?,
    val animationConfig: AnimationConfig<AdPhaseParams>,
)
