/*
 * Checks that the expense search lists only accounts whose group has category 5, filters them by
 * typed text, and picks one by Enter or by click. Accounts reach categories through headers: 5-1
 * and 5-2 sit under header 20 in group 2 with category 5, while 4-1 is under category 4 and stays
 * hidden.
 */
package snr.keikopos.feature.shared

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import snr.keikopos.models.BiayaModel

class CariBiayaTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun akunKategoriLimaCariDanPilih() {
        pakaiDatabase(
            "INSERT INTO coa_group (id, category_id) VALUES (1, 4), (2, 5)",
            "INSERT INTO coa_header (id, group_id) VALUES (10, 1), (20, 2)",
            "INSERT INTO coa_akun (kode_akun, nama, header_id) VALUES ('4-1', 'Penjualan', 10), ('5-1', 'Biaya Listrik', 20), ('5-2', 'Biaya Air', 20)",
        )
        val dipilih = mutableListOf<BiayaModel>()
        var ditutup = false
        rule.tampilkan { CariBiaya(onClose = { ditutup = true }, onItemClick = { dipilih += it }) }
        rule.tunggu("Biaya Listrik")
        rule.onNodeWithText("Penjualan").assertDoesNotExist()

        // Typing the code 5-2 must narrow the list to Biaya Air.
        rule.onNodeWithText("Pencarian Biaya").performTextInput("5-2")
        // Waits for the filtered state itself, since results may arrive after a delay.
        rule.waitUntil(10_000) {
            rule.onAllNodesWithText("Biaya Listrik").fetchSemanticsNodes().isEmpty() &&
                rule.onAllNodesWithText("Biaya Air").fetchSemanticsNodes().isNotEmpty()
        }
        // Enter picks the only remaining row; Escape then closes.
        rule.onNodeWithText("Pencarian Biaya").performKeyInput { pressKey(Key.Enter) }
        rule.onNodeWithText("Pencarian Biaya").performKeyInput { pressKey(Key.Escape) }
        assertEquals(true, ditutup)
        rule.onNodeWithText("Biaya Air").performClick()
        // Enter and the click each delivered account 5-2, whose code becomes the BiayaModel kode.
        assertEquals(listOf("5-2", "5-2"), dipilih.map { it.kode })
    }
}
