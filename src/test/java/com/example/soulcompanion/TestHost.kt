package com.example.soulcompanion

import android.content.pm.Signature
import contentserver.ContentServer
import contentserver.DataEncoder
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import utils.AppPrefs
import java.io.File

/** The host's part in tests: the package's certificate, the content server, the app's data in place. */
object TestHost {
    private val app get() = RuntimeEnvironment.getApplication() as MyApplication

    /** Gives the package the signing certificate the data file is keyed by. */
    fun giveCertificate() {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature(DataEncoder.certificate))
    }

    /** Starts the content server stand-in (on [port], or a free one) and points the app's server setting at it. */
    fun startServer(port: Int = 0): ContentServer {
        val server = ContentServer(port).start()
        AppPrefs.getInstance(app)!!.putString("content_server_url", server.baseUrl)
        return server
    }

    /** Puts the decrypted data file where Home leaves it and loads it into the app's lists. */
    fun loadData() {
        File(app.filesDir, MyApplication.decryptedDataFileName).writeText(DataEncoder.readableData().toString())
        app.loadDataFromFile(app)
    }

    /** Runs an engine callback on a thread of its own, as a speech engine does; returns what it threw. */
    fun onEngineThread(call: () -> Unit): Throwable? {
        var thrown: Throwable? = null
        Thread { try { call() } catch (t: Throwable) { thrown = t } }.apply { start(); join() }
        return thrown
    }
}
