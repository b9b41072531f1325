/*
 * Lists stored session logs as cards, fed by a SessionLogDao flow. HistoryScreen collects the flow
 * and keys one LogCard per log id. Each card shows the date, type, duration, frequency, settings
 * and performance, and keeps its own editable comment until it is saved through updateComment. A
 * log is removed through delete, and the list then redraws from whatever the flow emits next.
 * storedLabel and yesNo turn stored names and flags into localized text.
 */
package com.peltevel.alzclear

import android.text.format.DateFormat
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/** The label of a stored enum name, or the name itself when no constant has it. */
@Composable
fun <T : Enum<T>> storedLabel(labels: Map<T, Int>, name: String?): String =
    labels.entries.firstOrNull { it.key.name == name }?.let { stringResource(it.value) } ?: name.orEmpty()

/**
 * Localized yes or no for a stored boolean flag.
 */
@Composable
fun yesNo(value: Boolean) = stringResource(if (value) R.string.yes else R.string.no)

@Composable
fun HistoryScreen(dao: SessionLogDao) {
    // remember(dao) keeps one flow across recompositions so the query is not restarted; the
    // initial null means still loading, kept apart from an empty list.
    val logs by remember(dao) { dao.getAllLogsFlow() }.collectAsState(initial = null)
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(stringResource(R.string.history_title), style = MaterialTheme.typography.headlineSmall)
        // Nothing below the title is drawn while loading, so the empty-history text cannot flash
        // before the first emission.
        val list = logs ?: return@Column
        // The LazyColumn still follows, with no items, when the list is empty.
        if (list.isEmpty()) Text(stringResource(R.string.history_empty))
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keying by id keeps each card's remembered comment with its own log when rows above
            // it are added or removed.
            items(list, key = { it.id }) { log -> LogCard(dao, log) }
        }
    }
}

@Composable
fun LogCard(dao: SessionLogDao, log: SessionLog) {
    val scope = rememberCoroutineScope()
    // Keyed by log.id, so edits survive recomposition but reset when this slot shows another log;
    // a null stored comment starts as an empty field.
    var comment by remember(log.id) { mutableStateOf(log.comment.orEmpty()) }
    val context = LocalContext.current
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            // Date and time follow the device's locale and 12/24-hour setting, with timestamp read
            // as epoch milliseconds.
            val date = DateFormat.getDateFormat(context).format(log.timestamp) + " " + DateFormat.getTimeFormat(context).format(log.timestamp)
            // Minutes and seconds: 125000 ms gives 125000 / 60000 = 2 and 125000 / 1000 % 60 = 5,
            // shown as 2:05; minutes are not capped at 59.
            Text("$date  ${log.sessionType}  %d:%02d".format(log.durationMs / 60_000, log.durationMs / 1000 % 60), style = MaterialTheme.typography.titleSmall)
            Text(stringResource(R.string.hist_frequency, log.targetFrequency))
            Text(stringResource(R.string.hist_stimulation, storedLabel(MODE_LABELS, log.stimulationMode)))
            Text(stringResource(R.string.hist_audio_source, storedLabel(SOURCE_LABELS, log.audioSource)))
            Text(stringResource(R.string.hist_split_screen, yesNo(log.useSplitScreen)))
            Text(stringResource(R.string.hist_nature_sounds, yesNo(log.natureSoundsActive)))
            Text(stringResource(R.string.hist_expert_mode, yesNo(log.isExpertMode)))
            // Only Theta logs show the timer line; a null delay or stop value prints as 0.
            if (log.sessionType == SESSION_THETA) {
                Text(stringResource(R.string.hist_theta_timer) + ": " +
                    stringResource(R.string.hist_theta_timer_value, log.thetaStartDelay ?: 0, log.thetaStopAfter ?: 0))
            }
            Text(stringResource(R.string.hist_technical, stringResource(R.string.glitches_count, log.glitches) + ", %.1f fps".format(log.averageFps)))
            OutlinedTextField(
                value = comment,
                onValueChange = { comment = it },
                label = { Text(stringResource(R.string.add_comment_hint)) },
                modifier = Modifier.fillMaxWidth()
            )
            Row {
                // Saves the field text as it stands, which may be empty; the coroutine belongs to
                // this card's composition and is cancelled if the card leaves it first.
                TextButton(onClick = { scope.launch { dao.updateComment(log.id, comment) } }) { Text(stringResource(R.string.save_comment)) }
                // Deletes by the whole log object; the card goes away once the flow emits a list
                // without it.
                TextButton(onClick = { scope.launch { dao.delete(log) } }) { Text(stringResource(R.string.hist_delete)) }
            }
        }
    }
}
