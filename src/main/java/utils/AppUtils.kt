package utils

import android.content.Context

object AppUtils {
    fun getPackageName(context: Context): String = context.packageName
}
