/*
 * Starts a desktop window that opens one search screen and prints whatever the user picks to
 * standard output. The first command-line argument chooses the screen: "biaya" opens CariBiaya,
 * and anything else opens CariBarang for the session's lokasi. One RepositorySwitcher is supplied
 * to everything inside the window through LocalRepositorySwitcher.
 */
package snr.keikopos

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import snr.keikopos.data.SessionManager
import snr.keikopos.feature.shared.CariBarang
import snr.keikopos.feature.shared.CariBiaya
import snr.keikopos.shared.repository.RepositorySwitcher

/**
 * Reading this with no provider above it throws IllegalStateException with the given message, so
 * every screen that needs repositories must sit inside the provider set up in main.
 */
val LocalRepositorySwitcher = staticCompositionLocalOf<RepositorySwitcher> { error("RepositorySwitcher belum disediakan") }

fun main(args: Array<String>) = application {
    Window(onCloseRequest = ::exitApplication, title = "KeikoPOS") {
        MaterialTheme {
            Surface {
                // remember keeps one switcher for the life of the window's composition instead of
                // building a new one on every recomposition.
                CompositionLocalProvider(LocalRepositorySwitcher provides remember { RepositorySwitcher() }) {
                    if (args.firstOrNull() == "biaya") {
                        CariBiaya(onClose = ::exitApplication) { println("Biaya: ${it.kode} ${it.nama}") }
                    } else {
                        // Multi-select is only requested here, because CariBarang also needs the
                        // session's multiSelect setting. Each submitted pick prints as code, name,
                        // quantity and price.
                        CariBarang(
                            currentLokasi = SessionManager.getInstance().baca("lokasi"),
                            onClose = ::exitApplication,
                            onItemClick = { println("Barang: ${it.kode} ${it.nama}") },
                            multiSelect = true,
                            showHargaInput = true,
                            onMultiSelectWithHarga = { pilihan ->
                                pilihan.values.forEach { (barang, qty, harga) -> println("Barang: ${barang.kode} ${barang.nama} ${qty}x Rp$harga") }
                            }
                        )
                    }
                }
            }
        }
    }
}
