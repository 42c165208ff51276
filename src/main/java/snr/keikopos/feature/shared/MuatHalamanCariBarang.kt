/*
 * Loads one page of the item search catalog away from the main thread and spreads the result into
 * the screen's Compose state holders. ambilHalamanCariBarang runs on Dispatchers.Default with the
 * current search term, category and page. Its total, items and per-item stock, variant, batch,
 * unit and customer-price lists are then grouped by item code into maps. If a load fails while the
 * server catalog is in use, the function switches to the local snapshot. The refresh indicator is
 * raised only for a visible load into an empty list.
 */
package snr.keikopos.feature.shared

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.shared.repository.StockPerLokasi

internal suspend fun muatHalamanCariBarang(
    senyap: Boolean,
    pageSize: Int,
    allTipeProduk: MutableList<String>,
    muatSnapshot: suspend (Boolean) -> Unit,
    terapkanFilter: suspend (Boolean) -> Unit,
    barangList: MutableState<List<v_BarangModel>>,
    isRefreshing: MutableState<Boolean>,
    repositorySwitcher: RepositorySwitcher,
    searchTerm: MutableState<String>,
    selectedCategory: MutableState<String>,
    currentPage: MutableIntState,
    totalCount: MutableIntState,
    totalPages: MutableIntState,
    stockMap: MutableState<Map<String, List<StockPerLokasi>>>,
    varianStockMap: MutableState<Map<String, List<Pair<String, Double>>>>,
    batchStockMap: MutableState<Map<String, List<Triple<String, String, Double>>>>,
    unitStockMap: MutableState<Map<String, Pair<Int, Double>>>,
    supplierMap: MutableState<Map<String, String>>,
    hargaCustomerMap: MutableState<Map<String, List<Pair<String, Double>>>>,
    sudahMuat: MutableState<Boolean>,
    selectedIndex: MutableIntState,
    katalogDariServer: MutableState<Boolean>
) {
    // A silent load, or a load over an already shown list, never shows the spinner. The same flag
    // decides whether finally resets it, so finally only clears a spinner this call set.
    val mulaiRefresh = !senyap && barangList.value.isEmpty()
    if (mulaiRefresh) isRefreshing.value = true
    try {
        try {
            val hasil = withContext(Dispatchers.Default) {
                ambilHalamanCariBarang(
                    repositorySwitcher = repositorySwitcher,
                    pageSize = pageSize,
                    searchTerm = searchTerm,
                    selectedCategory = selectedCategory,
                    currentPage = currentPage
                )
            }
            totalCount.value = hasil.total.toInt()
            // Ceiling division with a floor of one page: 0 items gives 1 page, and 25 items at
            // pageSize 10 gives (24/10)+1 = 3 pages.
            totalPages.value = if (totalCount.value == 0) 1 else ((totalCount.value - 1) / pageSize) + 1
            // Clamps the page when the result shrank, so page 5 with only 3 pages becomes page 3.
            if (currentPage.value > totalPages.value) currentPage.value = totalPages.value
            barangList.value = hasil.items
            // Deleted rows are dropped, and a null code groups under the empty key. A null
            // location or stock becomes "" or 0.0.
            stockMap.value =
                hasil.stok
                    .filter { it.isDeleted == 0 }
                    .groupBy { it.kode ?: "" }
                    .mapValues { (_, v) -> v.map { StockPerLokasi(it.lokasi ?: "", it.stok ?: 0.0) } }
            varianStockMap.value =
                hasil.varian
                    .filter { it.stok > 0.0 }
                    .groupBy { it.kodeBarang }
                    .mapValues { (_, v) -> v.map { "${it.nilai1 ?: ""}${if (it.nilai2 != null) "/${it.nilai2}" else ""}" to it.stok } }
            batchStockMap.value =
                hasil.batch
                    .filter { it.isDeleted == 0 && it.stok > 0.0 }
                    .groupBy { it.kodeBarang }
                    .mapValues { (_, v) ->
                        v.map { Triple(it.noBatch, it.lokasi, it.stok) }
                    }
            unitStockMap.value =
                hasil.unit
                    .filter { it.isDeleted == 0 && it.status == "TERSEDIA" }
                    .groupBy { it.kodeBarang }
                    .mapValues { (_, v) -> v.size to v.sumOf { it.stok } }
            // "Semua" always comes first; blank and repeated types are skipped, and the rest keep
            // their first-seen order.
            allTipeProduk.clear()
            allTipeProduk.add("Semua")
            for (tipe in hasil.tipeProduk) {
                if (tipe.isNotBlank() && tipe !in allTipeProduk) allTipeProduk.add(tipe)
            }
            supplierMap.value = hasil.supplierNama
            hargaCustomerMap.value =
                hasil.hargaPelanggan
                    .groupBy { it.kodeBarang }
                    .mapValues { (_, v) -> v.map { it.tipe to it.harga } }
            sudahMuat.value = true
            if (!senyap) {
                // A visible load selects row 0 only when a search term returned items, and
                // otherwise clears the selection with -1. A silent load keeps the selection but
                // pulls it back to the last index, which is -1 for an empty list.
                selectedIndex.value = if (searchTerm.value.isNotEmpty() && barangList.value.isNotEmpty()) 0 else -1
            } else if (selectedIndex.value > barangList.value.lastIndex) {
                selectedIndex.value = barangList.value.lastIndex
            }
        } catch (e: CancellationException) {
            // A newer load replaced this one; the server catalog stays in use.
            throw e
        } catch (e: Exception) {
            println("Error memuat halaman barang: ${e.message}")
            // When the server catalog fails, fall back to the local snapshot
            if (katalogDariServer.value) {
                // The flag is cleared before the fallback runs, so a later failure in this state
                // skips the fallback. Fallback errors are only logged.
                katalogDariServer.value = false
                try {
                    muatSnapshot(false)
                    terapkanFilter(false)
                } catch (ex: Exception) {
                    println("Fallback snapshot Cari Barang gagal: ${ex.message}")
                }
            }
        }
    } finally {
        if (mulaiRefresh) isRefreshing.value = false
    }
}
