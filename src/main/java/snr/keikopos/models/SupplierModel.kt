/*
 * Holds a supplier's code and its nullable name.
 */
package snr.keikopos.models

data class SupplierModel(val kode: String, val nama: String?)
