/*
 * Maps upper-case product type codes to display labels, and a lookup of an unlisted code gives
 * null.
 */
package snr.keikopos.data

object TipeProdukLabels {
    val map = mapOf(
        "BARANG" to "Barang",
        "JASA" to "Jasa",
        "PAKET" to "Paket",
    )
}
