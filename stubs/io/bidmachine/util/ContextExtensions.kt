// Stand-in for the BidMachine SDK's Context extensions in io.bidmachine.util (clipboard, opening a URL).
package io.bidmachine.util

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri

fun Context.getClipboardManager(): ClipboardManager? =
    getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager

/** Opens [url] in whatever app handles it; throws if none does (callers wrap it). */
fun Context.openUrl(url: String) {
    startActivity(
        Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    )
}
