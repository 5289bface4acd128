/*
 * Wraps the user_detail profile form: a header handed to UserDetailHeaderBinding, eight option
 * TextViews named for looking-for, gender and status, two EditTexts, a country TextView, a
 * continue button and a banner container. The binding only finds the views; selection and input
 * handling belong to the code that uses these fields.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.example.soulcompanion.R

/** Profile form (layout user_detail): option tiles toggled through isSelected, name, DOB, country. */
class UserDetailBinding private constructor(
    val root: LinearLayout,
    val header: UserDetailHeaderBinding,
    val btnLookingMale: TextView,
    val btnLookingFemale: TextView,
    val btnGenderMale: TextView,
    val btnGenderFemale: TextView,
    val btnGenderOther: TextView,
    val btnSingle: TextView,
    val btnCommitted: TextView,
    val btnMarried: TextView,
    val edtFullName: EditText,
    val edtDob: EditText,
    val txtCountry: TextView,
    val btnContinue: Button,
    val bannerContainer: FrameLayout
) {
    companion object {
        fun inflate(inflater: LayoutInflater): UserDetailBinding = inflate(inflater, null, false)

        /**
         * The parent shapes the layout params, and the view joins the parent only when attach is
         * true. If attach is true and parent is null, the !! throws.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): UserDetailBinding {
            val view = inflater.inflate(R.layout.user_detail, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * Thirteen lookups follow the header binding, all passed by position. Swapping two
         * TextView lookups would still compile but would bind the wrong views, so their order must
         * match the constructor's parameter order.
         */
        fun bind(view: View): UserDetailBinding = UserDetailBinding(
            view as LinearLayout,
            UserDetailHeaderBinding.bind(view.findViewById(R.id.header)),
            view.findViewById(R.id.btnLookingMale),
            view.findViewById(R.id.btnLookingFemale),
            view.findViewById(R.id.btnGenderMale),
            view.findViewById(R.id.btnGenderFemale),
            view.findViewById(R.id.btnGenderOther),
            view.findViewById(R.id.btnSingle),
            view.findViewById(R.id.btnCommitted),
            view.findViewById(R.id.btnMarried),
            view.findViewById(R.id.edtFullName),
            view.findViewById(R.id.edtDob),
            view.findViewById(R.id.txtCountry),
            view.findViewById(R.id.btnContinue),
            view.findViewById(R.id.bannerContainer)
        )
    }
}
