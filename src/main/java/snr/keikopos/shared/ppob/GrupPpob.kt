/*
 * Holds one group, identified only by its name.
 */
package snr.keikopos.shared.ppob

data class GrupPpob(val nama: String)
