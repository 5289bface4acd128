package res

import com.example.soulcompanion.R

/** Dimensions read by the code (R.dimen). Each member is the id of the resource of its name. */
object DimenRes {
    @JvmField val popupElevation = R.dimen.popupElevation
}
