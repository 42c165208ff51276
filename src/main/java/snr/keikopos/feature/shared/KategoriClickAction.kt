package snr.keikopos.feature.shared

import androidx.compose.runtime.MutableState
import snr.keikopos.shared.ppob.GrupPpob

internal class KategoriClickAction(
    private val g: GrupPpob,
    private val kategoriTerpilih: MutableState<String>,
    private val merekTerpilih: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Clicking the already selected category again, ignoring case, clears it.
        if (kategoriTerpilih.value.equals(g.nama, ignoreCase = true)) {
            kategoriTerpilih.value = ""
        } else {
            kategoriTerpilih.value = g.nama
        }
        // Brand selection resets on every click.
        merekTerpilih.value = ""
    }
}
