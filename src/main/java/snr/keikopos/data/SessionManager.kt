/*
 * Holds one settings reader for the whole process, built lazily on the first getInstance call. The
 * bundled properties load once, and every read checks system properties first.
 */
package snr.keikopos.data

import java.util.Properties

// Settings come from keikopos.properties; a -D system property of the same name overrides each one.
class SessionManager private constructor() {
    private val bawaan = Properties().apply {
        // If the keikopos.properties resource is missing, the !! throws NullPointerException on
        // the first getInstance call.
        SessionManager::class.java.getResourceAsStream("/keikopos.properties")!!.use { load(it) }
    }

    /**
     * A name set in neither place gives an empty string, so multiSelect and tampilkanStokPencarian
     * read false unless the value is "true" in any letter case.
     */
    fun baca(nama: String): String = System.getProperty(nama) ?: bawaan.getProperty(nama, "")

    val multiSelect: Boolean get() = baca("multiSelect").toBoolean()
    val tampilkanStokPencarian: Boolean get() = baca("tampilkanStokPencarian").toBoolean()

    companion object {
        private val sesi by lazy { SessionManager() }
        fun getInstance() = sesi
    }
}
