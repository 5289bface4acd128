/*
 * Binds the secret_crush_start screen: a Next button and a banner container under a LinearLayout
 * root.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.example.soulcompanion.R

/**
 * The constructor is private, so instances are created only through bind.
 */
class SecretCrushStartBinding private constructor(
    val root: LinearLayout,
    val btnNext: Button,
    val bannerContainer: FrameLayout
) {
    companion object {
        fun inflate(inflater: LayoutInflater): SecretCrushStartBinding = inflate(inflater, null, false)

        /**
         * Forwards attach to LayoutInflater. When it is false, the inflated root comes back and is
         * bound.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): SecretCrushStartBinding =
            bind(inflater.inflate(R.layout.secret_crush_start, parent, attach))

        fun bind(view: View): SecretCrushStartBinding = SecretCrushStartBinding(
            view as LinearLayout,
            view.findViewById(R.id.btnNext),
            view.findViewById(R.id.bannerContainer)
        )
    }
}
