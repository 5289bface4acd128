package com.example.soulcompanion.settings

import ads.PrefsHelper
import android.content.Context
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.example.soulcompanion.MyApplication
import com.example.soulcompanion.service.DownloadAndWriteWorker
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import utils.FileUtils
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * The app's language and its data file: the chosen language is kept in PrefsHelper, its encrypted
 * data file is downloaded from the content server (primary, then backup) or copied from the bundled
 * assets into filesDir, where HomeActivity decrypts it.
 */
class LanguageManager(private val context: Context) {

    class Language(private val code: String) {
        fun code(): String = code
    }

    class SavedLanguage(val index: Int, val language: String, val code: String)

    private val prefs = PrefsHelper.getInstance(context)
    private var downloadSuccessful = false

    private val downloadFile get() = File(context.filesDir, MyApplication.encryptedDataFileName + ".download")

    fun currentLanguage(): Language = Language(prefs.getString(KEY_CODE, DEFAULT_CODE) ?: DEFAULT_CODE)

    fun getSavedLanguage(): SavedLanguage = SavedLanguage(
        prefs.getInteger(KEY_INDEX, -1),
        prefs.getString(KEY_NAME, "") ?: "",
        prefs.getString(KEY_CODE, "") ?: ""
    )

    /** Saves the choice; STARTAPP "lang" tells the splash and the language list that one was made. */
    fun saveLanguage(language: String, code: String, index: Int) {
        prefs.putString(KEY_NAME, language)
        prefs.putString(KEY_CODE, code)
        prefs.putInt(KEY_INDEX, index)
        prefs.putString("STARTAPP", "lang")
    }

    /** The encrypted data file of the current language. */
    fun languageFilePath(): String = File(context.filesDir, MyApplication.encryptedDataFileName).path

    fun databaseFilePath(): String = languageFilePath()

    /** The MD5 the data file should have: the server's (remote config) or the last one processed. */
    fun storedMd5(code: String): String? = prefs.getString(md5Key(code), "")

    fun getLanguageDataKey(code: String): String = "language_data_$code"

    fun getStorageKey(code: String): String = getLanguageDataKey(code)

    suspend fun downloadFromPrimaryServer(): Boolean = download(serverUrl("primary"))

    suspend fun downloadFromBackupServer(): Boolean = download(serverUrl("backup"))

    private fun serverUrl(server: String): String =
        MyApplication.getInstance().contentServerUrl() + server + "/" + currentLanguage().code() + ".json"

    private suspend fun download(link: String): Boolean = withContext(Dispatchers.IO) {
        downloadSuccessful = try {
            val connection = URL(link).openConnection() as HttpURLConnection
            connection.inputStream.use { input -> downloadFile.outputStream().use { input.copyTo(it) } }
            true
        } catch (e: Exception) {
            false
        }
        downloadSuccessful
    }

    /** Puts a downloaded file in place if it holds a JSON object, and stores its MD5. */
    suspend fun processDownloadedFile(): Boolean = withContext(Dispatchers.IO) {
        try {
            JsonParser.parseString(downloadFile.readText()).asJsonObject
            val target = File(languageFilePath())
            downloadFile.copyTo(target, true)
            downloadFile.delete()
            prefs.putString(md5Key(currentLanguage().code()), FileUtils.getMD5HashOfFile(target))
            true
        } catch (e: Exception) {
            false
        }
    }

    /** Copies the bundled data file of the current language. */
    suspend fun copyFromAssets(): Boolean = withContext(Dispatchers.IO) {
        try {
            val target = File(languageFilePath())
            context.assets.open("app_data_" + currentLanguage().code() + ".json").use { input ->
                target.outputStream().use { input.copyTo(it) }
            }
            prefs.putString(md5Key(currentLanguage().code()), FileUtils.getMD5HashOfFile(target))
            true
        } catch (e: Exception) {
            false
        }
    }

    suspend fun fallbackToAssetsLanguage(): Boolean = copyFromAssets()

    /** Downloads the chosen language's file (primary, then backup) and puts it in place. */
    suspend fun loadOrDownload(): Boolean =
        (downloadFromPrimaryServer() || downloadFromBackupServer()) && processDownloadedFile()

    fun isLanguageReady(): Boolean = File(languageFilePath()).exists()

    fun isDownloadSuccessful(): Boolean = downloadSuccessful

    /**
     * The decrypted file Home reads is replaced by the one kept for this language, or removed so
     * that Home decrypts the new language's file.
     */
    suspend fun applyLanguageChange(): Boolean = withContext(Dispatchers.IO) {
        val decrypted = File(context.filesDir, MyApplication.decryptedDataFileName)
        val kept = prefs.getString(getLanguageDataKey(currentLanguage().code()), null)
        if (kept != null) decrypted.writeText(kept) else decrypted.delete()
        true
    }

    /** With the data file in place, the launch download refreshes it and loads the offline data. */
    fun onDataReady() {
        val data = Data.Builder()
            .putString("DOWNLOAD_URL", serverUrl("primary"))
            .putString("DOWNLOAD_URL_SECOND", serverUrl("backup"))
            .putBoolean("ISFROMLAUNCH", true)
            .build()
        val request = OneTimeWorkRequest.Builder(DownloadAndWriteWorker::class.java).setInputData(data).build()
        WorkManager.getInstance(context).enqueueUniqueWork("DownloadAndWriteWork", ExistingWorkPolicy.REPLACE, request)
    }

    companion object {
        const val KEY_CODE = "SELECTED_LANG_CODE"
        const val KEY_NAME = "SELECTED_LANG_NAME"
        const val KEY_INDEX = "SELECTED_LANG_INDEX"
        const val DEFAULT_CODE = "en"

        fun md5Key(code: String): String = "data_md5_$code"
    }
}
