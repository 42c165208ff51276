/*
 * Builds each row's key by passing the index and its item to key.
 */
package snr.keikopos.feature.shared

class CariBarangItemKey(
    private val key: (Int, String) -> Any,
    private val items: List<String>
) {
    operator fun invoke(index: Int): Any = key(index, items[index])
}
