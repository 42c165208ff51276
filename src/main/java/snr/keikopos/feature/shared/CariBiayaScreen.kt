/*
 * Shows a searchable list of expense accounts read from the chart-of-accounts repository and hands
 * the chosen one to the caller. Typed text reaches searchTerm through a debounced collector. A
 * searchTerm-keyed effect then reloads groups, headers and accounts, keeps those under group
 * category 5, filters them by the text and resets the highlight. A selectedIndex-keyed effect
 * scrolls the highlighted row into view. All keyboard control lives on the input, so the list
 * never takes focus, and the state fields are read by every one of these paths.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.first
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomInput
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.models.BiayaModel

/**
 * Results leave only through the callbacks: onItemClick gets the picked BiayaModel from a row tap,
 * Enter or the IME search action, and onClose runs from the header, Escape or Back.
 */
@Composable
fun CariBiaya(
    autoFocus: Boolean = true,
    onClose: () -> Unit = {},
    onItemClick: (BiayaModel) -> Unit
) {
    // The repository comes from a composition local, so which data source is searched depends on
    // the provider above this screen.
    val repositorySwitcher = LocalRepositorySwitcher.current
    val coARepo = repositorySwitcher.coARepository

    val focusRequester = remember { FocusRequester() }
    // Raw typed text, which runs ahead of searchTerm. Several branches compare the two to tell
    // whether the shown rows already match what was typed.
    var searchInput by remember { mutableStateOf(TextFieldValue("")) }
    var searchTerm by remember { mutableStateOf("") }
    // Rows currently shown; selectedIndex indexes into this list.
    var listData by remember { mutableStateOf<List<BiayaModel>>(emptyList()) }
    var isRefreshing by remember { mutableStateOf(false) }
    // -1 means no highlight. Otherwise it is meant to be 0 to listData.size - 1, but it is not
    // clamped when listData changes, which is why readers check bounds.
    var selectedIndex by remember { mutableIntStateOf(-1) }
    val listState = rememberLazyListState()

    // The Unit key makes this run once when the screen enters composition.
    LaunchedEffect(Unit) {
        // Waits one frame so the focus requester is attached to the input before focus is
        // requested; requesting focus before it is attached throws.
        withFrameNanos { }
        focusRequester.requestFocus()
    }

    LaunchedEffect(Unit) {
        // searchTerm changes only after typing pauses for 300 ms, and collectLatest drops pending
        // values, so fast typing triggers one reload.
        snapshotFlow { searchInput.text }
            .debounce(300)
            .collectLatest { text ->
                searchTerm = text
            }
    }

    // Reruns on every searchTerm change, and a newer run cancels the one in progress. Groups,
    // headers and accounts are all re-read and filtered in memory each time.
    LaunchedEffect(searchTerm) {
        // While true, the spinner replaces the list, so old rows are hidden during every reload.
        isRefreshing = true
        try {
            // 1. Ambil Group dengan categoryId == 5 (Biaya)
            val groups = coARepo.allGroups.first().filter { it.categoryId == 5 }
            // Sets keep the membership tests in the next two filters cheap however many groups or
            // headers exist.
            val groupIds = groups.map { it.id }.toSet()

            // 2. Ambil Headers yang punya groupId cocok
            val headers = coARepo.allHeaders.first().filter { it.groupId in groupIds }
            val headerIds = headers.map { it.id }.toSet()

            // 3. Ambil Akun yang punya headerId cocok
            val filteredBiaya = coARepo.allAkun.first()
                .filter { it.headerId in headerIds }
                .map {
                    // id and kode both hold kodeAkun.
                    BiayaModel(
                        id = it.kodeAkun,
                        kode = it.kodeAkun,
                        nama = it.nama
                    )
                }

            // Filter hasil pencarian berdasarkan searchTerm
            listData = if (searchTerm.isBlank()) filteredBiaya else {
                // Uses case-insensitive substring matching: searchTerm "list" keeps a row named
                // "Biaya Listrik" and a row whose code contains "LIST".
                filteredBiaya.filter {
                    // Matching ignores case. A row with a null name can still match by its code.
                    it.kode.contains(searchTerm, true) || it.nama?.contains(searchTerm, true) == true
                }
            }

            // Highlights the first row only for a non-empty search, so Enter can pick it at once.
            // An empty search leaves nothing highlighted.
            selectedIndex = if (searchTerm.isNotEmpty() && listData.isNotEmpty()) 0 else -1
        } catch (e: Exception) {
            // On failure listData keeps the previous results; the error is only printed.
            println("Error loading biaya: ${e.message}")
        } finally {
            // Runs on success, failure or cancellation, so the spinner is always cleared when this
            // run ends.
            isRefreshing = false
        }
    }

    // Keyed on the index, so it scrolls only when the highlight moves, not when a reload keeps the
    // same index.
    LaunchedEffect(selectedIndex) {
        // The bounds check is needed because listData may have shrunk since the index was set.
        if (selectedIndex >= 0 && selectedIndex < listData.size) listState.animateScrollToItem(selectedIndex)
    }

    // imePadding lifts the content above the soft keyboard, so the lower rows stay reachable while
    // typing.
    Column(
        modifier = Modifier.fillMaxSize().padding(CommonUiDimens.spacingSm).imePadding()
    ) {
        // The header's close action shares onClose with the Escape and Back keys.
        LocalHeaderSection("Cari Jenis Biaya", "Pilih jenis biaya operasional", onClose)

        // Clearing the text resets searchTerm at once instead of waiting for the debounce.
        CustomInput(
            value = searchInput.text,
            onValueChange = { newVal ->
                searchInput = TextFieldValue(newVal)
                if (newVal.isEmpty()) { searchTerm = ""; selectedIndex = -1 }
            },
            label = "Pencarian Biaya",
            placeholder = "Cari nama atau kode...",
            modifier = Modifier.fillMaxWidth().focusRequester(focusRequester).onPreviewKeyEvent { keyEvent ->
                if (keyEvent.type == KeyEventType.KeyDown) {
                    // Only KeyDown is handled, so each press acts once. Example for Down with 3
                    // rows: -1 goes to 0, 1 goes to 2, and 2 stays at 2.
                    when (keyEvent.key) {
                        // From -1 (nothing highlighted) Down moves to 0, and it stops at the last
                        // index. Returning true keeps the key from also moving the text cursor.
                        Key.DirectionDown -> if (listData.isNotEmpty()) { selectedIndex = (selectedIndex + 1).coerceAtMost(listData.size - 1); true } else false
                        // From -1 or 0, Up lands on 0, so Up also starts a highlight when none
                        // exists.
                        Key.DirectionUp -> if (listData.isNotEmpty()) { selectedIndex = (selectedIndex - 1).coerceAtLeast(0); true } else false
                        // Enter always consumes the key. It picks the highlighted row if there is
                        // one, otherwise highlights the first row when the results already match
                        // the typed text, otherwise pushes the typed text into searchTerm at once,
                        // skipping the 300 ms debounce.
                        Key.Enter, Key.NumPadEnter -> {
                            // This picks the row directly, so Enter on a highlighted row works
                            // even if the typed text has moved on since the search.
                            if (selectedIndex >= 0 && selectedIndex < listData.size) {
                                onItemClick(listData[selectedIndex]); true
                            } else if (listData.isNotEmpty() && searchInput.text == searchTerm) {
                                // Example: with an empty search all rows show and nothing is
                                // highlighted; the first Enter highlights row 0 and a second Enter
                                // picks it.
                                selectedIndex = 0; true
                            } else { searchTerm = searchInput.text; true }
                        }
                        // Key.Back covers the hardware back key on devices that send it as a key
                        // event here.
                        Key.Escape, Key.Back -> { onClose(); true }
                        else -> false
                    }
                } else false
            },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = {
                if (searchInput.text != searchTerm) searchTerm = searchInput.text
                else if (listData.isNotEmpty() && selectedIndex == -1) selectedIndex = 0
                else if (selectedIndex >= 0 && selectedIndex < listData.size) onItemClick(listData[selectedIndex])
            }),
            leadingIcon = { Icon(Icons.Default.Search, null) },
            trailingIcon = {
                if (searchInput.text.isNotEmpty()) {
                    // The clear button cannot take focus, so focus stays on the input and the
                    // arrow and Enter keys keep working.
                    IconButton(
                        onClick = {
                            searchInput = TextFieldValue("")
                            searchTerm = ""
                            selectedIndex = -1
                        },
                        modifier = Modifier.focusProperties { canFocus = false }
                    ) { Icon(Icons.Default.Close, null) }
                }
            }
        )

        Spacer(modifier = Modifier.height(CommonUiDimens.spacingMd))
        // weight(1f) gives the box the height left under the input, so the list scrolls inside it
        // instead of pushing the layout.
        Box(modifier = Modifier.weight(1f)) {
            if (isRefreshing) CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            else {
                // Shares listState with the scroll effect above, which is how a keyboard highlight
                // is brought into view.
                LazyColumn(state = listState, contentPadding = PaddingValues(bottom = 8.dp)) {
                    itemsIndexed(listData) { index, item ->
                        val isFocused = index == selectedIndex
                        // The highlight comes from selectedIndex rather than real focus, because
                        // focus stays on the input the whole time.
                        BasicCard(
                            title = item.nama,
                            subtitle = item.kode,
                            isFocused = isFocused,
                            onClick = { onItemClick(item) }
                        )
                    }
                }
            }
        }
    }
}
