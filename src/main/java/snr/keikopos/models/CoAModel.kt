/*
 * Three linked account levels: a group points to a category, a header to a group, an account to a
 * header.
 */
package snr.keikopos.models

data class CoAGroupModel(val id: Int, val categoryId: Int)

data class CoAHeaderModel(val id: Int, val groupId: Int)

data class CoAAkunModel(val kodeAkun: String, val headerId: Int, val nama: String?)
