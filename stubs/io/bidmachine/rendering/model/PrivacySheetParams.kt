// Stand-in for the BidMachine rendering SDK's privacy sheet model (what PrivacySheetDialog shows).
package io.bidmachine.rendering.model

import android.graphics.Bitmap

public data class PrivacySheetParams(
    val title: String,
    val subtitle: String,
    val actions: List<Action>,
) {

    /** One row of the sheet: [data] is the URL to open or the text to copy, as [type] says. */
    public data class Action(
        val title: String,
        val icon: Bitmap?,
        val type: ActionType,
        val data: String,
    )

    public enum class ActionType { REDIRECT, COPY_TO_CLIPBOARD }
}
