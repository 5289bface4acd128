package res

import com.example.soulcompanion.R

/** Themes and styles the code passes to dialogs (R.style). Each member is the id of the resource of its name. */
object ResStyles {
    @JvmField val FullScreenDialog = R.style.FullScreenDialog
}
