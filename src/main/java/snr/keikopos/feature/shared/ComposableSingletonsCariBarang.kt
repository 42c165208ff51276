/*
 * Keeps fixed composable lambdas in an object so the same instances can be reused as slot content,
 * with no new lambda made at each use.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object ComposableSingletonsCariBarang {
    /**
     * The RowScope receiver means this fits only where a RowScope content lambda is expected.
     */
    internal val teksBatalSemua: @Composable RowScope.() -> Unit = {
        Text(
            text = "Batal Semua",
            fontSize = 12.sp
        )
    }
    /**
     * A null description makes the 16 dp check icon decorative to accessibility services.
     */
    internal val ikonCentang: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Check,
            contentDescription = null,
            modifier = Modifier.size(16.dp)
        )
    }
    /**
     * Of these icons, only this one gets a description ("Clear") and keeps the default size.
     */
    internal val ikonHapus: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Cancel,
            contentDescription = "Clear"
        )
    }
    /**
     * The tint is read from MaterialTheme when the lambda runs, so it follows the active color
     * scheme.
     */
    internal val ikonCari: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = MaterialTheme.colorScheme.primary
        )
    }
}
