package utils

import android.util.Log

/** Debug logging of the app under one tag. */
object AppLogger {
    private const val TAG = "SoulCompanion"

    fun d(msg: String) {
        d(TAG, msg)
    }

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
