/*
 * Tests LanguageManager's refresh steps one at a time against a local content server: primary
 * download, backup download, processing, the bundled-asset fallback, the stored MD5 and the saved
 * language. Every test gets a new server and a new manager. The download tests call
 * processDownloadedFile after a successful download and only then compare bytes. The expected
 * bytes are read from the English JSON in the source tree.
 */
package com.example.soulcompanion.settings

import com.example.soulcompanion.TestHost
import contentserver.ContentServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import utils.EdgeToEdgeHelper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LanguageManagerTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var server: ContentServer
    private lateinit var manager: LanguageManager
    /**
     * Resolved through manager on each access, so it needs setUp to have assigned manager first.
     */
    private val file get() = File(manager.languageFilePath())
    /**
     * A relative path, so it only resolves when the run starts in the module directory.
     */
    private val served get() = File("src/main/assets/app_data_en.json").readBytes()

    @Before
    fun setUp() {
        server = TestHost.startServer()
        manager = LanguageManager(app)
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun downloadsTheEnglishFileFromThePrimaryServer() = runBlocking {
        assertTrue(manager.downloadFromPrimaryServer())
        assertTrue(manager.processDownloadedFile())
        assertArrayEquals(served, file.readBytes())
    }

    @Test
    fun fallsBackToTheBackupServer() = runBlocking {
        server.failPrimary = true
        // With the primary failing, the download reports false rather than throwing, which leaves
        // the backup step to be tried next.
        assertFalse(manager.downloadFromPrimaryServer())
        assertTrue(manager.downloadFromBackupServer())
        assertTrue(manager.processDownloadedFile())
        assertArrayEquals(served, file.readBytes())
    }

    @Test
    fun fallsBackToTheBundledAssetWhenBothServersFail() = runBlocking {
        server.failPrimary = true
        server.failBackup = true
        // loadOrDownload returns false and writes nothing when both servers fail; only
        // fallbackToAssetsLanguage below creates the file.
        assertFalse(manager.loadOrDownload())
        assertFalse(file.exists())
        assertTrue(manager.fallbackToAssetsLanguage())
        // Compared with the app's packaged asset, not the source-tree copy used by served.
        assertArrayEquals(app.assets.open("app_data_en.json").readBytes(), file.readBytes())
    }

    @Test
    fun md5CheckTellsAFreshFileFromAChangedOne() = runBlocking {
        assertTrue(manager.loadOrDownload())
        // Right after a download, the stored digest for "en" matches the file on disk.
        assertEquals(manager.storedMd5("en"), EdgeToEdgeHelper.md5Of(file))
        // Appending a single space is enough to change the digest, so any edit to the file shows
        // up as a mismatch.
        file.appendText(" ")
        assertNotEquals(manager.storedMd5("en"), EdgeToEdgeHelper.md5Of(file))
    }

    @Test
    fun savedLanguageBecomesTheCurrentOne() {
        manager.saveLanguage("French", "fr", 2)
        // Read back through a new manager, so the saved values must outlast the instance that
        // stored them.
        val saved = LanguageManager(app).getSavedLanguage()
        assertEquals(listOf(2, "French", "fr"), listOf(saved.index, saved.language, saved.code))
        // The manager that saved the language also reports "fr" as current at once, with no
        // reload.
        assertEquals("fr", manager.currentLanguage().code())
    }
}
