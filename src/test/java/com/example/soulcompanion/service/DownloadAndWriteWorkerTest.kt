/*
 * Runs the launch refresh end to end under Robolectric. Each test installs a fresh WorkManager,
 * starts a local content server and calls LanguageManager.onDataReady. It then polls the unique
 * work "DownloadAndWriteWork" until it reaches a finished state. The outcome is checked against
 * the data file in filesDir: it is written when only the primary server fails, and absent when
 * both fail. The WorkManager must be replaced before onDataReady enqueues anything, or getInstance
 * would hand back one bound to an earlier test's application.
 */
package com.example.soulcompanion.service

import android.os.Looper.getMainLooper
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.example.soulcompanion.MyApplication
import com.example.soulcompanion.TestHost
import com.example.soulcompanion.settings.LanguageManager
import contentserver.ContentServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The launch refresh: LanguageManager.onDataReady enqueues the worker, WorkManager runs it. */
@RunWith(RobolectricTestRunner::class)
class DownloadAndWriteWorkerTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a stored value, so the path is resolved against the application of the
     * test that is running.
     */
    private val file get() = File(app.filesDir, MyApplication.encryptedDataFileName)
    private lateinit var server: ContentServer

    @Before
    fun setUp() {
        // A device starts each run in a new process; Robolectric keeps WorkManager's singleton, bound
        // to an earlier test's app: give this app its own, as WorkManager.initialize makes it.
        val config = Configuration.Builder().build()
        // setDelegate swaps the instance that WorkManager.getInstance returns, so the enqueue in
        // runLaunchWork and the status query both go to this one.
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(config.taskExecutor)))
        server = TestHost.startServer()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Returns the first finished state seen. Each of at most 200 rounds drains the main looper,
     * reads the work's state and sleeps 50 ms, so about 10 s of sleeping passes before it gives
     * up.
     */
    private fun runLaunchWork(): WorkInfo.State {
        LanguageManager(app).onDataReady()
        repeat(200) {
            shadowOf(getMainLooper()).idle()
            // singleOrNull yields null while nothing is enqueued and also if several entries share
            // the name; either way the loop keeps waiting.
            val state = WorkManager.getInstance(app).getWorkInfosForUniqueWork("DownloadAndWriteWork").get()
                .singleOrNull()?.state
            if (state != null && state.isFinished) return state
            Thread.sleep(50)
        }
        throw AssertionError("work did not finish")
    }

    @Test
    fun writesTheDownloadedFile() {
        // Only the primary is made to fail, so SUCCEEDED here means the worker still got the data
        // from the backup.
        server.failPrimary = true
        assertEquals(WorkInfo.State.SUCCEEDED, runLaunchWork())
        assertArrayEquals(File("src/main/assets/app_data_en.json").readBytes(), file.readBytes())
    }

    @Test
    fun failsWhenBothServersFail() {
        server.failPrimary = true
        server.failBackup = true
        assertEquals(WorkInfo.State.FAILED, runLaunchWork())
        // A failed run must leave no file behind, not even a partial one.
        assertFalse(file.exists())
    }
}
