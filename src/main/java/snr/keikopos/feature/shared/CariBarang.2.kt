package snr.keikopos.feature.shared

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material.Icon
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.text.input.TextFieldValue
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.repository.StockPerLokasi

@Composable
fun CariBarang(
    multiSelectEnabled: Boolean,
    onItemClick: (v_BarangModel) -> Unit
) {
    // Harga awal barang saat pertama kali dipilih
    val initialHarga: (v_BarangModel) -> Double = remember { { it.harga ?: 0.0 } }

    var katalogDariServer by remember { mutableStateOf(false) }
    var searchInput by remember { mutableStateOf(TextFieldValue("")) }
    var searchTerm by remember { mutableStateOf("") }

    var barangList by remember { mutableStateOf<List<v_BarangModel>>(emptyList()) }

    var stockMap by remember { mutableStateOf<Map<String, List<StockPerLokasi>>>(emptyMap()) }

    var varianStockMap by remember { mutableStateOf<Map<String, List<Pair<String, Double>>>>(emptyMap()) }

    var batchStockMap by remember { mutableStateOf<Map<String, List<Triple<String, String, Double>>>>(emptyMap()) }

    var unitStockMap by remember { mutableStateOf<Map<String, Pair<Int, Double>>>(emptyMap()) }

    var hargaCustomerMap by remember { mutableStateOf<Map<String, List<Pair<String, Double>>>>(emptyMap()) }
    var supplierMap by remember { mutableStateOf<Map<String, String>>(emptyMap()) }

    var semuaProduk by remember { mutableStateOf<List<v_BarangModel>>(emptyList()) }
    var sudahMuat by remember { mutableStateOf(false) }
    var isRefreshing by remember { mutableStateOf(false) }
    // Pages count from 1, and every reset goes back to 1.
    var currentPage by remember { mutableIntStateOf(1) }
    var totalCount by remember { mutableIntStateOf(0) }
    var totalPages by remember { mutableIntStateOf(1) }
    // -1 means nothing is highlighted. Every index check treats negatives as no selection.
    var selectedIndex by remember { mutableIntStateOf(-1) }
    // Keyed by kode, so adding the same kode again replaces its qty instead of adding a second
    // entry.
    val selectedItems = remember { mutableStateMapOf<String, Pair<v_BarangModel, Double>>() }
    val selectedPrices = remember { mutableStateMapOf<String, Double>() }

    // Fungsi bantu untuk menambah item ke selected
    fun addToSelected(item: v_BarangModel, qty: Double) {
        // Tambahkan barang dengan qty
        selectedItems[item.kode] = item to qty

        // Tambahkan harga awal jika belum ada
        if (!selectedPrices.containsKey(item.kode)) {
            // A kode already present keeps its price, so re-adding the same item with a new qty
            // does not reset an edited price.
            selectedPrices[item.kode] = initialHarga(item)
        }
    }

    // Fungsi bantu untuk menghapus item dari selected
    fun removeFromSelected(kode: String) {
        // Both maps are cleared together so a later re-add starts again from the item's initial
        // price.
        selectedItems.remove(kode)
        selectedPrices.remove(kode)
    }

    var selectedCategory by remember { mutableStateOf("Semua") }

    Column {
        OutlinedTextField(
            value = searchInput.text,
            onValueChange = { newText ->
                searchInput = TextFieldValue(newText)
                // Input dikosongkan: reset pencarian, halaman dan pilihan
                if (newText.isEmpty()) {
                    // Clearing the field resets the search right away, with no Enter needed.
                    searchTerm = ""
                    currentPage = 1
                    selectedIndex = -1
                }
            },
            keyboardActions = KeyboardActions(
                onDone = {
                    // Enter: jalankan pencarian baru, lalu pilih item pertama,
                    // lalu kirim item terpilih (hanya mode pilih tunggal)
                    if (searchInput.text != searchTerm) {
                        searchTerm = searchInput.text
                        currentPage = 1
                    } else if (barangList.isNotEmpty() && selectedIndex == -1) {
                        selectedIndex = 0
                    } else if (!multiSelectEnabled && selectedIndex >= 0 && selectedIndex < barangList.size) {
                        // Only in single-select mode, and only when the index is within the
                        // current list. An out-of-range index does nothing.
                        onItemClick(barangList[selectedIndex])
                    }
                }
            ),
            trailingIcon = {
                Icon(
                    imageVector = Icons.Default.Search,
                    contentDescription = null,
                    modifier = Modifier.focusProperties { canFocus = false }
                )
            }
        )
    }
}
