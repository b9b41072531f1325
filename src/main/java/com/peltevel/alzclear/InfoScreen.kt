/*
 * Shows the info tab in a scrollable column: a title, the about text and the installed version
 * name read from the package manager.
 */
package com.peltevel.alzclear

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

@Composable
fun InfoScreen() {
    val context = LocalContext.current
    // A null versionName shows as an empty version string; the lookup repeats on every
    // recomposition.
    val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
    Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(stringResource(R.string.info_title), style = MaterialTheme.typography.headlineSmall)
        Text(stringResource(R.string.info_text))
        Text(stringResource(R.string.info_installed_version, version))
    }
}
