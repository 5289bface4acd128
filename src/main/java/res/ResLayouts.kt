package res

import com.example.soulcompanion.R

/**
 * Layouts the code inflates without a binding (R.layout; file names are lower case).
 * A member is added here (one line) when its layout exists, so the build never breaks on a
 * missing layout. Names for the layouts still to come (their owners add the line with the file):
 *   dialog_exit = R.layout.dialog_exit (btn_yes, btn_no)
 *   dialogExit, exitDialog = R.layout.exit_dialog (one exit dialog: btnExit, btnCancel)
 *   dialog_quiz_exit = R.layout.dialog_quiz_exit (btn_start_again, btn_cancel)
 *   dialog_quiz_end = R.layout.dialog_quiz_end (tv_submit, iv_close)
 *   fragmentGratitudeResult = R.layout.fragment_gratitude_result (stepNumberText, descriptionText,
 *     boxTitleText, boxDescText, stepImage, stepContainer)
 *   loadingDialogLayout = R.layout.loading_dialog_layout
 *   thankYouDialogLayout = R.layout.thank_you_dialog_layout (thankYouOkButton)
 */
object ResLayouts {
    @JvmField val fragmentGratitudeResult = R.layout.fragment_gratitude_result
    @JvmField val dialog_exit = R.layout.dialog_exit
    @JvmField val dialogExit = R.layout.exit_dialog
    @JvmField val exitDialog = R.layout.exit_dialog
    @JvmField val dialog_quiz_exit = R.layout.dialog_quiz_exit
    @JvmField val dialog_quiz_end = R.layout.dialog_quiz_end
}
