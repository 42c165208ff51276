/*
 * Draws a screen header: a back-arrow button, then a title with a smaller, muted subtitle beneath,
 * centred vertically in one row.
 */
package snr.keikopos.global

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment

@Composable
fun LocalHeaderSection(title: String, subtitle: String, onBackClick: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The string is the icon's content description, read by accessibility services.
        IconButton(onClick = onBackClick) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Kembali") }
        Column {
            Text(title, style = MaterialTheme.typography.titleMedium)
            // onSurfaceVariant gives the subtitle the theme's secondary text colour, so it follows
            // the active colour scheme.
            Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
