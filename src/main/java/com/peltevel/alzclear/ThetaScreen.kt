/*
 * Shows the theta sleep timer. Before a run it offers start-delay and stop-after minute fields
 * plus the shared audio settings. While a run is active, a once-a-second clock refreshes the
 * remaining time and the phase label. These are read from the activity's AudioGenerator session
 * fields and passed through thetaPhase, which maps elapsed and remaining time to one of four phase
 * strings.
 */
package com.peltevel.alzclear

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/** The phase of a theta session, by the same rules as AudioGenerator's fadeFactor. */
fun thetaPhase(elapsedMs: Long, remainingMs: Long, startDelayMs: Long, fadeMs: Long) = when {
    // The checks run in order. With a 500 ms delay, 500 ms fade and 2500 ms run, elapsed 250 is
    // waiting, 750 is fading in, 2250 (250 left) is fading out and 1500 is active.
    elapsedMs < startDelayMs -> R.string.timer_phase_waiting
    elapsedMs < startDelayMs + fadeMs -> R.string.timer_phase_fading_in
    remainingMs < fadeMs -> R.string.timer_phase_fading_out
    else -> R.string.timer_phase_active
}

/**
 * Non-digits are removed on every edit, so toIntOrNull on the result fails only for empty or
 * overflowing text.
 */
@Composable
fun MinutesField(label: Int, value: String, onChange: (String) -> Unit) = OutlinedTextField(
    value = value,
    onValueChange = { text -> onChange(text.filter { it.isDigit() }) },
    label = { Text(stringResource(label)) },
    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
    singleLine = true
)

@Composable
fun ThetaScreen(activity: MainActivity) {
    // rememberSaveable keeps the typed minutes across activity recreation.
    var startAfter by rememberSaveable { mutableStateOf("0") }
    var stopAfter by rememberSaveable { mutableStateOf("30") }
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // The effect restarts whenever thetaRunning changes; the loop ticks now every second while
    // running and ends once the flag is false.
    LaunchedEffect(activity.thetaRunning) {
        while (activity.thetaRunning) {
            now = System.currentTimeMillis()
            delay(1000)
        }
    }
    Column(
        Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(stringResource(R.string.timer_sleep_title), style = MaterialTheme.typography.headlineSmall)
        Text(stringResource(R.string.freq_theta, THETA_FREQUENCY))
        if (activity.thetaRunning) {
            val generator = activity.audioGenerator
            // Coerced to 0 so that the display never goes negative once the end time has passed.
            val remaining = (generator.sessionEndTime - now).coerceAtLeast(0)
            Text(stringResource(thetaPhase(now - generator.sessionStartTime, remaining, generator.sessionStartDelayMs, generator.sessionFadeMs)))
            // Minutes and seconds: 125_000 ms remaining shows "2:05".
            Text(stringResource(R.string.timer_remaining, "%d:%02d".format(remaining / 60_000, remaining / 1000 % 60)))
            Button(onClick = { activity.stopTheta(finished = false) }) { Text(stringResource(R.string.stop_timer)) }
        } else {
            if (activity.thetaFinished) Text(stringResource(R.string.timer_finished))
            MinutesField(R.string.timer_start_after, startAfter) { startAfter = it }
            MinutesField(R.string.timer_stop_after, stopAfter) { stopAfter = it }
            Button(onClick = {
                activity.startTheta(startAfter.toIntOrNull() ?: 0, stopAfter.toIntOrNull() ?: 0)
            }) { Text(stringResource(R.string.start_timer)) }
            // Audio settings are editable only while no timer runs.
            AudioSettings(activity.settings)
        }
    }
}
