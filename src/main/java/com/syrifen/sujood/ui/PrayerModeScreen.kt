/*
 * Runs a guided prayer session: it builds a step plan once per prayer, shows each step with a
 * countdown that advances on its own and leaves out paused time, and ends on a pace-feedback card.
 * PrayerModeScreen holds the step index, the pause flag and the timing fields. Its effects reset
 * the step timing whenever the step changes, record paused intervals, tick the countdown every 250
 * ms until the step ends, and update the total elapsed time each second. The smaller composables
 * draw parts of the current step, and PrayerFeedbackScreen reports the duration and passes the
 * user's pace choice to store.applyPaceFeedback.
 */
package com.syrifen.sujood.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.syrifen.sujood.MainActivity
import com.syrifen.sujood.prayer.PrayerName
import com.syrifen.sujood.quran.QuranRepository
import com.syrifen.sujood.salah.AyahSlice
import com.syrifen.sujood.salah.Posture
import com.syrifen.sujood.salah.SalahEngine
import com.syrifen.sujood.salah.StepKind
import com.syrifen.sujood.salah.localizedSubPrayerLabel
import java.util.Locale
import kotlinx.coroutines.delay

private val Teal = Color(0xFF0C8F7C)
private val Ink = Color(0xFF0B1220)
private val NightBg = Color(0xFF0A1712)
private val FeedbackBtnBg = Color(0xFFB8F5D8)
private val OffsetPlus = Color(0xFF38BDF8)
private val OffsetMinus = Color(0xFFFFF59D)

@Composable
fun PrayerModeScreen(
    activity: MainActivity,
    copy: Copy,
    prayer: PrayerName,
    onExit: () -> Unit
) {
    val store = activity.store
    // The plan is keyed only on prayer, so a change to store settings does not rebuild it
    // mid-session. ensureLoaded runs before buildPlan, so the repository is loaded before the plan
    // is made.
    val plan = remember(prayer) {
        QuranRepository.ensureLoaded(activity)
        SalahEngine.buildPlan(prayer, store)
    }
    var index by remember { mutableStateOf(0) }
    var paused by remember { mutableStateOf(false) }
    var finished by remember { mutableStateOf(false) }

    // The session start is taken once, so the total duration counts paused time and steps
    // revisited with Back.
    val startedAt = remember { System.currentTimeMillis() }
    var elapsed by remember { mutableLongStateOf(0L) }

    // Countdown bookkeeping: stepEnterMs is when the current step began, pauseAccumMs is the
    // paused time within that step, and a pausedAtMs of 0 means no pause is open.
    var stepEnterMs by remember { mutableLongStateOf(System.currentTimeMillis()) }
    var pauseAccumMs by remember { mutableLongStateOf(0L) }
    var pausedAtMs by remember { mutableLongStateOf(0L) }
    var stepRemainingSec by remember { mutableStateOf(0) }

    // An empty plan, or an index past its end, yields null, which sends the screen straight to the
    // feedback card below.
    val step = plan.getOrNull(index)

    // Resets the timing on every step change. If the step is entered while paused, the pause is
    // taken to start at entry time, so resuming later adds that whole span. The first value shown
    // is the whole seconds of the duration, rounded down.
    LaunchedEffect(index, step?.durationMs) {
        stepEnterMs = System.currentTimeMillis()
        pauseAccumMs = 0L
        pausedAtMs = if (paused) stepEnterMs else 0L
        stepRemainingSec = ((step?.durationMs ?: 0L) / 1000L).toInt().coerceAtLeast(0)
    }

    // Accumulate time spent paused so the step countdown excludes it.
    LaunchedEffect(paused) {
        if (paused) {
            pausedAtMs = System.currentTimeMillis()
        } else if (pausedAtMs > 0L) {
            // The pausedAtMs guard stops the first composition, where paused is false, from adding
            // anything. Example: paused at 10000 and resumed at 13500 adds 3500 ms.
            pauseAccumMs += System.currentTimeMillis() - pausedAtMs
            pausedAtMs = 0L
        }
    }

    // Polls every 250 ms. While paused it only sleeps, because paused is read afresh on each pass.
    // When time runs out it moves index or sets finished and breaks, and the index change restarts
    // this effect for the next step.
    LaunchedEffect(index, step?.durationMs) {
        step ?: return@LaunchedEffect
        val durationMs = step.durationMs
        while (true) {
            if (!paused) {
                // Active time is wall time since entry minus paused time. Example: duration 5000,
                // 2300 ms since entry and 800 paused gives 5000 - 1500 = 3500 ms left.
                val ms = (durationMs - (System.currentTimeMillis() - stepEnterMs - pauseAccumMs)).coerceAtLeast(0L)
                // Rounds up, so 3500 ms shows as 4 and 1 ms still shows as 1. The display reaches
                // 0 only when the step actually ends.
                stepRemainingSec = ((ms + 999L) / 1000L).toInt()
                if (ms <= 0L) {
                    // On the last step, finished is set instead of moving index past the plan.
                    if (index < plan.size - 1) index += 1 else finished = true
                    break
                }
            }
            delay(250)
        }
    }

    // Updates elapsed once per second and stops when finished turns true, so the value passed to
    // the feedback card can lag the real end by up to a second.
    LaunchedEffect(finished) {
        while (!finished) {
            elapsed = System.currentTimeMillis() - startedAt
            delay(1000)
        }
    }

    // Returning here skips the whole session layout once the plan is done or has no step at this
    // index.
    if (finished || step == null) {
        PrayerFeedbackScreen(
            activity = activity,
            copy = copy,
            elapsedMs = elapsed,
            onExit = onExit
        )
        return
    }

    // These recitation kinds get a smaller font than other steps.
    val isLongRecitation = step.kind == StepKind.QURAN_READING ||
        step.kind == StepKind.FATIHA ||
        step.kind == StepKind.TASHAHHUD ||
        step.kind == StepKind.SALAWAT
    val arabicSize = if (isLongRecitation) 24.sp else 30.sp

    Box(
        Modifier
            .fillMaxSize()
            .background(NightBg)
    ) {
    Column(
        Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp, vertical = 12.dp)
    ) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // End on the left, Pause/Resume on the right, for every step.
            TextButton(onClick = onExit) { Text(copy.t("End", "إنهاء"), color = Color(0xFFE5E9F0)) }
            // The rak'ah suffix appears only when rakahIndex is positive, for example "· Rak'ah
            // 2/4" after the label.
            Text(
                "${localizedSubPrayerLabel(step.subPrayerLabel, copy.ar)}${if (step.rakahIndex > 0) " · ${copy.t("Rak'ah", "الركعة")} ${step.rakahIndex}/${step.rakahTotal}" else ""}",
                color = Color(0xFFB9C2CF),
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Center
            )
            // Toggling the flag restarts the pause effect, which opens or closes a paused
            // interval.
            TextButton(onClick = { paused = !paused }) {
                Text(
                    if (paused) copy.t("Resume", "استمرار") else copy.t("Pause", "إيقاف"),
                    color = Teal
                )
            }
        }

        Spacer(Modifier.height(4.dp))
        // step is non-null here, so plan.size is at least 1. Example: a 20-step plan shows 0.05 on
        // the first step and 1.0 on the last.
        val progress = (index + 1).toFloat() / plan.size.toFloat()
        val progressAnim by animateFloatAsState(
            targetValue = progress,
            animationSpec = tween(300, easing = LinearEasing),
            label = "progress"
        )
        LinearProgressIndicator(
            progress = { progressAnim },
            modifier = Modifier
                .fillMaxWidth()
                .height(4.dp),
            color = Teal,
            trackColor = Color(0xFF1B2A24)
        )

        Spacer(Modifier.height(10.dp))

        // Header strip: posture + short instruction + countdown.
        StepHeaderRow(
            posture = step.posture,
            instruction = if (copy.ar) step.instructionAr else step.instructionEn,
            remainingSec = stepRemainingSec,
            copy = copy
        )

        Spacer(Modifier.height(12.dp))

        // Scrollable text area holds the actual reading. Steps with ayah slices
        // render the running passage with ayah-number markers at the end of each ayah;
        // other steps show the single reading text.
        Column(
            Modifier
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // Steps that have ayah slices show the running passage with markers. Other steps fall
            // back to one block of text.
            if (step.ayahSlices.isNotEmpty()) {
                QuranWithAyahMarkers(
                    slices = step.ayahSlices,
                    isAr = copy.ar,
                    textSize = arabicSize
                )
            } else {
                // Arabic mode shows the Arabic text, and English mode shows the transliteration in
                // italics. A blank text leaves the area empty.
                val textToShow = if (copy.ar) step.arabic else step.transliteration
                if (textToShow.isNotBlank()) {
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Line height is the font size plus 16, for example 24sp gives 40sp, so
                        // stacked Arabic marks are not clipped between lines.
                        Text(
                            textToShow,
                            color = Color.White,
                            fontSize = arabicSize,
                            fontStyle = if (copy.ar) FontStyle.Normal else FontStyle.Italic,
                            fontWeight = FontWeight.Medium,
                            textAlign = TextAlign.Center,
                            lineHeight = (arabicSize.value + 16f).sp,
                            modifier = Modifier.weight(1f)
                        )
                        // The repeat badge is shown only for repeated dhikr with a positive count,
                        // for example "× 3" beside the text.
                        if (step.kind == StepKind.DHIKR_REPEAT && step.repeatCount > 0) {
                            Spacer(Modifier.width(12.dp))
                            Text(
                                "× ${step.repeatCount}",
                                color = Color.White,
                                fontSize = 40.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
            }
        }

        Spacer(Modifier.height(8.dp))
        // Back + Next at the bottom.
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // Moving back changes index, so the reset effect restarts that step's countdown from
            // its full duration.
            OutlinedButton(
                onClick = { if (index > 0) index -= 1 },
                enabled = index > 0
            ) { Text(copy.t("Back", "السابق")) }
            // On the last step, Next ends the session the same way as an expired countdown.
            Button(
                onClick = { if (index < plan.size - 1) index += 1 else finished = true },
                colors = ButtonDefaults.buttonColors(containerColor = Teal)
            ) { Text(copy.t("Next", "التالي")) }
        }
    }
    }
}

/**
 * Header strip above the reading text: shows a short posture tag, the step's
 * instruction, and a live countdown for the current step.
 */
@Composable
private fun StepHeaderRow(
    posture: Posture,
    instruction: String,
    remainingSec: Int,
    copy: Copy
) {
    Row(
        Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // This group takes the leftover width, so the countdown on the right keeps its natural
        // width and the instruction ellipsizes after two lines instead.
        Row(
            Modifier.weight(1f),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Box(
                Modifier
                    .background(
                        color = Teal.copy(alpha = 0.2f),
                        shape = RoundedCornerShape(12.dp)
                    )
                    .padding(horizontal = 10.dp, vertical = 4.dp)
            ) {
                Text(
                    postureShortLabel(posture, copy),
                    color = Teal,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1
                )
            }
            Text(
                instruction,
                color = Color(0xFFE5E9F0),
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f)
            )
        }
        Spacer(Modifier.width(8.dp))
        Text(
            formatStepCountdown(remainingSec, copy.ar),
            color = Teal,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.End
        )
    }
}

/**
 * The when has no else branch, so a new Posture value needs its own label branch here.
 */
private fun postureShortLabel(posture: Posture, copy: Copy): String = when (posture) {
    Posture.STANDING -> copy.t("Qiyam", "القيام")
    Posture.BOWING -> copy.t("Ruku'", "الركوع")
    Posture.RISING_FROM_BOW -> copy.t("Rising", "الرفع")
    Posture.PROSTRATING -> copy.t("Sujud", "السجود")
    Posture.SITTING_BETWEEN -> copy.t("Sitting", "الجلوس")
    Posture.SITTING_TASHAHHUD -> copy.t("Tashahhud", "التشهد")
}

/**
 * Negative values are clamped to 0. English mode gives "12s". Arabic mode shifts each ASCII digit
 * to its Arabic-Indic form and appends a fixed Arabic suffix character.
 */
private fun formatStepCountdown(sec: Int, ar: Boolean): String {
    val n = sec.coerceAtLeast(0)
    if (!ar) return "${n}s"
    // Each character code moves by 0x660 from '0', so '1' (0x31) becomes 0x661, the Arabic-Indic
    // one.
    val digits = n.toString().map { (it.code + 0x660 - '0'.code).toChar() }.joinToString("")
    return "$digits\u062B"
}

/**
 * Uses the same digit shift as the countdown, for ayah numbers in the end markers, whatever the
 * chosen language.
 */
private fun Int.toArabicIndic(): String =
    this.toString().map { (it.code + 0x660 - '0'.code).toChar() }.joinToString("")

/**
 * Renders the ayat in a single flowing layout and places a small marker with the
 * ayah number after each ayah.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun QuranWithAyahMarkers(
    slices: List<AyahSlice>,
    isAr: Boolean,
    textSize: TextUnit
) {
    // FlowRow wraps slices onto new lines as width runs out. Each slice is followed by its number
    // marker and a gap, so a marker always sits after the ayah it closes.
    FlowRow(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        slices.forEach { slice ->
            val body = if (isAr) slice.textAr else slice.transliteration
            Text(
                body,
                color = Color.White,
                fontSize = textSize,
                fontStyle = if (isAr) FontStyle.Normal else FontStyle.Italic,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                lineHeight = (textSize.value + 16f).sp,
                modifier = Modifier.padding(end = 4.dp)
            )
            // The marker uses the slice's own number, so a passage that starts mid-surah shows the
            // real ayah numbers.
            AyahEndMarker(slice.number)
            Spacer(Modifier.width(6.dp))
        }
    }
}

@Composable
private fun AyahEndMarker(number: Int) {
    // A fixed 30 dp outlined circle keeps every marker the same size for one-, two- or three-digit
    // numbers.
    Box(
        modifier = Modifier
            .size(30.dp)
            .border(1.5.dp, Teal.copy(alpha = 0.85f), CircleShape)
            .padding(2.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = number.toArabicIndic(),
            color = Teal,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Shows the total session time and offers three pace choices. Each choice makes one call to
 * store.applyPaceFeedback, and then the buttons are replaced by a confirmation and Done.
 */
@Composable
private fun PrayerFeedbackScreen(
    activity: MainActivity,
    copy: Copy,
    elapsedMs: Long,
    onExit: () -> Unit
) {
    val store = activity.store
    // Hiding the buttons once a choice is made means one visit records a single choice.
    var recorded by remember { mutableStateOf(false) }
    // At least one second is shown. Example: 125000 ms gives 125 s, which shows as 2:05.
    val totalSec = (elapsedMs / 1000L).coerceAtLeast(1L)
    val mins = totalSec / 60L
    val secs = totalSec % 60L
    Box(Modifier.fillMaxSize().background(Color(0xFFF4F7FB)), contentAlignment = Alignment.Center) {
        Card(
            Modifier.padding(28.dp).fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White)
        ) {
            Column(Modifier.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
                Text(
                    copy.t("Prayer complete", "تمت الصلاة"),
                    color = Ink,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(6.dp))
                // Locale.US keeps the numbers as ASCII digits in both the English and the Arabic
                // sentence.
                Text(
                    copy.t(
                        "This one took %d:%02d minutes.".format(Locale.US, mins, secs),
                        "استغرقت هذه الصلاة %d:%02d دقيقة.".format(Locale.US, mins, secs)
                    ),
                    color = Color(0xFF5A6B82)
                )
                Spacer(Modifier.height(18.dp))
                if (!recorded) {
                    Text(
                        copy.t("Was the pace right for you?", "هل كان الوقت مناسبًا لك؟"),
                        color = Ink,
                        fontWeight = FontWeight.SemiBold
                    )
                    Spacer(Modifier.height(12.dp))
                    // "Too long" passes true, "just right" passes null and "too short" passes
                    // false. What each value does is up to store.
                    Button(
                        onClick = { store.applyPaceFeedback(true); recorded = true },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = FeedbackBtnBg, contentColor = Ink)
                    ) { Text(copy.t("Too long - make it shorter next time", "طويلة - اجعلها أقصر المرة القادمة")) }
                    Spacer(Modifier.height(8.dp))
                    Button(
                        onClick = { store.applyPaceFeedback(null); recorded = true },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = FeedbackBtnBg, contentColor = Ink)
                    ) { Text(copy.t("It was just right", "كانت مناسبة")) }
                    Spacer(Modifier.height(8.dp))
                    Button(
                        onClick = { store.applyPaceFeedback(false); recorded = true },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = FeedbackBtnBg, contentColor = Ink)
                    ) { Text(copy.t("Too short - make it longer next time", "قصيرة - اجعلها أطول المرة القادمة")) }
                } else {
                    Text(
                        copy.t("Got it - saved for next time.", "تم الحفظ للمرة القادمة."),
                        color = Teal,
                        fontWeight = FontWeight.SemiBold
                    )
                    Spacer(Modifier.height(16.dp))
                    // On this card, Done appears only after a pace choice, so a choice must be
                    // made before exiting from here.
                    Button(
                        onClick = onExit,
                        colors = ButtonDefaults.buttonColors(containerColor = FeedbackBtnBg, contentColor = Ink)
                    ) { Text(copy.t("Done", "تم")) }
                }
            }
        }
    }
}
