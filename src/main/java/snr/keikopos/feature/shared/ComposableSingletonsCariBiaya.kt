/*
 * Holds two reusable composable icon lambdas: a search icon tinted with the theme's primary color
 * and a clear icon.
 */
package snr.keikopos.feature.shared

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

object ComposableSingletonsCariBiaya {
    internal val ikonCari: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.primary
        )
    }
    /**
     * Unlike the decorative search icon, this one has a description, so screen readers announce
     * it.
     */
    internal val ikonHapus: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Cancel,
            contentDescription = "Clear"
        )
    }
}
