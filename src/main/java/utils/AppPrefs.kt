package utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's own settings, kept in one SharedPreferences file. getInstance gives null only when
 * no context is given.
 */
class AppPrefs private constructor(context: Context) {

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = prefs.getBoolean(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    fun getString(key: String, defaultValue: String?): String? = prefs.getString(key, defaultValue)

    fun putString(key: String, value: String?) {
        prefs.edit().putString(key, value).apply()
    }

    fun getInt(key: String, defaultValue: Int): Int = prefs.getInt(key, defaultValue)

    fun putInt(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    /**
     * The one stored purchase flag (premium, ads removed). Nothing in the app sets it, so the
     * app stays unpaid.
     */
    fun isPremium(): Boolean = prefs.getBoolean(KEY_PURCHASED, false)

    companion object {
        const val PREFS_NAME = "soul_companion_prefs"
        const val KEY_PURCHASED = "is_purchased"

        @Volatile
        private var instance: AppPrefs? = null

        @JvmStatic
        fun getInstance(context: Context?): AppPrefs? {
            if (context == null) return null
            return instance ?: synchronized(this) {
                instance ?: AppPrefs(context).also { instance = it }
            }
        }
    }
}
