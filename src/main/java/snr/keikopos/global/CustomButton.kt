/*
 * Provides two button wrappers: a filled button whose title can carry a small second line, and an
 * outlined button showing plain text that can be disabled.
 */
package snr.keikopos.global

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp

@Composable
fun CustomButton(title: String, onClick: () -> Unit, modifier: Modifier = Modifier, subtitle: String? = null) {
    Button(onClick = onClick, modifier = modifier) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(title)
            // The subtitle line is drawn only when a subtitle is given; null leaves a single-line
            // button.
            if (subtitle != null) Text(subtitle, fontSize = 10.sp)
        }
    }
}

@Composable
fun CustomOutlinedButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) {
    OutlinedButton(onClick = onClick, modifier = modifier, enabled = enabled) { Text(text) }
}
