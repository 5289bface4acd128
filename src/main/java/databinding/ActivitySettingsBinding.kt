/*
 * Binds the settings screen, the largest of these bindings: a SettingsToolbarBinding from the
 * toolbar include, a banner row, a divider, version and support texts, a notification switch and a
 * long run of text-styled buttons. bind resolves all of them in one pass from the
 * activity_settings root, and the binding keeps no other state.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.example.soulcompanion.R

/** Settings screen (layout activity_settings). */
class ActivitySettingsBinding private constructor(
    val root: LinearLayout,
    val bannerContainer: LinearLayout,
    val toolbar: SettingsToolbarBinding,
    val faqButton: TextView,
    val faqDivider: View,
    val supportMailText: TextView,
    val versionText: TextView,
    val notificationSwitch: SwitchCompat,
    val familyAppsButton: TextView,
    val shareAppButton: TextView,
    val rateButton: TextView,
    val feedbackButton: TextView,
    val privacyButton: TextView,
    val termsButton: TextView,
    val facebookButton: TextView,
    val instagramButton: TextView,
    val youtubeButton: TextView,
    val twitterButton: TextView,
    val linkedinButton: TextView,
    val languageButton: TextView
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivitySettingsBinding = inflate(inflater, null, false)

        /**
         * The view is inflated unattached, then added to the parent only when attach is true; a
         * null parent at that point throws NullPointerException.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ActivitySettingsBinding {
            val view = inflater.inflate(R.layout.activity_settings, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * Nearly every argument is a TextView, so the compiler can't flag two swapped entries;
         * keep this list in the constructor's order. faqDivider is a plain View and
         * bannerContainer a LinearLayout.
         */
        fun bind(view: View): ActivitySettingsBinding = ActivitySettingsBinding(
            view as LinearLayout,
            view.findViewById(R.id.bannerContainer),
            SettingsToolbarBinding.bind(view.findViewById(R.id.toolbar)),
            view.findViewById(R.id.faqButton),
            view.findViewById(R.id.faqDivider),
            view.findViewById(R.id.supportMailText),
            view.findViewById(R.id.versionText),
            view.findViewById(R.id.notificationSwitch),
            view.findViewById(R.id.familyAppsButton),
            view.findViewById(R.id.shareAppButton),
            view.findViewById(R.id.rateButton),
            view.findViewById(R.id.feedbackButton),
            view.findViewById(R.id.privacyButton),
            view.findViewById(R.id.termsButton),
            view.findViewById(R.id.facebookButton),
            view.findViewById(R.id.instagramButton),
            view.findViewById(R.id.youtubeButton),
            view.findViewById(R.id.twitterButton),
            view.findViewById(R.id.linkedinButton),
            view.findViewById(R.id.languageButton)
        )
    }
}
