package res

import com.example.soulcompanion.R

/**
 * Layouts the code inflates without a binding (R.layout; file names are lower case).
 * dialogExit and exitDialog are the one exit dialog with btnExit/btnCancel (exit_dialog.xml).
 */
object ResLayouts {
    @JvmField val fragmentGratitudeResult = R.layout.fragment_gratitude_result
    @JvmField val dialog_exit = R.layout.dialog_exit
    @JvmField val dialogExit = R.layout.exit_dialog
    @JvmField val exitDialog = R.layout.exit_dialog
    @JvmField val dialog_quiz_exit = R.layout.dialog_quiz_exit
    @JvmField val dialog_quiz_end = R.layout.dialog_quiz_end
    @JvmField val loadingDialogLayout = R.layout.loading_dialog_layout
    @JvmField val thankYouDialogLayout = R.layout.thank_you_dialog_layout
}
