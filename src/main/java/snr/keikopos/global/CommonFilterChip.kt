/*
 * Wraps the Material 3 filter chip so callers pass only a label, its font size, the selection
 * state, a click handler and an optional trailing icon.
 */
package snr.keikopos.global

import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.TextUnit

@Composable
fun CommonFilterChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    fontSize: TextUnit,
    trailingIcon: (@Composable () -> Unit)? = null,
) {
    FilterChip(selected = selected, onClick = onClick, label = { Text(label, fontSize = fontSize) }, trailingIcon = trailingIcon)
}
