/*
 * Toggles a group's category selection on click and always clears the brand selection afterwards.
 */
package snr.keikopos.feature.shared

import androidx.compose.runtime.MutableState
import snr.keikopos.shared.ppob.GrupPpob

internal class KategoriClickAction(
    private val grup: GrupPpob,
    private val kategoriTerpilih: MutableState<String>,
    private val merekTerpilih: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Matching ignores case, so re-clicking the selected group clears it.
        if (kategoriTerpilih.value.equals(grup.nama, ignoreCase = true)) {
            kategoriTerpilih.value = ""
        } else {
            kategoriTerpilih.value = grup.nama
        }
        merekTerpilih.value = ""
    }
}
