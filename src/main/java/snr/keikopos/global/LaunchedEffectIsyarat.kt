/*
 * Bridges the database's change signal into Compose, tying a collecting coroutine to the
 * composition so it stops when the caller leaves.
 */
package snr.keikopos.global

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import kotlinx.coroutines.flow.debounce
import snr.keikopos.db.DatabaseHelper

// Runs block each time the local data changes, debounceMs after the last change.
@Composable
fun LaunchedEffectIsyarat(debounceMs: Long, block: suspend () -> Unit) {
    // Keyed on debounceMs only, so changing the delay cancels and restarts the collection.
    LaunchedEffect(debounceMs) {
        DatabaseHelper.getDatabase().isyarat.debounce(debounceMs).collect { block() }
    }
}
