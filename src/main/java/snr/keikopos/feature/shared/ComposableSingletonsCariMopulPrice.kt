/*
 * Holds one reusable search-icon lambda, with a null description and no tint or size set, so the
 * icon uses Material defaults.
 */
package snr.keikopos.feature.shared

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

object ComposableSingletonsCariMopulPrice {
    internal val ikonCari: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null
        )
    }
}
