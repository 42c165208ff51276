/*
 * Test helpers shared by the search tests: they build temporary SQLite files with the app's
 * schema, point the app at them through system properties, start the catalogue script, and render
 * content inside the repository provider and theme. Tests set these properties before tampilkan,
 * so the screen reads the intended database and server.
 */
package snr.keikopos.feature.shared

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onAllNodesWithText
import java.io.File
import java.net.ServerSocket
import java.sql.DriverManager
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.db.Database
import snr.keikopos.shared.repository.RepositorySwitcher

// A new database file laid out by the app's schema, filled by sql.
fun buatDatabase(vararg sql: String): String {
    // The temporary file is deleted when the JVM exits.
    val file = File.createTempFile("keikopos", ".db").apply { deleteOnExit() }.path
    // Built only for its effect on the file; the instance is discarded.
    Database(file)
    sql.forEach { ubahDatabase(file, it) }
    return file
}

// Points the app's settings at a new database; each test class runs in its own JVM.
fun pakaiDatabase(vararg sql: String): String = buatDatabase(*sql).also { System.setProperty("databaseFile", it) }

/**
 * Opens one connection per statement and closes it after, so each call stands alone.
 */
fun ubahDatabase(file: String, sql: String) = DriverManager.getConnection("jdbc:sqlite:$file").use { it.createStatement().execute(sql) }

/**
 * Tests append value tuples in the order kode, nama, tipe_produk, harga, harga_jual.
 */
const val BARANG = "INSERT INTO barang (kode, nama, tipe_produk, harga, harga_jual) VALUES "

// Starts the stand-in catalogue server of stubs/ over database and points the setting at it.
fun mulaiServerKatalog(database: String): Process {
    // Port 0 lets the system choose a free port; the socket is closed at once so the script can
    // bind it.
    val port = ServerSocket(0).use { it.localPort }
    val proses = ProcessBuilder("python3", "stubs/katalog_server.py", database, "$port").redirectErrorStream(true).start()
    // Blocks until the script writes its first line, with its error output merged into the same
    // stream.
    proses.inputStream.bufferedReader().readLine()
    System.setProperty("katalogServer", "http://localhost:$port")
    return proses
}

fun ComposeContentTestRule.tampilkan(isi: @Composable () -> Unit) = setContent {
    // Each render gets a new RepositorySwitcher, so no HTTP client or repository is shared between
    // tests.
    CompositionLocalProvider(LocalRepositorySwitcher provides RepositorySwitcher()) { MaterialTheme { isi() } }
}

/**
 * Waits up to ten seconds for any node showing teks, matched exactly unless substring is true.
 */
fun ComposeContentTestRule.tunggu(teks: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(teks, substring = substring).fetchSemanticsNodes().isNotEmpty() }
