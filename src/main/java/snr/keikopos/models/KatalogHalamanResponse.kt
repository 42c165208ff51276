/*
 * Shapes the JSON the catalogue server returns, read with Gson in RepositorySwitcher. total counts
 * every match while items holds only this page; the other lists carry stock, variants, batches,
 * units and customer prices tied to products by code, plus the product types and supplier names.
 */
package snr.keikopos.models

// One page of the catalogue server's products, with what belongs to them.
data class KatalogHalamanResponse(
    val total: Long,
    val items: List<v_BarangModel>,
    val stok: List<KatalogStok>,
    val varian: List<KatalogVarian>,
    val batch: List<KatalogBatch>,
    val unit: List<KatalogUnit>,
    val tipeProduk: List<String>,
    val supplierNama: Map<String, String>,
    val hargaPelanggan: List<KatalogHargaPelanggan>,
)

data class KatalogStok(val kode: String?, val lokasi: String?, val stok: Double?, val isDeleted: Int)

data class KatalogVarian(val kodeBarang: String, val nilai1: String?, val nilai2: String?, val stok: Double)

data class KatalogBatch(val kodeBarang: String, val noBatch: String, val lokasi: String, val stok: Double, val isDeleted: Int)

data class KatalogUnit(val kodeBarang: String, val status: String, val stok: Double, val isDeleted: Int)

data class KatalogHargaPelanggan(val kodeBarang: String, val tipe: String, val harga: Double)
