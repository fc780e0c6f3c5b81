/*
 * Shows a privacy sheet as a full-screen dialog with a title, a subtitle and one row per action,
 * where a row either opens a URL or copies text to the clipboard. The constructor is private, so
 * instances are created through the companion's `show`, which remembers the last dialog through a
 * weak reference. If that dialog is still showing with equal params it is reused; otherwise it is
 * dismissed and replaced. `onCreate` sets the content view, configures the window to span the
 * screen behind the system bars, then fills in the params.
 */
package io.bidmachine.rendering.view

import android.app.Dialog
import android.content.ClipData
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import io.bidmachine.rendering.R
import io.bidmachine.rendering.internal.InternalLogger
import io.bidmachine.rendering.internal.view.privacy.PrivacySheetView
import io.bidmachine.rendering.model.PrivacySheetParams
import io.bidmachine.rendering.model.PrivacySheetParams.Action
import io.bidmachine.rendering.model.PrivacySheetParams.ActionType
import io.bidmachine.util.getClipboardManager
import io.bidmachine.util.openUrl
import java.lang.ref.WeakReference

public class PrivacySheetDialog private constructor(
    context: Context,
    private val params: PrivacySheetParams
) :
    Dialog(
        context,
        R.style.Bm_BottomSheetDialog
    ) {

    /**
     * Created lazily on first access in `onCreate`, using the dialog's own context.
     */
    private val dialogView by lazy { PrivacySheetView(context) }

    init {
        // Runs in the constructor because a window feature has to be requested before
        // `setContentView` in `onCreate`.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
    }

    /**
     * Any exception from `openUrl` is captured in the returned `Result`, which is then ignored, so
     * a failed redirect leaves the dialog open and quiet.
     */
    private fun openUrlSafely(data: String) = kotlin.runCatching { context.openUrl(data) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dialogView.apply {
            onCloseClickListener = {
                this@PrivacySheetDialog.dismiss()
            }
        }.also {
            setContentView(it)
        }
        window?.apply {
            // Together with the layout and inset handling below, this lets the window draw edge to
            // edge behind the status and navigation bars.
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            applyWindowInsets(this)
        }
        populate(params)
    }

    private fun applyWindowInsets(window: Window) {
        // API 30 and up uses `setDecorFitsSystemWindows`; older releases OR the layout flags into
        // the existing visibility so flags already set are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
        } else {
            @Suppress("DEPRECATION")
            val flags = window.decorView.systemUiVisibility
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility =
                flags or (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }
    }

    private fun populate(params: PrivacySheetParams) {
        dialogView.reset()

        dialogView.setTitle(params.title)
        dialogView.setSubtitle(params.subtitle)

        // Rows are added in list order; an action without an icon gets a null drawable, and each
        // row's click is bound to its own action.
        for (action in params.actions) {
            dialogView.addAction(
                action.title,
                action.icon?.let { BitmapDrawable(dialogView.resources, it) }
            ) {
                onItemClicked(action)
            }
        }
    }

    private fun onItemClicked(action: Action) {
        val data = action.data
        // Action types other than these two are ignored on click.
        when (action.type) {
            ActionType.REDIRECT -> openUrlSafely(data)
            ActionType.COPY_TO_CLIPBOARD -> copyToClipboard(data)
            else -> Unit
        }
    }

    private fun copyToClipboard(data: String) = kotlin.runCatching {
        // The clip label is empty, and a null clipboard manager skips the copy; other failures are
        // held in the ignored `Result`.
        context.getClipboardManager()?.setPrimaryClip(ClipData.newPlainText("", data))
    }

    public companion object {

        /**
         * A weak reference, so the companion does not keep a closed dialog or its context alive.
         */
        private var currentDialog = WeakReference<PrivacySheetDialog>(null)

        @JvmStatic
        public fun show(context: Context, privacySheetParams: PrivacySheetParams): PrivacySheetDialog {
            val dialog = currentDialog.get()
            // A dialog that is already dismissed or garbage-collected is simply replaced without
            // being reused.
            if (dialog != null && dialog.isShowing) {
                // Equality uses the params' `==`, so equal params sent again return the visible
                // dialog instead of opening a duplicate.
                if (dialog.params == privacySheetParams) {
                    return dialog
                }
                dialog.dismiss()
            }
            // The reference is stored before `show`, and a failing `show` is only logged, so the
            // new dialog is tracked and returned even if it never appeared.
            return PrivacySheetDialog(context, privacySheetParams).also { newDialog ->
                currentDialog = WeakReference(newDialog)
                kotlin.runCatching { newDialog.show() }.onFailure { error ->
                    InternalLogger.logError(error)
                }
            }
        }
    }
}
