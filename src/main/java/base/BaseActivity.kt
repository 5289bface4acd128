package base

import androidx.appcompat.app.AppCompatActivity

/**
 * Common base of the app's screens: an AppCompatActivity (support action bar, fragment manager,
 * back dispatcher, lifecycle scope).
 */
open class BaseActivity : AppCompatActivity()
