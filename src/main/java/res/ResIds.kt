package res

import com.example.soulcompanion.R

/** View ids the code looks up in dialog and fragment layouts (R.id). Each member is the id of the resource of its name. */
object ResIds {
    @JvmField val boxDescText = R.id.boxDescText
    @JvmField val boxTitleText = R.id.boxTitleText
    @JvmField val btn_cancel = R.id.btn_cancel
    @JvmField val btn_no = R.id.btn_no
    @JvmField val btn_start_again = R.id.btn_start_again
    @JvmField val btn_yes = R.id.btn_yes
    @JvmField val btnCancel = R.id.btnCancel
    @JvmField val btnExit = R.id.btnExit
    @JvmField val descriptionText = R.id.descriptionText
    @JvmField val iv_close = R.id.iv_close
    @JvmField val stepContainer = R.id.stepContainer
    @JvmField val stepImage = R.id.stepImage
    @JvmField val stepNumberText = R.id.stepNumberText
    @JvmField val thankYouOkButton = R.id.thankYouOkButton
    @JvmField val tv_submit = R.id.tv_submit
}
