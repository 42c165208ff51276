/*
 * Holds one expense entry: an id, a code and a nullable name.
 */
package snr.keikopos.models

data class BiayaModel(val id: String, val kode: String, val nama: String?)
