/*
 * Shows a searchable, paged product list driven by keyboard, clicks and swipes, for picking one
 * product or collecting several with quantity and price. Typed text is debounced into searchTerm.
 * A change to searchTerm, page or category restarts one loading effect. That effect either hands
 * off to muatHalamanCariBarang for the server catalog, or loads a local snapshot once and then
 * filters and pages it in memory. A database change signal refreshes the page quietly and keeps
 * the cursor. selectedIndex is the cursor shared by the field, the list and clicks, while
 * selectedItems and selectedPrices keep a multi-select across pages.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.data.SessionManager
import snr.keikopos.global.AppViewportState
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.global.LaunchedEffectIsyarat
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.repository.StockPerLokasi
import snr.keikopos.theme.isianTegas
import snr.keikopos.theme.teksRedup

/**
 * In single-select mode each chosen product goes to onItemClick at once. In multi-select mode rows
 * are checked into selectedItems and submitted together with one button. tipeProdukFilter and
 * excludeTipeProduk narrow every result, and each page holds 20 rows. initialHarga seeds the price
 * of a newly checked row only when showHargaInput is set.
 */
@Composable
fun CariBarang(
    autoFocus: Boolean = true,
    showHPP: Boolean = false,
    currentLokasi: String = "",
    tipeProdukFilter: List<String>? = null,
    excludeTipeProduk: List<String> = emptyList(),
    initialSearch: String = "",
    onClose: () -> Unit = {},
    onItemClick: (v_BarangModel) -> Unit,
    multiSelect: Boolean = false,
    onMultiSelect: ((Map<String, Pair<v_BarangModel, Double>>) -> Unit)? = null,

    showHargaInput: Boolean = false,
    hargaLabel: String = "Harga Jual",
    initialHarga: ((v_BarangModel) -> Double)? = { it.hargaDefault() },
    onMultiSelectWithHarga: ((Map<String, Triple<v_BarangModel, Double, Double>>) -> Unit)? = null,
    multiSelectSubmitLabel: String = "CART",

    flexiblePrice: Boolean = false,
    manualPrice: Boolean = false
) {
    // This throws when no RepositorySwitcher is provided above this screen.
    val switcher = LocalRepositorySwitcher.current
    // This is read once and kept for as long as this composable stays in the composition.
    val katalogDariServerState = remember { mutableStateOf(switcher.bacaKatalogDariServer()) }
    var katalogDariServer by katalogDariServerState
    // The repository and stock source are read from the switcher on every recomposition, while the
    // server flag above is not read from the switcher again.
    val barangRepo = switcher.barangRepository
    val sumberStok = switcher.sumberDataStok
    // The multi-select and stock flags are read through the session on every recomposition, and
    // each read checks system properties first.
    val s = SessionManager.getInstance()
    // Multi-select needs both the caller's request and the session setting. Otherwise a click
    // picks one item at once.
    val multiSelectEnabled = multiSelect && s.multiSelect
    // This decides whether each result row shows its stock at currentLokasi.
    val tampilkanStokPencarian = s.tampilkanStokPencarian

    // There are two focus targets, the search field and the result list. Enter in the field moves
    // focus to the list through listFocusRequester.
    val focusRequester = remember { FocusRequester() }
    // This scope runs scroll and focus work started from key handlers, and it is cancelled when
    // the screen leaves composition.
    val coroutineScope = rememberCoroutineScope()
    val listFocusRequester = remember { FocusRequester() }

    // searchInput is the typed text. searchTerm is the committed keyword used for filtering, set
    // after the debounce, on the search key, or when the text is emptied.
    var searchInput by remember { mutableStateOf(TextFieldValue(initialSearch)) }
    val searchTermState = remember { mutableStateOf("") }
    var searchTerm by searchTermState
    // This holds only the rows of the current page, at most pageSize.
    val barangListState = remember { mutableStateOf<List<v_BarangModel>>(emptyList()) }
    var barangList by barangListState
    // Stock entries grouped by product code. Each entry carries a lokasi and an amount, and a row
    // sums the amounts for currentLokasi.
    val stockMapState = remember { mutableStateOf<Map<String, List<StockPerLokasi>>>(emptyMap()) }
    var stockMap by stockMapState
    // These holders are passed to muatHalamanCariBarang on the server path, and the local path
    // does not fill them.
    val varianStockMapState = remember { mutableStateOf<Map<String, List<Pair<String, Double>>>>(emptyMap()) }
    val batchStockMapState = remember { mutableStateOf<Map<String, List<Triple<String, String, Double>>>>(emptyMap()) }
    val unitStockMapState = remember { mutableStateOf<Map<String, Pair<Int, Double>>>(emptyMap()) }
    val hargaCustomerMapState = remember { mutableStateOf<Map<String, List<Pair<String, Double>>>>(emptyMap()) }
    val supplierMapState = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    var supplierMap by supplierMapState
    // Every product from the last successful snapshot, before any filter. terapkanFilter reads it
    // and never changes it.
    var semuaProduk by remember { mutableStateOf<List<v_BarangModel>>(emptyList()) }
    // This stays false until a snapshot has loaded. On the local path the loading effect calls
    // muatSnapshot only while it is false.
    val sudahMuatState = remember { mutableStateOf(false) }
    var sudahMuat by sudahMuatState
    // While this is true, the spinner replaces the list and the result count is hidden.
    val isRefreshingState = remember { mutableStateOf(false) }
    var isRefreshing by isRefreshingState

    // Pages count from 1, and any change restarts the loading effect.
    val page = remember { mutableIntStateOf(1) }
    // Example: page 3 starts at offset (3 - 1) * 20 = 40.
    val pageSize = 20
    // Counts matches across all pages, not just the rows shown.
    val totalCountState = remember { mutableIntStateOf(0) }
    var totalCount by totalCountState
    // This never drops below 1, even with no matches, so the clamp in terapkanFilter never sets
    // page to 0.
    val totalPagesState = remember { mutableIntStateOf(1) }
    var totalPages by totalPagesState

    // An index into barangList, the current page, not into all products. -1 means no row is
    // highlighted.
    val selectedIndexState = remember { mutableIntStateOf(-1) }
    var selectedIndex by selectedIndexState
    // One scroll state is shared by the list, the effect that follows the cursor, and the key
    // handlers.
    val listState = rememberLazyListState()

    // Keyed by kode and kept apart from the loaded data, so checked items stay checked across
    // page, keyword and category changes. In this code only unchecking a row removes an entry.
    val selectedItems = remember { mutableStateMapOf<String, Pair<v_BarangModel, Double>>() }
    // Holds prices seeded per kode, read on submit and by the summary strip.
    val selectedPrices = remember { mutableStateMapOf<String, Double>() }
    // Holds either a type name or "Semua", which means no category restriction.
    val selectedCategory = remember { mutableStateOf("Semua") }

    // Requesting focus before the first frame would fail because the field is not attached yet.
    LaunchedEffect(Unit) {
        // wait for the first frame so the field is attached before requesting focus
        withFrameNanos { }
        // A hardware keyboard forces focus even when autoFocus is false, so typing works straight
        // away.
        if (AppViewportState.isHardwareKeyboardAvailable || autoFocus) {
            focusRequester.requestFocus()
        }
    }

    // Each keystroke restarts this effect and cancels the pending delay, so searchTerm changes
    // only after 400 ms without typing. The comparison skips the page and cursor reset when
    // onSearch or the clear button has already committed the same text.
    LaunchedEffect(searchInput.text) {
        delay(400)
        if (searchInput.text != searchTerm) {
            searchTerm = searchInput.text
            // Both writes happen before the next recomposition, so the loading effect restarts
            // once for the pair.
            page.intValue = 1
            selectedIndex = -1
        }
    }

    // This is a plain list, not snapshot state, so editing it does not recompose the chip row by
    // itself. The row is refreshed by the semuaProduk assignment that follows in muatSnapshot.
    val allTipeProduk = remember { mutableListOf("Semua") }

    // Loads the full product list, stock and supplier names. With senyap the spinner stays hidden,
    // so a background refresh does not blank the list. If getVBarangList throws, the earlier
    // semuaProduk and sudahMuat are kept and the error is only logged.
    suspend fun muatSnapshot(senyap: Boolean) {
        // The spinner turns on only for visible loads, so with senyap set to true the current list
        // stays on screen.
        if (!senyap) isRefreshing = true
        try {
            val allV = barangRepo.getVBarangList()
            // Supplier names always come from the local database, even when products come from the
            // repository.
            val db = snr.keikopos.db.DatabaseHelper.getDatabase()
            // A stock failure gives an empty stock list, so products still load without stock.
            val allStock = try { sumberStok.stockSemua() } catch(e:Exception){ emptyList() }
            // A supplier with no name is shown by its code. If the query fails, the map is empty.
            supplierMap = try { db.supplierDao().selectAllList().associate { it.kode to (it.nama ?: it.kode) } } catch(e:Exception){ emptyMap() }

            // Grouping stock and sorting types runs on Dispatchers.Default through withContext
            // below. The sorted types are its result; the chip row reads allTipeProduk on this
            // thread, so the list is filled here.
            val siapkan = suspend {
                stockMap = allStock.groupBy { it.kode }
                // Null types are dropped, duplicates are merged and the rest are sorted. Example:
                // JASA, null, BARANG, JASA gives BARANG, JASA.
                allV.mapNotNull { it.tipeProduk }.distinct().sorted()
            }
            val tipe = withContext(Dispatchers.Default) { siapkan() }
            // "Semua" is put back first after every load, so it always leads the chip row,
            // whatever the sort gives.
            allTipeProduk.clear()
            allTipeProduk.add("Semua")
            allTipeProduk.addAll(tipe)
            semuaProduk = allV
            // sudahMuat is set only after a successful load. If the first load fails, the next
            // page, search or category change tries again.
            sudahMuat = true
        } catch (e: Exception) {
            println("Error loading barang: ${e.message}")
        } finally {
            // This runs on success, failure and cancellation alike, so a visible load never leaves
            // the spinner on.
            if (!senyap) isRefreshing = false
        }
    }

    // Filters semuaProduk by keyword, type filters and category, then updates the totals, clamps
    // the page and puts one page of rows into barangList. When pertahankanPilihan is true the
    // cursor is kept for background refreshes instead of being reset. A failure is logged and
    // leaves the shown page as it was.
    suspend fun terapkanFilter(pertahankanPilihan: Boolean) {
        try {
            // The offset is taken from the page before the clamp below. Example: page 5 with 30
            // matches gives offset 80 and totalPages 2, so this pass shows an empty list. Lowering
            // page to 2 then restarts the effect keyed on page, and that second pass fills the
            // list.
            val offset = (page.intValue - 1) * pageSize
            // The inputs are read into locals before the thread switch, so the filter works on one
            // consistent set of values.
            val kataKunci = searchTerm
            val kategori = selectedCategory.value
            val produk = semuaProduk
            // Filtering runs off the main thread, and only the assignments after it touch screen
            // state.
            val hasil = withContext(Dispatchers.Default) {
                // A blank keyword matches every product. Otherwise the name or code must contain
                // it, ignoring case. A null tipeProdukFilter means no restriction, while an empty
                // list matches nothing. The category "Semua" shows every type. A product with no
                // tipeProduk appears only under "Semua", and only when tipeProdukFilter is null.
                produk.filter { barang ->
                    (kataKunci.isBlank()
                            || barang.nama.contains(kataKunci, ignoreCase = true)
                            || barang.kode.contains(kataKunci, ignoreCase = true)) &&
                            (tipeProdukFilter == null || barang.tipeProduk in tipeProdukFilter) &&
                            barang.tipeProduk !in excludeTipeProduk &&
                            (kategori == "Semua" || barang.tipeProduk == kategori)
                }
            }
            totalCount = hasil.size
            // This is a ceiling division with a minimum of one page: 0 results give 1 page, 20
            // give 1, and 21 give 2.
            totalPages = if (totalCount == 0) 1 else (totalCount - 1) / pageSize + 1
            if (page.intValue > totalPages) page.intValue = totalPages

            // Example: page 3 of 45 matches gives offset 40, so drop(40).take(20) shows the last 5
            // rows. An offset past the end gives an empty page until the rerun after the clamp.
            val paged = if (offset >= hasil.size) emptyList() else hasil.drop(offset).take(pageSize)
            barangList = paged
            if (!pertahankanPilihan) {
                // A fresh result puts the cursor on the first row only while a keyword is active.
                // Plain browsing starts with nothing selected, so Enter does not pick an item by
                // accident.
                selectedIndex = if (searchTerm.length > 0 && barangList.isNotEmpty()) 0 else -1
            } else {
                // A background refresh keeps the cursor but pulls it back inside a shorter list.
                // An empty list gives -1.
                if (selectedIndex > barangList.lastIndex) selectedIndex = barangList.lastIndex
            }

        } catch (e: Exception) {
            // When filtering fails, the previous barangList and totals stay as they were.
            println("Error loading barang: ${e.message}")
        }
    }

    // With the server catalog each call asks the server for the page and falls back to the local
    // snapshot when it fails. Otherwise the snapshot loads once and later calls only re-filter it
    // in memory.
    suspend fun muatHalaman(pertahankanPilihan: Boolean) {
        if (katalogDariServer) {
            // The helper receives the screen's state holders and both local loaders by reference,
            // so whatever it writes to them shows on this screen directly.
            muatHalamanCariBarang(
                pertahankanPilihan, pageSize, allTipeProduk, ::muatSnapshot, ::terapkanFilter, barangListState,
                isRefreshingState, switcher, searchTermState, selectedCategory, page, totalCountState, totalPagesState,
                stockMapState, varianStockMapState, batchStockMapState, unitStockMapState, supplierMapState,
                hargaCustomerMapState, sudahMuatState, selectedIndexState, katalogDariServerState
            )
        } else {
            // On the local path the first call loads the snapshot with the spinner, and every
            // later call only filters.
            if (!sudahMuat) muatSnapshot(senyap = false)
            terapkanFilter(pertahankanPilihan = pertahankanPilihan)
        }
    }

    // Any change to page, keyword or category cancels the pass in flight and starts a new one from
    // page state.
    LaunchedEffect(page.intValue, searchTerm, selectedCategory.value) {
        // The server flag is checked on each run, so a change to katalogDariServer takes effect at
        // the next page, keyword or category change.
        if (katalogDariServer) {
            muatHalaman(pertahankanPilihan = false)
            return@LaunchedEffect
        }

        // If an earlier run was cancelled before the snapshot finished, sudahMuat is still false
        // and this run loads again.
        if (!sudahMuat) {
            muatSnapshot(senyap = false)
        }
        terapkanFilter(pertahankanPilihan = false)
    }

    // This refresh keeps the cursor and hides the spinner, so data updating in the background does
    // not disturb the user.
    LaunchedEffectIsyarat(debounceMs = 4000L) {
        // On the server path a change signal reloads the current page through the helper.
        if (katalogDariServer) {
            muatHalaman(pertahankanPilihan = true)
            return@LaunchedEffectIsyarat
        }

        // On the local path every product is reloaded silently, then the same page is filtered
        // again with the cursor kept.
        muatSnapshot(senyap = true)
        terapkanFilter(pertahankanPilihan = true)
    }

    // Keeps the selected row visible whenever the cursor moves, whether by key, click or reset.
    LaunchedEffect(selectedIndex) {
        if (selectedIndex >= 0 && barangList.isNotEmpty()) {
            // Nothing scrolls while no row is selected or the page is empty, because there is no
            // row to scroll to.
            listState.animateScrollToItem(selectedIndex)
        }
    }

    // The swipe handler sits on the outer column, so drags are tracked across the whole screen.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .imePadding()
            .pointerInput(Unit) {
                // A leftward swipe of more than 100 px in total closes the screen. The total
                // restarts at each drag, and negative values mean leftward.
                var totalDrag = 0f
                detectHorizontalDragGestures(
                    onDragStart = { totalDrag = 0f },
                    onDragEnd = {
                        if (totalDrag < -100f) {
                            // This is the same onClose used by the header back button, Escape and
                            // Back.
                            onClose()
                        }
                    },
                    onHorizontalDrag = { _, dragAmount ->
                        totalDrag += dragAmount
                    }
                )
            }
            .padding(CommonUiDimens.spacingSm),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The title shows which mode is active, and onBackClick closes the screen.
        LocalHeaderSection(
            title = if (multiSelectEnabled) "Pilih Barang (Multi)" else "Cari Barang",
            subtitle = "Pencarian Barang dan Stok",
            onBackClick = onClose
        )

        // Only KeyDown is handled, so each key press acts once and not again on release.
        val keyboardModifier = Modifier
            .fillMaxWidth()
            .focusRequester(focusRequester)
            .onPreviewKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false

                when (event.key) {

                    // When the page is empty the key is not consumed, so it passes on to the text
                    // field as usual.
                    Key.DirectionDown -> {
                        if (barangList.isNotEmpty()) {
                            // From no selection (-1), Down moves to the first row and stops at the
                            // last row.
                            selectedIndex = (selectedIndex + 1).coerceAtMost(barangList.size - 1)
                            true
                        } else false
                    }

                    Key.DirectionUp -> {
                        if (barangList.isNotEmpty()) {
                            // From no selection or the first row, Up stays on the first row.
                            selectedIndex = (selectedIndex - 1).coerceAtLeast(0)
                            true
                        } else false
                    }

                    Key.Enter,
                    Key.NumPadEnter -> {
                        // Enter with a valid cursor picks that item. Without one, it selects the
                        // first row and moves focus into the list. Enter is consumed even on an
                        // empty list, so it never reaches the field's own action.
                        if (selectedIndex >= 0 && selectedIndex < barangList.size) {
                            onItemClick(barangList[selectedIndex])
                            true
                        } else if (barangList.isNotEmpty()) {
                            selectedIndex = 0
                            // scrollToItem suspends, so it runs in a coroutine. Focus moves to the
                            // list only after row 0 is in view, and from then on the list's own
                            // key handler takes the arrow keys.
                            coroutineScope.launch {
                                listState.scrollToItem(0)
                                listFocusRequester.requestFocus()
                            }
                            true
                        } else true
                    }

                    // Escape and the system Back key both close the screen.
                    Key.Escape, Key.Back -> { onClose(); true }
                    else -> false
                }
            }

        // The search key commits the text at once instead of waiting 400 ms. The item it picks is
        // the row under the cursor in the list already shown, and it never picks in multi-select
        // mode.
        val keyboardActions = KeyboardActions(
            onSearch = {
                searchTerm = searchInput.text
                page.intValue = 1
                if (!multiSelectEnabled && selectedIndex in barangList.indices) {
                    onItemClick(barangList[selectedIndex])
                }
            }
        )

        // Clearing the text resets the search at once instead of waiting for the debounce.
        CustomInput(
            value = searchInput.text,
            modifier = keyboardModifier,
            onValueChange = { teks ->
                searchInput = TextFieldValue(teks)
                if (teks.isEmpty()) {
                    searchTerm = ""
                    page.intValue = 1
                    selectedIndex = -1
                }
            },
            label = "Pencarian Barang",
            placeholder = "Cari nama atau kode...",
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = keyboardActions,
            leadingIcon = {
                Icon(Icons.Default.Search, contentDescription = null)
            },
            trailingIcon = {
                if (searchInput.text.isNotEmpty()) {
                    // This resets at once. The debounce effect then finds searchInput and
                    // searchTerm equal and does nothing more.
                    IconButton(onClick = {
                        searchInput = TextFieldValue("")
                        searchTerm = ""
                        page.intValue = 1
                        selectedIndex = -1
                    }) {
                        Icon(Icons.Default.Clear, contentDescription = null)
                    }
                }
            },
        )

        Spacer(modifier = Modifier.height(CommonUiDimens.spacingSm))

        // The chip row appears only when at least one type exists besides "Semua".
        if (allTipeProduk.size > 1) {
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(horizontal = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // toList hands LazyRow a copy, so the items for this pass stay the same even if
                // muatSnapshot rebuilds allTipeProduk meanwhile.
                items(allTipeProduk.toList()) { tipe ->
                    val isSelected = selectedCategory.value == tipe
                    Surface(
                        modifier = Modifier.clickable {
                            // Writing the category restarts the loading effect, and the selected
                            // chip turns primary with a bold label.
                            selectedCategory.value = tipe
                            // A category change returns to page 1, so the offset cannot point past
                            // the new result.
                            page.intValue = 1
                        },
                        shape = RoundedCornerShape(8.dp),
                        color = if (isSelected) MaterialTheme.colorScheme.primary
                        else MaterialTheme.colorScheme.surfaceVariant,
                        border = if (isSelected) BorderStroke(1.dp, MaterialTheme.colorScheme.primary)
                        else BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)
                    ) {
                        Text(
                            text = tipe,
                            color = if (isSelected) contentColorFor(MaterialTheme.colorScheme.primary)
                            else MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 12.sp,
                            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp)
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(CommonUiDimens.spacingSm))
        }

        // The summary strip shows only in multi-select mode with at least one checked item.
        if (multiSelectEnabled && selectedItems.isNotEmpty()) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = isianTegas(MaterialTheme.colorScheme.primaryContainer)
            ) {
                LazyRow(
                    modifier = Modifier.fillMaxWidth(),
                    contentPadding = PaddingValues(horizontal = 4.dp),
                    horizontalArrangement = Arrangement.Start
                ) {
                    // One entry for each checked kode, including items checked on other pages or
                    // under another keyword.
                    items(selectedItems.values.toList()) { item ->
                        val entry = item.first
                        val qty = item.second
                        // Same fallback as on submit: with no stored price, hargaJual is shown.
                        val currentHarga = selectedPrices[entry.kode] ?: entry.hargaJual
                        Column(
                            modifier = Modifier.padding(end = 12.dp),
                        ) {
                            // Quantity is a Double, so a newly checked item reads "1.0x" before
                            // its name.
                            Text(
                                text = "${qty}x ${entry.nama}",
                                maxLines = 1,
                                fontSize = 11.sp,
                                color = MaterialTheme.colorScheme.onPrimaryContainer
                            )
                            Text(
                                text = "Rp$currentHarga",
                                maxLines = 1,
                                fontSize = 10.sp,
                                color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.7f)
                            )
                        }
                    }
                }
            }
            Spacer(modifier = Modifier.height(6.dp))
        }

        // Info total results
        if (!isRefreshing) {
            // The first number counts rows on this page only, at most pageSize. The second is
            // every match across all pages.
            val info = "Menampilkan ${barangList.size} dari $totalCount barang"

            // The count is hidden only during visible loads. A silent refresh keeps showing the
            // old count until the new one is set.
            Text(
                text = info,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
                modifier = Modifier.padding(horizontal = 4.dp, vertical = 2.dp)
            )
        }

        Box(contentAlignment = Alignment.TopStart) {
            when {
                // While loading, only the spinner shows, and the list, pagination and submit
                // button are all hidden.
                isRefreshing -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                else -> {
                    Column(modifier = Modifier.fillMaxSize()) {
                        // This also shows for the empty first pass when page was past the last
                        // page, until the rerun fills the list.
                        if (barangList.isEmpty()) {
                            Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                                Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                                    Icon(Icons.Default.Search, contentDescription = null, modifier = Modifier.size(40.dp), tint = teksRedup(MaterialTheme.colorScheme.outline))
                                    Text(
                                        "Tidak ada barang cocok",
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        fontWeight = FontWeight.SemiBold,
                                        style = MaterialTheme.typography.bodyMedium
                                    )
                                    Text("Coba nama atau kode lain", color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.bodySmall)
                                }
                            }
                        } else {
                            // Focus reaches the list from Enter in the search field. This handler
                            // only moves the cursor and never sends focus back to the field.
                            val modifier = Modifier
                                .weight(1f)
                                .focusRequester(listFocusRequester)
                                .onPreviewKeyEvent { event ->
                                    if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false

                                    when (event.key) {
                                        Key.DirectionDown -> {
                                            // Unlike the search field, the list consumes Up and
                                            // Down even at the ends, so focus stays in the list.
                                            if (selectedIndex < barangList.size - 1) {
                                                // Example: from -1, Down moves to row 0, and at the
                                                // last row nothing changes.
                                                selectedIndex += 1
                                                coroutineScope.launch { listState.animateScrollToItem(selectedIndex) }
                                            }
                                            true
                                        }

                                        Key.DirectionUp -> {
                                            // Up stops at row 0. From -1 it leaves the cursor at
                                            // -1.
                                            if (selectedIndex > 0) {
                                                selectedIndex -= 1
                                                coroutineScope.launch { listState.animateScrollToItem(selectedIndex) }
                                            }
                                            true
                                        }

                                        Key.Enter,
                                        Key.NumPadEnter -> {
                                            // Unlike the search key, Enter here calls onItemClick
                                            // in multi-select mode too. An out-of-range cursor
                                            // does nothing.
                                            if (selectedIndex in barangList.indices) {
                                                onItemClick(barangList[selectedIndex])
                                            }
                                            true
                                        }

                                        else -> false
                                    }
                                }

                            // This list shares listState with the effect that follows the cursor,
                            // so both scroll the same list.
                            LazyColumn(
                                modifier = modifier,
                                state = listState,
                                contentPadding = PaddingValues(top = 0.dp, bottom = 6.dp),
                                verticalArrangement = Arrangement.spacedBy(6.dp)
                            ) {
                                itemsIndexed(barangList) { index, barang ->
                                    val kode = barang.kode
                                    val isSelected = index == selectedIndex
                                    // This is read during composition, so a checked row changes
                                    // colour as soon as selectedItems changes.
                                    val isChecked = selectedItems.containsKey(kode)
                                    Surface(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .clickable {
                                                // A click moves the keyboard cursor as well, so
                                                // arrow keys continue from the clicked row.
                                                selectedIndex = index
                                                if (multiSelectEnabled) {
                                                    if (isChecked) {
                                                        selectedItems.remove(kode)
                                                        selectedPrices.remove(kode)
                                                    } else {
                                                        // A newly checked item always starts with quantity
                                                        // 1.0.
                                                        selectedItems[kode] = barang to 1.0
                                                        if (showHargaInput) {
                                                            // The price is seeded only when showHargaInput is
                                                            // set and initialHarga is not null. Without a seeded
                                                            // price, the summary and the submit fall back to
                                                            // hargaJual, not hargaDefault.
                                                            initialHarga?.invoke(barang)?.let { selectedPrices[kode] = it }
                                                        }
                                                    }
                                                } else {
                                                    // In single-select mode the item goes out at once,
                                                    // and the screen stays open unless onItemClick
                                                    // closes it.
                                                    onItemClick(barang)
                                                }
                                            },
                                        shape = RoundedCornerShape(8.dp),
                                        color = if (isSelected || isChecked) MaterialTheme.colorScheme.primaryContainer
                                        else MaterialTheme.colorScheme.surfaceVariant
                                    ) {
                                        Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
                                            Text(
                                                barang.nama,
                                                fontWeight = FontWeight.SemiBold,
                                                style = MaterialTheme.typography.bodyMedium
                                            )
                                            Text(
                                                kode,
                                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                                style = MaterialTheme.typography.bodySmall
                                            )
                                            if (tampilkanStokPencarian) {
                                                // The stock at currentLokasi; a product with none
                                                // there shows 0.0.
                                                val stok = stockMap[kode]?.filter { it.lokasi == currentLokasi }?.sumOf { it.stok } ?: 0.0
                                                // Example: entries at A 3.0, A 2.0 and B 5.0 with
                                                // currentLokasi A read "Stok A: 5.0".
                                                Text(
                                                    "Stok $currentLokasi: $stok",
                                                    color = MaterialTheme.colorScheme.outline,
                                                    style = MaterialTheme.typography.bodySmall
                                                )
                                            }
                                        }
                                    }
                                }
                            }


                            // Pagination controls
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(top = CommonUiDimens.spacingXs),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Prev is disabled on page 1, and the onClick check repeats that
                                // limit. Every page change restarts the loading effect.
                                CustomOutlinedButton(
                                    "Prev",
                                    onClick = {
                                        if (page.intValue > 1) {
                                            page.intValue = page.intValue - 1
                                        }
                                    },
                                    modifier = Modifier.width(100.dp),
                                    enabled = page.intValue > 1
                                )
                                // The pagination row shows only when the current page has rows.
                                Text(
                                    "Page ${page.intValue} of $totalPages",
                                    color = MaterialTheme.colorScheme.outline,
                                    style = MaterialTheme.typography.labelMedium
                                )
                                // Next stops at totalPages, as last set by terapkanFilter or the
                                // server helper.
                                CustomOutlinedButton(
                                    "Next",
                                    onClick = {
                                        if (page.intValue < totalPages) {
                                            page.intValue = page.intValue + 1
                                        }
                                    },
                                    modifier = Modifier.width(100.dp),
                                    enabled = page.intValue < totalPages
                                )
                            }
                        }

                        // Submit uses the price-carrying callback only when prices are shown and
                        // that callback exists. Otherwise it uses onMultiSelect. The screen closes
                        // either way, even when neither callback is set.
                        if (multiSelectEnabled && selectedItems.isNotEmpty()) {
                            // The submit block sits outside the list branch, so the button still
                            // shows when the current page is empty but items are checked.
                            Spacer(modifier = Modifier.height(8.dp))
                            // Example: three checked items with the default label read "TAMBAH 3
                            // BARANG KE CART".
                            val submitTitle = "TAMBAH ${selectedItems.size} BARANG KE $multiSelectSubmitLabel"
                            val submitSubtitle = "Tambah ${selectedItems.size} barang yang dipilih ke keranjang"

                            CustomButton(
                                submitTitle,
                                onClick = {
                                    if (showHargaInput && onMultiSelectWithHarga != null) {
                                        onMultiSelectWithHarga(
                                            selectedItems.mapValues { (key, value) ->
                                                val (entry, qty) = value
                                                // When no price was stored for an item, it is sent
                                                // at hargaJual.
                                                val harga = selectedPrices[key] ?: entry.hargaJual
                                                Triple(entry, qty, harga)
                                            }
                                        )
                                    } else {
                                        // On this path the callback receives selectedItems itself,
                                        // and nothing here clears it before the screen closes.
                                        onMultiSelect?.invoke(selectedItems)
                                    }
                                    onClose()
                                },
                                modifier = Modifier.fillMaxWidth().height(48.dp),
                                subtitle = submitSubtitle
                            )
                        }
                    }
                }
            }
        }
    }

}

/**
 * A lighter search view with its own search, page, category and selection state. It reloads
 * through muatHalamanCariBarang whenever the keyword, page or category changes, and shows only a
 * search field. The Done action on that field commits the text, then highlights the first result,
 * then picks it. Its initialHarga uses the item's harga, or 0.0 when harga is null.
 */
@Composable
fun CariBarang(
    multiSelectEnabled: Boolean,
    onItemClick: (v_BarangModel) -> Unit
) {
    // Harga awal barang saat pertama kali dipilih
    val initialHarga: (v_BarangModel) -> Double = remember { { it.harga ?: 0.0 } }

    // This starts false, and no code here sets it.
    val katalogDariServerState = remember { mutableStateOf(false) }
    var searchInput by remember { mutableStateOf(TextFieldValue("")) }
    val searchTermState = remember { mutableStateOf("") }
    var searchTerm by searchTermState

    val barangListState = remember { mutableStateOf<List<v_BarangModel>>(emptyList()) }
    var barangList by barangListState

    val stockMapState = remember { mutableStateOf<Map<String, List<StockPerLokasi>>>(emptyMap()) }

    val varianStockMapState = remember { mutableStateOf<Map<String, List<Pair<String, Double>>>>(emptyMap()) }

    val batchStockMapState = remember { mutableStateOf<Map<String, List<Triple<String, String, Double>>>>(emptyMap()) }

    val unitStockMapState = remember { mutableStateOf<Map<String, Pair<Int, Double>>>(emptyMap()) }

    val hargaCustomerMapState = remember { mutableStateOf<Map<String, List<Pair<String, Double>>>>(emptyMap()) }
    val supplierMapState = remember { mutableStateOf<Map<String, String>>(emptyMap()) }

    val sudahMuatState = remember { mutableStateOf(false) }
    val isRefreshingState = remember { mutableStateOf(false) }
    // Pages count from 1, and every reset goes back to 1.
    val currentPageState = remember { mutableIntStateOf(1) }
    var currentPage by currentPageState
    val totalCountState = remember { mutableIntStateOf(0) }
    val totalPagesState = remember { mutableIntStateOf(1) }
    // -1 means nothing is highlighted. Every index check treats negatives as no selection.
    val selectedIndexState = remember { mutableIntStateOf(-1) }
    var selectedIndex by selectedIndexState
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

    // "Semua" means no category restriction.
    val selectedCategoryState = remember { mutableStateOf("Semua") }
    var selectedCategory by selectedCategoryState
    val repositorySwitcher = LocalRepositorySwitcher.current
    // Each run passes pertahankanPilihan as true, 20 rows per page, a new empty type list, and
    // lambdas that do nothing in place of the snapshot loader and the filter.
    LaunchedEffect(searchTerm, currentPage, selectedCategory) {
        muatHalamanCariBarang(
            true, 20, mutableListOf(), {}, {}, barangListState, isRefreshingState, repositorySwitcher, searchTermState,
            selectedCategoryState, currentPageState, totalCountState, totalPagesState, stockMapState, varianStockMapState,
            batchStockMapState, unitStockMapState, supplierMapState, hargaCustomerMapState, sudahMuatState,
            selectedIndexState, katalogDariServerState
        )
    }

    Column {
        // A text change takes effect only on Done or when the field is emptied, because there is
        // no debounce here.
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
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(
                onDone = {
                    // Enter: jalankan pencarian baru, lalu pilih item pertama,
                    // lalu kirim item terpilih (hanya mode pilih tunggal)
                    if (searchInput.text != searchTerm) {
                        // Changed text always takes this branch first, so editing the text and
                        // pressing Done reloads page 1 instead of picking the highlighted row.
                        searchTerm = searchInput.text
                        currentPage = 1
                    } else if (barangList.isNotEmpty() && selectedIndex == -1) {
                        // This runs only when the text is unchanged and nothing is highlighted.
                        // Example: three Done presses on new text commit it, highlight row 0, then
                        // pick that row in single-select mode.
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
