package com.syrifen.sujood

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.time.Duration
import org.robolectric.Shadows.shadowOf

// Reads and clicks the Compose screen without ui-test: the semantics tree of the activity's ComposeView.

private fun settle() {
    repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }
}

private fun root(v: View): ViewRootForTest? =
    v as? ViewRootForTest ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }

private fun nodes(activity: Activity): List<SemanticsNode> {
    settle()
    val owner = root(activity.window.decorView) ?: throw AssertionError("no Compose view")
    val out = mutableListOf<SemanticsNode>()
    fun walk(n: SemanticsNode) { out += n; n.children.forEach(::walk) }
    walk(owner.semanticsOwner.unmergedRootSemanticsNode)
    return out
}

private fun SemanticsNode.ownTexts(): List<String> =
    config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()

private fun SemanticsNode.allTexts(): List<String> = ownTexts() + children.flatMap { it.allTexts() }

/** Every text on screen, in tree order. */
fun texts(activity: Activity): List<String> = nodes(activity).flatMap { it.ownTexts() }

/** Clicks the first clickable node whose text (or its children's) equals [text], else contains it. */
fun click(activity: Activity, text: String) {
    val clickable = nodes(activity).filter { it.config.getOrNull(SemanticsActions.OnClick) != null }
    val node = clickable.firstOrNull { n -> n.allTexts().any { it == text } }
        ?: clickable.firstOrNull { n -> n.allTexts().any { it.contains(text) } }
        ?: throw AssertionError("nothing clickable with \"$text\" in ${texts(activity)}")
    node.config[SemanticsActions.OnClick].action?.invoke()
    settle()
}
