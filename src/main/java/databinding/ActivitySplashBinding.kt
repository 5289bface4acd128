/*
 * Gives typed access to the splash layout: its three state containers, its buttons, the privacy
 * and terms texts, and the email and password inputs. inflate builds the tree from the layout and
 * passes it to bind. bind casts the root to FrameLayout and looks up every other view by id.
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

/** Splash screen (layout activity_splash): loading, first-launch and error states. */
class ActivitySplashBinding private constructor(
    val root: FrameLayout,
    val loadingLayout: LinearLayout,
    val firstLaunchLayout: LinearLayout,
    val errorLayout: LinearLayout,
    val getStartedButton: Button,
    val continueButton: Button,
    val submitButton: Button,
    val privacyPolicyText: TextView,
    val termsText: TextView,
    val emailInput: EditText,
    val passwordInput: EditText
) {
    companion object {
        /**
         * Inflates with a null parent and attach false, so the root gets no layout params from a
         * parent.
         */
        fun inflate(inflater: LayoutInflater): ActivitySplashBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ActivitySplashBinding {
            val view = inflater.inflate(R.layout.activity_splash, parent, false)
            // The view is added only when attach is true, and parent must then be non-null or the
            // !! throws.
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        fun bind(view: View): ActivitySplashBinding = ActivitySplashBinding(
            view as FrameLayout,
            view.findViewById(R.id.loadingLayout),
            view.findViewById(R.id.firstLaunchLayout),
            view.findViewById(R.id.errorLayout),
            view.findViewById(R.id.getStartedButton),
            view.findViewById(R.id.continueButton),
            view.findViewById(R.id.submitButton),
            view.findViewById(R.id.privacyPolicyText),
            view.findViewById(R.id.termsText),
            view.findViewById(R.id.emailInput),
            view.findViewById(R.id.passwordInput)
        )
    }
}
