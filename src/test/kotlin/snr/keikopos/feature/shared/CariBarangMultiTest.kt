/*
 * Drives the product search in multi-select mode with a price field: ticking items builds a
 * selection, and the send button returns each chosen product with quantity and price, then closes.
 * Teh Manis has harga 4500 and harga_jual 5000; Roti has NULL harga.
 */
package snr.keikopos.feature.shared

import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import snr.keikopos.models.v_BarangModel

class CariBarangMultiTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun centangLaluKirimDenganHarga() {
        System.setProperty("multiSelect", "true")
        pakaiDatabase("$BARANG ('A1', 'Teh Manis', 'BARANG', 4500, 5000), ('A2', 'Roti', 'BARANG', NULL, 1000)")
        var dikirim: Map<String, Triple<v_BarangModel, Double, Double>>? = null
        var ditutup = false
        rule.tampilkan {
            // A single-item click fails the test, so every tap must go through multi-select.
            CariBarang(
                onClose = { ditutup = true }, onItemClick = { error("tanpa klik tunggal") }, multiSelect = true,
                showHargaInput = true, onMultiSelectWithHarga = { dikirim = it }
            )
        }
        rule.tunggu("Teh Manis")
        rule.onNodeWithText("Teh Manis").performClick()
        rule.onNodeWithText("Roti").performClick()
        // A second tap unticks Roti, leaving only Teh Manis.
        rule.onNodeWithText("Roti").performClick()
        rule.onNodeWithText("1.0x Teh Manis").assertExists()
        // The price shown is harga 4500, not harga_jual 5000, because harga is set.
        rule.onNodeWithText("Rp4500.0").assertExists()

        rule.onNodeWithText("TAMBAH 1 BARANG KE CART").performClick()
        assertEquals(listOf("A1"), dikirim!!.keys.toList())
        // The chosen product arrives with quantity 1.0 and price 4500.0.
        assertEquals(1.0 to 4500.0, dikirim!!.getValue("A1").let { it.second to it.third })
        assertTrue(ditutup)
    }
}
