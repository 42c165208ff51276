/*
 * Scrolls a lazy list with animation to the current value of a shared selected index, read at
 * invocation time.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope

internal class ScrollToSelectedItem2(
    private val listState: LazyListState,
    private val selectedIndex: MutableIntState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        listState.animateScrollToItem(selectedIndex.intValue)
    }
}
