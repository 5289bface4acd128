/*
 * Binds the in-app browser layout: an AppCompat Toolbar with a separate title TextView, the
 * WebView, its ProgressBar, and the no-internet layout with its retry button. inflate builds the
 * tree and calls bind. bind casts the root to LinearLayout and looks up the six children by id.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.example.soulcompanion.R

/** In-app browser (layout browser): toolbar with title, WebView, progress and the offline layout. */
class BrowserBinding private constructor(
    val root: LinearLayout,
    val toolbar: Toolbar,
    val tvTitle: TextView,
    val webView: WebView,
    val progressBar: ProgressBar,
    val layoutNoInternet: LinearLayout,
    val btnRetry: Button
) {
    companion object {
        fun inflate(inflater: LayoutInflater): BrowserBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): BrowserBinding {
            // Inflated without attaching; if attach is true, parent must be non-null because of
            // the !! below.
            val view = inflater.inflate(R.layout.browser, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        fun bind(view: View): BrowserBinding = BrowserBinding(
            view as LinearLayout,
            view.findViewById(R.id.toolbar),
            view.findViewById(R.id.tvTitle),
            view.findViewById(R.id.webView),
            view.findViewById(R.id.progressBar),
            view.findViewById(R.id.layoutNoInternet),
            view.findViewById(R.id.btnRetry)
        )
    }
}
