/*
 * Checks that tapping a category chip selects that product type and resets the page to one, and
 * tapping it again clears the selection. The chips come from CariBarangCategoryItem in a LazyRow,
 * with category and page held in state the test owns and reads back.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

class CariBarangCategoryItemTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun klikMemilihLaluMengosongkanKategori() {
        val tipe = listOf("BARANG", "JASA", "LAINNYA")
        val kategori = mutableStateOf<String?>(null)
        val halaman = mutableIntStateOf(3)
        rule.setContent {
            LazyRow {
                // The key lambda returns the type text itself, so each chip's key is its type.
                items(tipe.size, CariBarangItemKey({ _, t -> t }, tipe)::invoke, CariBarangContentType(tipe)::invoke) {
                    CariBarangCategoryItem(tipe, kategori, halaman)(this, it)
                }
            }
        }
        rule.onNodeWithText("LAINNYA").assertExists()
        // The JASA chip is expected to show its label as Jasa, unlike LAINNYA above.
        rule.onNodeWithText("Jasa").performClick()
        assertEquals("JASA" to 1, kategori.value to halaman.intValue)
        // Leaving page one first proves the second tap resets the page as well as clearing the
        // category.
        halaman.intValue = 2
        rule.onNodeWithText("Jasa").performClick()
        assertEquals(null to 1, kategori.value to halaman.intValue)
    }
}
