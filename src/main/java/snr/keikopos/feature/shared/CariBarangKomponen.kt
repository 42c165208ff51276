/*
 * Provides building blocks for the product search screen: a button that clears the search, a
 * category chip row, a bar that counts chosen items, the result rows and the multi-select submit.
 * None of them owns state. They read and write the MutableState and SnapshotStateMap holders
 * passed in by the caller, so every change lands in the caller's state and recomposes it. Chosen
 * items live in two maps keyed by kode, with selectedItems holding the item and quantity and
 * selectedPrices holding prices, and every path that removes or clears an entry in one does the
 * same in the other.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import snr.keikopos.models.v_BarangModel

/** Tombol hapus isi pencarian; reset halaman & index terpilih */
@Composable
private fun clearSearchButton(
    searchInput: MutableState<TextFieldValue>,
    searchTerm: MutableState<String>,
    currentPage: MutableIntState,
    selectedIndex: MutableIntState,
) {
    // The button shows only while there is text; clearing it also moves to page 1 and sets the
    // selected index to -1.
    if (searchInput.value.text.isNotEmpty()) {
        // The button cannot take focus, so focus stays in the search field and keyboard traversal
        // does not stop on it.
        IconButton(
            onClick = {
                searchInput.value = TextFieldValue("")
                searchTerm.value = ""
                currentPage.intValue = 1
                selectedIndex.intValue = -1
            },
            modifier = Modifier.focusProperties { canFocus = false }
        ) {
            Icon(Icons.Default.Clear, "Hapus pencarian")
        }
    }
}


/** Chip filter kategori (Tipe Produk) di dalam LazyRow */
private fun LazyListScope.lazyRowTipeProduk(
    allTipeProduk: List<String>,
    selectedCategory: MutableState<String?>,
    currentPage: MutableIntState
) {
    // Each entry in allTipeProduk becomes one lazy item, and its index is handed to
    // CariBarangCategoryItem along with the shared category and page holders.
    items(allTipeProduk.size) { index ->
        CariBarangCategoryItem(allTipeProduk, selectedCategory, currentPage)(this, index)
    }
}

/** Bar info jumlah barang dipilih (untuk multi-select) */
@Composable
private fun selectionBar(
    selectedItems: SnapshotStateMap<String, Pair<v_BarangModel, Any?>>,
    selectedPrices: SnapshotStateMap<String, Double>
) {
    // The count reads selectedItems, a snapshot map, so it updates as rows are checked or
    // unchecked.
    Row(
        modifier = Modifier
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "${selectedItems.size} barang dipilih",
            color = MaterialTheme.colorScheme.primary,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
        // Prices are cleared along with the items, so re-checking a kode later seeds its price
        // again from initialHarga when showHargaInput is set.
        TextButton(
            onClick = {
                selectedItems.clear()
                selectedPrices.clear()
            }
        ) {
            Text("Clear All", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
        }
    }
}

/** Daftar hasil barang */
private fun LazyListScope.lazyColumnBarang(
    barangList: MutableState<List<v_BarangModel>>,
    selectedItems: SnapshotStateMap<String, Pair<v_BarangModel, Any?>>,
    multiSelectEnabled: Boolean,
    currentLokasi: String,
    selectedIndex: MutableIntState,
    unitStockMap: MutableState<Map<String, Double>>,
    varianStockMap: MutableState<Map<String, Double>>,
    stockMap: MutableState<Map<String, Double>>,
    initialHarga: (v_BarangModel) -> Double,
    onItemClick: (v_BarangModel) -> Unit,
    selectedPrices: SnapshotStateMap<String, Double>,
    showHargaInput: Boolean,
    flexiblePrice: Boolean,
    showHPP: Boolean,
    tampilkanStokPencarian: Boolean,
    batchStockMap: MutableState<Map<String, Double>>,
    hargaCustomerMap: MutableState<Map<String, Double>>,
    supplierMap: MutableState<Map<String, String>>,
    hargaLabel: String
) {
    // The list is read once so the item count and the list passed to each row come from the same
    // value.
    val items = barangList.value
    // Each row gets its index and the whole page list, so it can read its own item and set
    // selectedIndex to its position.
    items(items.size) { index ->
        barangItem(index, items, selectedItems, multiSelectEnabled, currentLokasi, selectedIndex, unitStockMap, varianStockMap, stockMap, initialHarga, onItemClick, selectedPrices, showHargaInput, flexiblePrice, showHPP,tampilkanStokPencarian, batchStockMap, hargaCustomerMap, supplierMap, hargaLabel)
    }
}

/** Baris barang: klik memilih, atau mencentang di mode multi-select */
@Composable
private fun barangItem(
    index: Int,
    items: List<v_BarangModel>,
    selectedItems: SnapshotStateMap<String, Pair<v_BarangModel, Any?>>,
    multiSelectEnabled: Boolean,
    currentLokasi: String,
    selectedIndex: MutableIntState,
    unitStockMap: MutableState<Map<String, Double>>,
    varianStockMap: MutableState<Map<String, Double>>,
    stockMap: MutableState<Map<String, Double>>,
    initialHarga: (v_BarangModel) -> Double,
    onItemClick: (v_BarangModel) -> Unit,
    selectedPrices: SnapshotStateMap<String, Double>,
    showHargaInput: Boolean,
    flexiblePrice: Boolean,
    showHPP: Boolean,
    tampilkanStokPencarian: Boolean,
    batchStockMap: MutableState<Map<String, Double>>,
    hargaCustomerMap: MutableState<Map<String, Double>>,
    supplierMap: MutableState<Map<String, String>>,
    hargaLabel: String
) {
    // index comes from items.size in lazyColumnBarang, so it is always inside items for that pass.
    val barang = items[index]
    // This is read during composition, so checking a row recomposes it with the new colour. The
    // click handler uses this captured value to choose between unchecking and checking.
    val isChecked = selectedItems.containsKey(barang.kode)
    Surface(
        modifier = Modifier.fillMaxWidth().clickable {
            // Every click first moves the cursor to this row, in single-select and multi-select
            // mode alike.
            selectedIndex.intValue = index
            if (!multiSelectEnabled) onItemClick(barang)
            else if (isChecked) { selectedItems.remove(barang.kode); selectedPrices.remove(barang.kode) }
            else {
                // Example: clicking the unchecked row B01 stores B01 as (item, 1.0), and with
                // showHargaInput set it also stores initialHarga(item) under B01.
                selectedItems[barang.kode] = barang to 1.0
                if (showHargaInput) selectedPrices[barang.kode] = initialHarga(barang)
            }
        },
        color = if (isChecked || index == selectedIndex.intValue) MaterialTheme.colorScheme.primaryContainer
        else MaterialTheme.colorScheme.surfaceVariant
    ) {
        Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
            Text(barang.nama, fontWeight = FontWeight.SemiBold)
            Text(barang.kode, style = MaterialTheme.typography.bodySmall)
            // Stock shows only when the flag is on, and a kode missing from stockMap shows 0.0.
            if (tampilkanStokPencarian) {
                Text("Stok $currentLokasi: ${stockMap.value[barang.kode] ?: 0.0}", style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/** Kirim hasil multi-select (dgn harga bila showHargaInput), lalu reset pilihan & tutup */
private fun confirmSelection(
    showHargaInput: Boolean,
    onMultiSelectWithHarga: ((Map<String, Triple<v_BarangModel, Any?, Double>>) -> Unit)?,
    selectedItems: SnapshotStateMap<String, Pair<v_BarangModel, Any?>>,
    onMultiSelect: ((Map<String, Pair<v_BarangModel, Any?>>) -> Unit)?,
    selectedPrices: SnapshotStateMap<String, Double>,
    onClose: () -> Unit
) {
    // If showHargaInput is on but onMultiSelectWithHarga is null, the selection still goes to
    // onMultiSelect, without prices.
    if (showHargaInput && onMultiSelectWithHarga != null) {
        // The price for each item is the entered price for its key, else the item's own harga,
        // else 0.0; an item with no entered price and a null harga is sent at 0.0.
        onMultiSelectWithHarga(selectedItems.mapValues { (k, pair) ->
            Triple(pair.first, pair.second, selectedPrices[k] ?: pair.first.harga ?: 0.0)
        })
    } else if (onMultiSelect != null) {
        // toMap hands over a new map, so the clear below does not empty what the callback
        // received.
        onMultiSelect(selectedItems.toMap())
    }
    // The selection is cleared and the dialog closed even when neither callback is set, so nothing
    // is sent in that case.
    selectedItems.clear()
    selectedPrices.clear()
    onClose()
}
