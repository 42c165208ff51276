/*
 * Binds one pricelist item to a handler so a no-argument click passes that item on.
 */
package snr.keikopos.feature.shared

import snr.keikopos.models.MoPulPricelistModel

internal class MoPulItemClickAction(
    private val onItemClick: (MoPulPricelistModel) -> Unit,
    private val item: MoPulPricelistModel
) : () -> Unit {
    override fun invoke() {
        onItemClick(item)
    }
}
