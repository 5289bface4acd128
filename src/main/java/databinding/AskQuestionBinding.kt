/*
 * Binds the dice slots layout: the shared header, three parallel slots numbered 1 to 3, the dice
 * and zodiac result areas, the zodiac number text, the roll and continue buttons and the banner
 * slot. Each slot has a label, a box, a digit text and an empty placeholder. Fields with the same
 * number belong to one slot, so tvDigit2, digitBox2 and emptyDigit2 all describe the second box.
 * The header is bound from the include with id header through AskHeaderBinding.bind; all other
 * views come from id lookups on the root.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.example.soulcompanion.R

/** Dice slots screen (layout ask_question): three digit boxes, the roll and continue buttons. */
class AskQuestionBinding private constructor(
    val root: LinearLayout,
    val header: AskHeaderBinding,
    val tvDigitLabel1: TextView,
    val tvDigitLabel2: TextView,
    val tvDigitLabel3: TextView,
    val digitBox1: FrameLayout,
    val digitBox2: FrameLayout,
    val digitBox3: FrameLayout,
    val tvDigit1: TextView,
    val tvDigit2: TextView,
    val tvDigit3: TextView,
    val emptyDigit1: TextView,
    val emptyDigit2: TextView,
    val emptyDigit3: TextView,
    val layoutDice: LinearLayout,
    val layoutZodiacResult: LinearLayout,
    val tvZodiacNumber: TextView,
    val btnRollDice: Button,
    val btnContinue: Button,
    val bannerContainer: FrameLayout
) {
    companion object {
        fun inflate(inflater: LayoutInflater): AskQuestionBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): AskQuestionBinding {
            val view = inflater.inflate(R.layout.ask_question, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * Arguments are positional and must follow the constructor's parameter order. Swapping two
         * entries of the same type, such as tvDigit1 and emptyDigit1, would still compile but bind
         * the wrong views.
         */
        fun bind(view: View): AskQuestionBinding = AskQuestionBinding(
            view as LinearLayout,
            AskHeaderBinding.bind(view.findViewById(R.id.header)),
            view.findViewById(R.id.tvDigitLabel1),
            view.findViewById(R.id.tvDigitLabel2),
            view.findViewById(R.id.tvDigitLabel3),
            view.findViewById(R.id.digitBox1),
            view.findViewById(R.id.digitBox2),
            view.findViewById(R.id.digitBox3),
            view.findViewById(R.id.tvDigit1),
            view.findViewById(R.id.tvDigit2),
            view.findViewById(R.id.tvDigit3),
            view.findViewById(R.id.emptyDigit1),
            view.findViewById(R.id.emptyDigit2),
            view.findViewById(R.id.emptyDigit3),
            view.findViewById(R.id.layoutDice),
            view.findViewById(R.id.layoutZodiacResult),
            view.findViewById(R.id.tvZodiacNumber),
            view.findViewById(R.id.btnRollDice),
            view.findViewById(R.id.btnContinue),
            view.findViewById(R.id.bannerContainer)
        )
    }
}
