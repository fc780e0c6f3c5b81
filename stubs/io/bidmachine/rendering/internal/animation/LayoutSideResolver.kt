// Stand-in for the BidMachine rendering SDK's layout side resolver: which side of its parent an element is
// laid out against, told by the margin it sets (null: none or both, i.e. centred or stretched).
package io.bidmachine.rendering.internal.animation

import io.bidmachine.rendering.model.ElementLayoutParams
import io.bidmachine.rendering.model.SideType

internal object LayoutSideResolver {

    fun resolveHorizontalSide(params: ElementLayoutParams): SideType? =
        resolve(params.marginLeft, params.marginRight, SideType.Left, SideType.Right)

    fun resolveVerticalSide(params: ElementLayoutParams): SideType? =
        resolve(params.marginTop, params.marginBottom, SideType.Top, SideType.Bottom)

    private fun resolve(start: Float?, end: Float?, startSide: SideType, endSide: SideType): SideType? =
        when {
            start != null && end == null -> startSide
            end != null && start == null -> endSide
            else -> null
        }
}
