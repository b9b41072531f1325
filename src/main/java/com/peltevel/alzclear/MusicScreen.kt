/*
 * Manages imported music tracks. The screen collects custom_music rows from a DAO flow and
 * launches the system document picker for audio, handing the chosen URI to
 * MainActivity.importMusic. Each card can select its track through useMusic, open the rename
 * dialog, or delete the track through deleteMusic. renaming holds the track being renamed, and the
 * dialog writes the trimmed name back with dao.update.
 */
package com.peltevel.alzclear

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

@Composable
fun MusicScreen(activity: MainActivity) {
    // customMusicDao() returns the same cached DAO each time, so remember(dao) keeps one flow
    // across recompositions.
    val dao = activity.db.customMusicDao()
    // Starts as an empty list, so the empty text shows until the first emission.
    val musicList by remember(dao) { dao.getAllMusicFlow() }.collectAsState(initial = emptyList())
    val scope = rememberCoroutineScope()
    var renaming by remember { mutableStateOf<CustomMusic?>(null) }
    // The picker returns null when the user cancels; a picked URI is imported on this
    // composition's coroutine scope.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) scope.launch { activity.importMusic(uri) }
    }
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(stringResource(R.string.music_title), style = MaterialTheme.typography.headlineSmall)
        Button(onClick = { picker.launch(arrayOf("audio/*")) }) { Text(stringResource(R.string.music_import)) }
        // Passing null sends the generator back to its default track and records that choice in
        // the table.
        OutlinedButton(onClick = { scope.launch { activity.useMusic(null) } }) { Text(stringResource(R.string.music_default)) }
        if (musicList.isEmpty()) Text(stringResource(R.string.music_empty))
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keyed by id so each card keeps its identity across list updates.
            items(musicList, key = { it.id }) { music ->
                Card(Modifier.fillMaxWidth()) {
                    // The selected track gets a ▶ prefix and bold text.
                    Text(
                        (if (music.isSelected) "▶ " else "") + music.name,
                        fontWeight = if (music.isSelected) FontWeight.Bold else FontWeight.Normal,
                        modifier = Modifier.padding(12.dp)
                    )
                    Row {
                        TextButton(onClick = { scope.launch { activity.useMusic(music) } }) { Text(stringResource(R.string.music_use)) }
                        TextButton(onClick = { renaming = music }) { Text(stringResource(R.string.music_rename)) }
                        TextButton(onClick = { scope.launch { activity.deleteMusic(music) } }) { Text(stringResource(R.string.music_delete)) }
                    }
                }
            }
        }
    }
    // The dialog shows while renaming holds a track; every button and dismissal sets it back to
    // null.
    renaming?.let { music ->
        var name by remember(music.id) { mutableStateOf(music.name) }
        AlertDialog(
            onDismissRequest = { renaming = null },
            title = { Text(stringResource(R.string.music_rename_dialog)) },
            text = {
                OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text(stringResource(R.string.music_name_hint)) }, singleLine = true)
            },
            confirmButton = {
                TextButton(onClick = {
                    // An empty name saves nothing.
                    if (name.isNotBlank()) scope.launch { dao.update(music.copy(name = name.trim())) }
                    renaming = null
                }) { Text(stringResource(R.string.save)) }
            },
            dismissButton = { TextButton(onClick = { renaming = null }) { Text(stringResource(R.string.cancel)) } }
        )
    }
}
