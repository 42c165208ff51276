/*
 * Animates a lazy list to the index held in a mutable state, reading that index when invoked
 * rather than when constructed.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope

internal class ScrollToSelectedItem1(
    private val listState: LazyListState,
    private val selectedIndex: MutableIntState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        listState.animateScrollToItem(selectedIndex.intValue)
    }
}
