package snr.keikopos.feature.shared

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import snr.keikopos.models.KatalogHalamanResponse
import snr.keikopos.shared.repository.RepositorySwitcher

// Loads the catalog page for the current search term, category and page number.
internal suspend fun CoroutineScope.ambilHalamanCariBarang(
    repositorySwitcher: RepositorySwitcher,
    pageSize: Int,
    searchTerm: MutableState<String>,
    selectedCategory: MutableState<String>,
    currentPage: MutableIntState,
): KatalogHalamanResponse {
    // currentPage counts from 1, so the offset is (page - 1) * pageSize: page 3 with pageSize 20
    // skips 40 items. Page 0 would give a negative offset.
    return repositorySwitcher.getKatalogHalaman(
        searchTerm.value,
        // "Semua" selects every category, so no category filter is sent
        if (selectedCategory.value == "Semua") "" else selectedCategory.value,
        pageSize,
        (currentPage.value - 1) * pageSize,
    )
}
