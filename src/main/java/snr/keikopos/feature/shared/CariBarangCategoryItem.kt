/*
 * Renders one product-type filter chip for a lazy list row. Tapping the chip toggles a shared
 * selected category and resets a shared page counter.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import snr.keikopos.data.TipeProdukLabels
import snr.keikopos.global.CommonFilterChip

class CariBarangCategoryItem(
    private val items: List<String>,
    private val selectedCategory: MutableState<String?>,
    private val currentPage: MutableIntState
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must be within items, or the lookup throws.
        val tipe = items[index]
        val isSelected = tipe == selectedCategory.value
        // Codes with no entry in the label map are shown as-is.
        val tipeLabel = TipeProdukLabels.map[tipe] ?: tipe
        
        // Keyed on tipe, so the lambda is rebuilt only when this row's type changes; it reads
        // selectedCategory when clicked, not when created.
        val onClick = remember(tipe) {
            {
                // Tapping the chip that is already selected clears the filter, e.g. "A" selected,
                // tap "A" gives null, tap "B" gives "B".
                selectedCategory.value = if (selectedCategory.value == tipe) null else tipe
                // Every tap, including a deselect, restarts paging at 1.
                currentPage.intValue = 1
            }
        }

        CommonFilterChip(
            label = tipeLabel,
            selected = isSelected,
            onClick = onClick,
            fontSize = 12.sp,
            trailingIcon = if (isSelected) {
                {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = null,
                        tint = Color.White,
                        modifier = Modifier.size(13.dp)
                    )
                }
            } else null
        )
    }
}
