/*
 * Shows the Gamma tab in one of two layouts. While MainActivity holds a FlickerRenderer, that view
 * fills the screen with a live fps readout and a stop button; otherwise the start button and the
 * audio and Gamma settings appear. flickerRenderer, fps and lowRefreshRate are Compose state on
 * the activity, so startGamma and stopGamma switch layouts and the renderer's callbacks update the
 * readout and raise the warning dialog.
 */
package com.peltevel.alzclear

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

@Composable
fun GammaScreen(activity: MainActivity) {
    // flickerRenderer is snapshot state, so setting it in startGamma or stopGamma recomposes this
    // screen.
    val renderer = activity.flickerRenderer
    if (renderer != null) {
        // The flicker fills the screen until the session stops.
        Box(Modifier.fillMaxSize()) {
            // The factory hands Compose the existing renderer view rather than building one, and
            // runs only when the AndroidView enters composition.
            AndroidView(factory = { renderer }, modifier = Modifier.fillMaxSize())
            Column(Modifier.align(Alignment.BottomCenter).padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                // One decimal place, e.g. 59.94 shows as "59.9 fps", using the default locale's
                // decimal separator.
                Text("%.1f fps".format(activity.fps), color = Color.Gray)
                Button(onClick = { activity.stopGamma() }) { Text(stringResource(R.string.stop_button)) }
            }
        }
    } else {
        Column(
            Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(stringResource(R.string.freq_gamma), style = MaterialTheme.typography.headlineSmall)
            Button(onClick = { activity.startGamma() }) { Text(stringResource(R.string.start_button)) }
            AudioSettings(activity.settings)
            GammaSettings(activity.settings)
        }
    }
    // Shown over either layout while lowRefreshRate is true; dismissing and OK both clear it.
    if (activity.lowRefreshRate) {
        AlertDialog(
            onDismissRequest = { activity.lowRefreshRate = false },
            title = { Text(stringResource(R.string.low_refresh_rate_title)) },
            text = { Text(stringResource(R.string.low_refresh_rate_message)) },
            confirmButton = { TextButton(onClick = { activity.lowRefreshRate = false }) { Text(stringResource(android.R.string.ok)) } }
        )
    }
}
