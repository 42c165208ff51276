/*
 * Runs the product search against a catalogue server started from a script over its own database,
 * while the local database holds one other product. The first test pages and filters through the
 * server, freezes it mid-search to show the pending load is cancelled while the server stays in
 * use, then stops it and expects the local list back. The second presses Enter three times on one
 * search and expects exactly one product sent.
 */
package snr.keikopos.feature.shared

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import snr.keikopos.models.v_BarangModel

class KatalogServerTest {
    @get:Rule
    val rule = createComposeRule()

    companion object {
        // Built once, shared by both tests; each test starts its own server process on it.
        lateinit var databaseServer: String

        @BeforeClass
        @JvmStatic
        fun siapkan() {
            System.setProperty("katalogDariServer", "true")
            pakaiDatabase("$BARANG ('L01', 'Lokal Satu', 'BARANG', NULL, 1000)")
            // The server sees three products, two BARANG and one JASA; the local file holds only
            // L01.
            databaseServer = buatDatabase(
                "$BARANG ('S01', 'Server Kopi', 'BARANG', NULL, 1000), ('S02', 'Server Teh', 'BARANG', NULL, 1000), " +
                    "('S03', 'Server Antar', 'JASA', NULL, 1000)"
            )
        }
    }

    @Test
    fun halamanDariServerLaluCadanganLokal() {
        val server = mulaiServerKatalog(databaseServer)
        try {
            rule.tampilkan { CariBarang(onItemClick = {}) }
            // Three products means the list came from the server, not the one local product.
            rule.tunggu("Menampilkan 3 dari 3 barang")
            rule.onNodeWithText("JASA").performClick()
            rule.tunggu("Menampilkan 1 dari 1 barang")
            rule.onNodeWithText("Server Antar").assertExists()
            rule.onNodeWithText("Semua").performClick()
            // A search typed while the server is still answering cancels that load; the server stays in use.
            ProcessBuilder("kill", "-STOP", "${server.pid()}").start().waitFor()
            rule.onNodeWithText("Pencarian Barang").performTextInput("kopi")
            // Advances the test clock one second so timed delays in the screen elapse without real
            // waiting.
            rule.mainClock.advanceTimeBy(1000)
            rule.onNodeWithText("Pencarian Barang").performTextClearance()
            rule.mainClock.advanceTimeBy(1000)
            // SIGCONT resumes the server; the sleep and idle wait let any late reply to the frozen
            // request arrive first.
            ProcessBuilder("kill", "-CONT", "${server.pid()}").start().waitFor()
            Thread.sleep(1000)
            rule.waitForIdle()
            rule.onNodeWithText("Pencarian Barang").performTextInput("teh")
            // Server Teh shown without Server Kopi proves a stale reply did not overwrite the
            // newer search and the server still answers.
            rule.waitUntil(10_000) {
                rule.onAllNodesWithText("Server Kopi").fetchSemanticsNodes().isEmpty() &&
                    rule.onAllNodesWithText("Server Teh").fetchSemanticsNodes().isNotEmpty()
            }
        } finally {
            // Waits for the process to end, so the fallback check below runs with the server gone.
            server.destroy()
            server.waitFor()
        }
        rule.onNodeWithText("Pencarian Barang").performTextClearance()
        // With the server down, the list falls back to the local Lokal Satu.
        rule.tunggu("Lokal Satu")
        rule.onNodeWithText("Menampilkan 1 dari 1 barang").assertExists()
    }

    @Test
    fun overloadEnterCariSorotKirim() {
        val server = mulaiServerKatalog(databaseServer)
        try {
            val dipilih = mutableListOf<v_BarangModel>()
            rule.tampilkan { CariBarang(multiSelectEnabled = false, onItemClick = { dipilih += it }) }
            val kolom = rule.onNode(hasSetTextAction())
            kolom.performTextInput("kopi")
            // Each Enter is followed by a real pause and an idle wait; all three together must
            // send S01 once.
            repeat(3) {
                kolom.performKeyInput { pressKey(Key.Enter) }
                Thread.sleep(1500)
                rule.waitForIdle()
            }
            assertEquals(listOf("S01"), dipilih.map { it.kode })
        } finally {
            server.destroy()
        }
    }
}
