/*
 * Robolectric tests of PrivacySheetDialog.show. The sheet must show each param text once and close
 * on "Close". A redirect action must open its URL, and a copy action must put its data on the
 * clipboard. Showing equal params again must return the same dialog, while different params must
 * replace the shown sheet. Each test assigns d, and the @After method dismisses it.
 */
package io.bidmachine.rendering.view

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import io.bidmachine.rendering.model.PrivacySheetParams
import io.bidmachine.rendering.model.PrivacySheetParams.Action
import io.bidmachine.rendering.model.PrivacySheetParams.ActionType.COPY_TO_CLIPBOARD
import io.bidmachine.rendering.model.PrivacySheetParams.ActionType.REDIRECT
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PrivacySheetDialogTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val params = PrivacySheetParams(
        "Why this ad?", "Served by BidMachine",
        listOf(
            Action("Privacy policy", null, REDIRECT, "https://example.com/privacy"),
            Action("Copy ad id", null, COPY_TO_CLIPBOARD, "ad-42"),
        )
    )
    private lateinit var d: PrivacySheetDialog

    @After
    fun dismiss() = d.dismiss()

    /**
     * All views in the dialog whose text or content description matches.
     */
    private fun find(text: String) = ArrayList<View>().also {
        d.window!!.decorView.findViewsWithText(
            it, text, View.FIND_VIEWS_WITH_TEXT or View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION
        )
    }

    /**
     * Climbs from the single match to the nearest clickable ancestor, because the matching label
     * itself may not take clicks.
     */
    private fun click(text: String) {
        var v = find(text).single()
        while (!v.isClickable) v = v.parent as View
        v.performClick()
    }

    @Test
    fun job16_sheetShowsParamsOnceAndCloses() {
        d = PrivacySheetDialog.show(activity, params)
        assertTrue(d.isShowing)
        for (t in listOf("Why this ad?", "Served by BidMachine", "Privacy policy", "Copy ad id")) {
            // Each text must appear exactly once on the sheet.
            assertEquals(t, 1, find(t).size)
        }
        // Showing an equal copy of the params returns the dialog already shown instead of a new
        // one.
        assertSame(d, PrivacySheetDialog.show(activity, params.copy()))
        click("Close")
        assertFalse(d.isShowing)
    }

    @Test
    fun redirectOpensUrl() {
        d = PrivacySheetDialog.show(activity, params)
        click("Privacy policy")
        // A redirect action starts a VIEW intent whose data is the action's URL.
        val intent = shadowOf(activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.com/privacy", intent.dataString)
    }

    @Test
    fun copyPutsDataOnClipboard() {
        d = PrivacySheetDialog.show(activity, params)
        click("Copy ad id")
        // A copy action puts its data as the first item of the primary clip.
        val clip = activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertEquals("ad-42", clip.getItemAt(0).text)
    }

    @Test
    fun otherParamsReplaceShownSheet() {
        val first = PrivacySheetDialog.show(activity, params)
        // A different title counts as different params, so a new dialog replaces the first, which
        // is no longer showing.
        d = PrivacySheetDialog.show(activity, params.copy(title = "Other"))
        assertNotSame(first, d)
        assertFalse(first.isShowing)
        assertTrue(d.isShowing)
    }
}
