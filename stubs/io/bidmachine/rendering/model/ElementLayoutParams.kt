// Stand-in for the BidMachine rendering SDK's element layout params: size, margins and translation in dp,
// read in pixels. A margin that is null is not set (the element is not laid out against that side).
package io.bidmachine.rendering.model

import android.content.Context

data class ElementLayoutParams(
    val width: Float,
    val height: Float,
    val marginLeft: Float? = null,
    val marginTop: Float? = null,
    val marginRight: Float? = null,
    val marginBottom: Float? = null,
    val translationX: Float = 0f,
    val translationY: Float = 0f,
) {
    fun getWidthPx(context: Context): Float = px(context, width)
    fun getHeightPx(context: Context): Float = px(context, height)
    fun getMarginLeftPx(context: Context): Float = px(context, marginLeft)
    fun getMarginTopPx(context: Context): Float = px(context, marginTop)
    fun getMarginRightPx(context: Context): Float = px(context, marginRight)
    fun getMarginBottomPx(context: Context): Float = px(context, marginBottom)
    fun getTranslationXPx(context: Context): Float = px(context, translationX)
    fun getTranslationYPx(context: Context): Float = px(context, translationY)

    private fun px(context: Context, dp: Float?): Float =
        (dp ?: 0f) * context.resources.displayMetrics.density
}
