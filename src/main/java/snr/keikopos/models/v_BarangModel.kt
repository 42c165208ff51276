/*
 * Holds one product row: code, name, type and two prices.
 */
package snr.keikopos.models

data class v_BarangModel(
    val kode: String,
    val nama: String,
    val tipeProduk: String?,
    val harga: Double?,
    val hargaJual: Double,
) {
    /**
     * harga wins when set; null falls back to hargaJual, so harga NULL with hargaJual 1000 gives
     * 1000.
     */
    fun hargaDefault(): Double = harga ?: hargaJual
}
