/*
 * Gathers the data the screens read: products and stock from the local database, account levels as
 * flows, and paged catalogue results over HTTP. RepositorySwitcher owns one instance of each
 * repository and one HttpClient reused by every catalogue request. Local reads switch to the IO
 * dispatcher, but getKatalogHalaman blocks its caller's thread, so it must be called off the UI
 * thread.
 */
package snr.keikopos.shared.repository

import com.google.gson.Gson
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.models.CoAAkunModel
import snr.keikopos.models.CoAGroupModel
import snr.keikopos.models.CoAHeaderModel
import snr.keikopos.models.KatalogHalamanResponse
import snr.keikopos.models.v_BarangModel

/**
 * Stock of one product code at one location.
 */
data class StockPerLokasi(val lokasi: String, val stok: Double, val kode: String = "")

class RepositorySwitcher {
    val barangRepository = BarangRepository()
    val sumberDataStok = SumberDataStok()
    val coARepository = CoARepository()
    /**
     * A three-second connect limit bounds how long an unreachable server stalls a request.
     */
    private val http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(3)).build()

    /**
     * toBoolean is true only for the text true in any case; any other text gives false.
     */
    fun bacaKatalogDariServer(): Boolean = SessionManager.getInstance().baca("katalogDariServer").toBoolean()

    // Asks the catalogue server named by the setting katalogServer for one page.
    fun getKatalogHalaman(cari: String, kategori: String, limit: Int, offset: Int): KatalogHalamanResponse {
        // Each value is URL-encoded as UTF-8, so cari "kopi susu" with limit 20, offset 0 gives
        // cari=kopi+susu&kategori=...&limit=20&offset=0.
        val param = mapOf("cari" to cari, "kategori" to kategori, "limit" to "$limit", "offset" to "$offset")
            .entries.joinToString("&") { (k, v) -> "$k=${URLEncoder.encode(v, Charsets.UTF_8)}" }
        // The base address is appended directly before /katalog, so a trailing slash in the
        // setting would double it.
        val request = HttpRequest.newBuilder(URI("${SessionManager.getInstance().baca("katalogServer")}/katalog?$param"))
            .timeout(Duration.ofSeconds(10)).build()
        // Blocks until the whole body is read as a string; timeouts and I/O failures surface as
        // exceptions.
        val response = http.send(request, HttpResponse.BodyHandlers.ofString())
        // Any status other than 200 throws IllegalStateException carrying the code, so failure
        // never looks like an empty page.
        check(response.statusCode() == 200) { "Server katalog menjawab ${response.statusCode()}" }
        return Gson().fromJson(response.body(), KatalogHalamanResponse::class.java)
    }
}

class BarangRepository {
    suspend fun getVBarangList(): List<v_BarangModel> = withContext(Dispatchers.IO) {
        DatabaseHelper.getDatabase().query("SELECT kode, nama, tipe_produk, harga, harga_jual FROM barang ORDER BY nama") {
            // harga goes through getObject so a SQL NULL stays null instead of reading as 0, which
            // lets hargaDefault fall back to harga_jual.
            v_BarangModel(it.getString(1), it.getString(2), it.getString(3), (it.getObject(4) as Number?)?.toDouble(), it.getDouble(5))
        }
    }
}

class SumberDataStok {
    suspend fun stockSemua(): List<StockPerLokasi> = withContext(Dispatchers.IO) {
        // Only undeleted rows; a product appears once per location.
        DatabaseHelper.getDatabase().query("SELECT lokasi, stok, kode FROM stok WHERE is_deleted = 0") {
            StockPerLokasi(it.getString(1), it.getDouble(2), it.getString(3))
        }
    }
}

class CoARepository {
    /**
     * Each flow runs its query once per collector and emits one list; it does not rerun when
     * tables change.
     */
    val allGroups = flow {
        emit(DatabaseHelper.getDatabase().query("SELECT id, category_id FROM coa_group") { CoAGroupModel(it.getInt(1), it.getInt(2)) })
    }.flowOn(Dispatchers.IO)
    val allHeaders = flow {
        emit(DatabaseHelper.getDatabase().query("SELECT id, group_id FROM coa_header") { CoAHeaderModel(it.getInt(1), it.getInt(2)) })
    }.flowOn(Dispatchers.IO)
    val allAkun = flow {
        emit(DatabaseHelper.getDatabase().query("SELECT kode_akun, header_id, nama FROM coa_akun ORDER BY kode_akun") {
            CoAAkunModel(it.getString(1), it.getInt(2), it.getString(3))
        })
    }.flowOn(Dispatchers.IO)
}
