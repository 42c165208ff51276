/*
 * Opens the app's SQLite file once, with its name taken from the databaseFile setting, and applies
 * the bundled schema. Every query then goes through one connection under a lock. DatabaseHelper
 * owns the lazily built Database. SupplierDao and the polling flow isyarat both read through
 * query, so all SQL shares that lock.
 */
package snr.keikopos.db

import java.sql.Connection
import java.sql.DriverManager
import java.sql.ResultSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import snr.keikopos.data.SessionManager
import snr.keikopos.models.SupplierModel

object DatabaseHelper {
    /**
     * This is built on the first getDatabase call, so the schema script runs once per process.
     */
    private val terbuka by lazy { Database(SessionManager.getInstance().baca("databaseFile")) }

    fun getDatabase(): Database = terbuka
}

// The local SQLite file, on one connection that every repository shares.
class Database(file: String) {
    /**
     * The schema script is split on semicolons, and each non-blank piece runs in order before any
     * query can use the connection.
     */
    private val koneksi: Connection = DriverManager.getConnection("jdbc:sqlite:$file").apply {
        createStatement().use { st ->
            Database::class.java.getResource("/schema.sql")!!.readText()
                .split(";").filter { it.isNotBlank() }.forEach { st.execute(it) }
        }
    }

    /**
     * Rows are mapped while the ResultSet is still open and collected into a list. The lock stops
     * statements from different threads running on the shared connection at the same time.
     */
    fun <T> query(sql: String, baris: (ResultSet) -> T): List<T> = synchronized(koneksi) {
        koneksi.createStatement().use { st ->
            st.executeQuery(sql).use { rs -> buildList { while (rs.next()) add(baris(rs)) } }
        }
    }

    // data_version changes only when another connection commits, so this fires when the data
    // changes under the app.
    val isyarat: Flow<Long> = flow {
        while (true) {
            // The first reading only sets the baseline, because drop(1) discards it and
            // distinctUntilChanged passes a later reading only when the number changes. Example:
            // readings 7, 7, 8 emit just 8.
            emit(query("PRAGMA data_version") { it.getLong(1) }.first())
            delay(500)
        }
    }.distinctUntilChanged().drop(1).flowOn(Dispatchers.IO)

    fun supplierDao() = SupplierDao(this)
}

class SupplierDao(private val db: Database) {
    /**
     * Columns are read by position, 1 as kode and 2 as nama, in the same order as the SELECT.
     */
    fun selectAllList() = db.query("SELECT kode, nama FROM supplier") { SupplierModel(it.getString(1), it.getString(2)) }
}
