/*
 * Fetches a JSON document in a WorkManager job, saves it to app storage and tells the app to
 * reload it. doWork takes both URLs and the launch flag from inputData. It tries the secondary URL
 * only when the primary one throws, then passes the text to writeToFile. The fromLaunch field must
 * be set before writeToFile runs, since it chooses between MyApplication.loadOfflineData and the
 * home activity's handlers.
 */
package com.example.soulcompanion.service

import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.example.soulcompanion.MyApplication
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

class DownloadAndWriteWorker(ctx: Context, params: WorkerParameters) : Worker(ctx, params) {

    var fromLaunch:Boolean=false

    /**
     * Downloads JSON from the given URL
     */
    fun downloadJson(link: String): String {
        Log.d("TagWorker","downloadJson")
        val url = URL(link)
        val connection = url.openConnection() as HttpURLConnection
        // Reads the whole response body as UTF-8 text and closes the reader. HttpURLConnection
        // throws on error status codes, which sends doWork on to the secondary URL.
        return connection.inputStream.bufferedReader().use { it.readText() }
    }

    /**
     * Writes the downloaded JSON to the file
     */
    fun writeToFile(json: String) {
        Log.d("TagWorker","writeToFile")
        val file = File(applicationContext.filesDir, MyApplication.encryptedDataFileName)
        // Overwrites any earlier file with the UTF-8 bytes of the text.
        file.outputStream().use { it.write(json.toByteArray()) }
        Log.d("TagWorker","writeToFile loadOfflineData")

        if (fromLaunch){
            MyApplication.getInstance().loadOfflineData()
        }
        else{
            if (MyApplication.getInstance().homeActivityAlt != null) {
                MyApplication.getInstance().homeActivityAlt!!.loadJsonInBackground()
            }
        }

    }

    /**
     * Main working method
     */
    override fun doWork(): Result {
        Log.d("TagWorker","doWork")
        return try {
            Log.d("TagWorker","doWork try")
            // A missing URL returns failure straight away, so the fallback handling in the catch
            // block below is skipped.
            val primaryLink = inputData.getString("DOWNLOAD_URL")
                ?: return Result.failure() // fail if no primary link

            val secondaryLink = inputData.getString("DOWNLOAD_URL_SECOND")
                ?: return Result.failure() // fail if no secondary link

             fromLaunch = inputData.getBoolean("ISFROMLAUNCH", false)

            val json = try {
                downloadJson(primaryLink)  // try primary link
            } catch (e: Exception) {
                Log.d("TagWorker","Primary URL failed, trying secondary: ${e.message}")
                downloadJson(secondaryLink) // try secondary if primary fails
            }

            writeToFile(json) // write whichever JSON succeeded
            Result.success()
        } catch (e: Exception) {

            // Reached when both URLs fail or writing fails. A launch-time run still calls
            // loadOfflineData; otherwise the home activity, if present, shows its fallback view.
            if (fromLaunch){
                MyApplication.getInstance().loadOfflineData()
            }
            else{
                if (MyApplication.getInstance().homeActivityAlt != null) {
                    MyApplication.getInstance().homeActivityAlt!!.showFallbackView()
                }
            }

            Log.d("TagWorker","doWork Exception->"+e.message)
            e.printStackTrace()
            Result.failure()
        }
    }
}
