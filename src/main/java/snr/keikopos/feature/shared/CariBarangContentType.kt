/*
 * Gives every row a null content type.
 */
package snr.keikopos.feature.shared

class CariBarangContentType(
    private val items: List<String>
) {
    operator fun invoke(index: Int): Any? {
        // Throws if index is out of range.
        items[index]
        return null
    }
}
