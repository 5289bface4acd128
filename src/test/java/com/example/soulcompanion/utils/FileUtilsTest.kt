/*
 * Checks FileUtils and AppPrefs under Robolectric. It covers the key hash made from the installed
 * package's signing certificate, the MD5 and size of a file in filesDir, and the premium flag on a
 * fresh store. It also covers the data-file report, which posts to a primary URL and, when that
 * fails, to a secondary one. The report test serves both URLs from a JDK HttpServer on a free
 * local port and polls the main looper until a callback sets the result.
 */
package com.example.soulcompanion.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import utils.AppPrefs
import utils.FileUtils
import java.io.File
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class FileUtilsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun printHashKeyIsBase64OfSha1OfFirstCertificate() {
        // The certificate bytes are arbitrary. Installing them as the package's only signature
        // lets the test compute the same SHA-1 itself and compare its Base64 with printHashKey's
        // output.
        val cert = "soul-companion-test-certificate".toByteArray()
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = context.packageName
            signatures = arrayOf(Signature(cert))
        })
        val sha1 = MessageDigest.getInstance("SHA-1").digest(cert)
        assertEquals(Base64.getEncoder().encodeToString(sha1), FileUtils.printHashKey(context))
    }

    @Test
    fun md5AndSizeOfDataFile() {
        val file = File(context.filesDir, "data.json").apply { writeText("abc") }
        // The digest is expected as 32 lowercase hex digits. getFileSize counts bytes, so the
        // three ASCII characters written give 3.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FileUtils.getMD5HashOfFile(file))
        assertEquals(3L, FileUtils.getFileSize(file.absolutePath))
    }

    @Test
    fun purchaseFlagStaysUnpaid() {
        // A fresh Robolectric application has nothing stored, so the flag is expected to read
        // false.
        assertFalse(AppPrefs.getInstance(context)!!.isPremium())
    }

    @Test
    fun databaseReportFallsBackToSecondaryUrl() {
        val received = ArrayList<String>()
        // Port 0 lets the OS pick a free port, which server.address.port reads back below.
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        // The primary path answers 500 with no body, which is what should send checkDatabaseFile
        // on to the secondary URL.
        server.createContext("/primary") { it.sendResponseHeaders(500, -1); it.close() }
        server.createContext("/secondary") {
            received.add(it.requestBody.reader().readText())
            it.sendResponseHeaders(200, -1)
            it.close()
        }
        server.start()
        val base = "http://localhost:${server.address.port}"
        var result = ""
        FileUtils.checkDatabaseFile(
            "a@b.c", "pkg", "err", "log", "Start", "File", 3L, "md5hash",
            "$base/primary", "$base/secondary", "device",
            object : FileUtils.Callback {
                override fun onContinue() { result = "continue" }
                override fun onExit() { result = "exit" }
            },
        )
        // The report completes asynchronously. The loop sleeps and drains the main looper so a
        // callback posted there can run, and gives up after ten seconds.
        val deadline = System.currentTimeMillis() + 10_000
        while (result.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        server.stop(0)
        assertEquals("continue", result)
        // single() also fails unless the secondary path got exactly one request; its body must
        // carry the md5 argument under db_file_md5.
        assertTrue(received.single().contains("\"db_file_md5\":\"md5hash\""))
    }
}
