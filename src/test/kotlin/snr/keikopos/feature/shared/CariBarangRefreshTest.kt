/*
 * Checks that the product search reloads when the database changes underneath it and keeps the
 * keyboard highlight on the same product. Names sort Apel, Mangga, Semangka, so adding Semangka
 * appends a row after the highlighted Mangga.
 */
package snr.keikopos.feature.shared

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import snr.keikopos.models.v_BarangModel

class CariBarangRefreshTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun dataBerubahDimuatUlangDenganKursorTetap() {
        System.setProperty("multiSelect", "false")
        val db = pakaiDatabase("$BARANG ('A1', 'Apel', 'BARANG', NULL, 1000), ('A2', 'Mangga', 'BARANG', NULL, 1000)")
        val dipilih = mutableListOf<v_BarangModel>()
        rule.tampilkan { CariBarang(onItemClick = { dipilih += it }) }
        rule.tunggu("Menampilkan 2 dari 2 barang")
        // Two Down presses must land on Mangga, as the final assertion requires.
        rule.onNodeWithText("Pencarian Barang").performKeyInput { pressKey(Key.DirectionDown); pressKey(Key.DirectionDown) }

        // Written through its own connection, not through the screen.
        ubahDatabase(db, "$BARANG ('A3', 'Semangka', 'BARANG', NULL, 1000)")
        rule.tunggu("Menampilkan 3 dari 3 barang")
        // Enter after the reload must still pick A2, not the row that now sits at a new position.
        rule.onNodeWithText("Pencarian Barang").performKeyInput { pressKey(Key.Enter) }
        assertEquals(listOf("A2"), dipilih.map { it.kode })
    }
}
