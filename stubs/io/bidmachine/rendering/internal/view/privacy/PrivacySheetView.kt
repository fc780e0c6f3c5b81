// Stand-in for the BidMachine rendering SDK's privacy sheet view: a close button, a title, a subtitle
// and one clickable row (icon + text) per action, built in code, sitting at the bottom of a dimmed window.
package io.bidmachine.rendering.internal.view.privacy

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

internal class PrivacySheetView(context: Context) : LinearLayout(context) {

    var onCloseClickListener: (() -> Unit)? = null

    private val titleView = TextView(context).apply {
        textSize = 20f
        setTypeface(typeface, Typeface.BOLD)
        setTextColor(Color.BLACK)
    }
    private val subtitleView = TextView(context).apply {
        textSize = 14f
        setTextColor(Color.DKGRAY)
        setPadding(0, dp(4), 0, dp(12))
    }
    private val actionsView = LinearLayout(context).apply { orientation = VERTICAL }

    init {
        orientation = VERTICAL
        gravity = Gravity.BOTTOM
        setBackgroundColor(0x66000000)
        val sheet = LinearLayout(context).apply {
            orientation = VERTICAL
            setPadding(dp(16), dp(8), dp(16), dp(24))
            background = GradientDrawable().apply {
                setColor(Color.WHITE)
                val r = dp(16).toFloat()
                cornerRadii = floatArrayOf(r, r, r, r, 0f, 0f, 0f, 0f)
            }
        }
        val close = ImageButton(context).apply {
            setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
            contentDescription = "Close"
            background = null
            setOnClickListener { onCloseClickListener?.invoke() }
        }
        sheet.addView(close, LayoutParams(dp(48), dp(48)).apply { gravity = Gravity.END })
        sheet.addView(titleView)
        sheet.addView(subtitleView)
        sheet.addView(actionsView)
        addView(sheet, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun reset() {
        titleView.text = null
        subtitleView.text = null
        actionsView.removeAllViews()
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    fun setSubtitle(subtitle: String) {
        subtitleView.text = subtitle
    }

    fun addAction(title: String, icon: Drawable?, onClick: () -> Unit) {
        val row = LinearLayout(context).apply {
            orientation = HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            minimumHeight = dp(48)
            isClickable = true
            isFocusable = true
            setOnClickListener { onClick() }
        }
        row.addView(
            ImageView(context).apply {
                setImageDrawable(icon)
                visibility = if (icon == null) View.GONE else View.VISIBLE
            },
            LayoutParams(dp(24), dp(24)).apply { marginEnd = dp(16) }
        )
        row.addView(TextView(context).apply {
            text = title
            textSize = 16f
            setTextColor(Color.BLACK)
        })
        actionsView.addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
}
