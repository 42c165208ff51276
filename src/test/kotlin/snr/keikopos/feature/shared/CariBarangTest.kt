/*
 * Exercises the product search over 24 products seeded once: 22 soaps A01 to A22, the service J01
 * and the coffee K01 with stock at two locations. The first test walks paging, the category
 * filter, text search, keyboard picking and both ways of closing; the second checks the stock line
 * for the current location.
 */
package snr.keikopos.feature.shared

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.swipeLeft
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import snr.keikopos.models.v_BarangModel

class CariBarangTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Runs once per class, so both tests share this database and these properties.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun siapkan() {
            System.setProperty("multiSelect", "false")
            System.setProperty("tampilkanStokPencarian", "true")
            pakaiDatabase(
                "WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 22) " +
                    "INSERT INTO barang (kode, nama, tipe_produk, harga_jual) SELECT printf('A%02d', i), printf('Sabun %02d', i), 'BARANG', 1000 FROM n",
                "$BARANG ('J01', 'Jasa Cuci', 'JASA', NULL, 1000), ('K01', 'Kopi Hitam', 'BARANG', NULL, 1000)",
                "INSERT INTO stok (kode, lokasi, stok) VALUES ('K01', 'TOKO', 7), ('K01', 'GUDANG', 40), ('J01', 'GUDANG', 3)",
            )
        }
    }

    @Test
    fun halamanPencarianKategoriDanPilih() {
        val dipilih = mutableListOf<v_BarangModel>()
        var ditutup = 0
        rule.tampilkan { CariBarang(currentLokasi = "TOKO", onClose = { ditutup++ }, onItemClick = { dipilih += it }) }

        // Twenty per page: 24 products give 20 on page one and the remaining 4 on page two.
        rule.tunggu("Menampilkan 20 dari 24 barang")
        rule.onNodeWithText("Next").performClick()
        rule.tunggu("Menampilkan 4 dari 24 barang")
        rule.onNodeWithText("Page 2 of 2").assertExists()

        rule.onNodeWithText("JASA").performClick()
        // J01 is the only JASA product.
        rule.tunggu("Menampilkan 1 dari 1 barang")
        rule.onNodeWithText("Semua").performClick()

        rule.onNodeWithText("Pencarian Barang").performTextInput("sabun 0")
        // sabun 0 matches Sabun 01 to Sabun 09 regardless of case: nine rows.
        rule.tunggu("Menampilkan 9 dari 9 barang")
        // Down then Enter must pick A02, the second of the nine.
        rule.onNodeWithText("Pencarian Barang").performKeyInput { pressKey(Key.DirectionDown); pressKey(Key.Enter) }
        assertEquals(listOf("A02"), dipilih.map { it.kode })
        rule.onNodeWithText("Pencarian Barang").performKeyInput { pressKey(Key.Escape) }
        assertEquals(1, ditutup)

        // A click also picks an item without closing, so the close count stays at one until the
        // swipe.
        rule.onNodeWithText("Sabun 05").performClick()
        assertEquals("A05", dipilih.last().kode)
        rule.onRoot().performTouchInput { swipeLeft() }
        assertEquals(2, ditutup)
    }

    @Test
    fun stokDiLokasiSekarang() {
        rule.tampilkan { CariBarang(currentLokasi = "GUDANG", onItemClick = {}) }
        // Searching by the code K01 must show GUDANG's 40, not TOKO's 7.
        rule.onNodeWithText("Pencarian Barang").performTextInput("K01")
        rule.tunggu("Stok GUDANG: 40.0")
    }
}
