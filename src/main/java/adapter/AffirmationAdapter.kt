/*
 * Renders AffirmationItem entries for AffirmationDetailsActivity. Title and details are parsed as
 * legacy HTML, and the same date header string is repeated on every page. Copy and share read the
 * text already shown in the holder, so they use the rendered details rather than the raw HTML.
 * Scrolling belongs to the activity: moveNext and movePrevious only change currentPosition and
 * call back, and attaching to a RecyclerView resets the index to 0 before the activity is
 * notified.
 */
package adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.example.soulcompanion.R
import com.example.soulcompanion.affirmation_facts.AffirmationDetailsActivity
import model.AffirmationItem

/**
 * The entries of one category side by side (AffirmationDetailsActivity), each under the date
 * header, with copy, share and the rating sheet. `currentPosition` is the entry Previous/Next
 * stand on: each move sets it and lets the activity scroll there (onScrollToCurrent); when the list
 * is attached it starts at the first entry (onScrollReset).
 */
class AffirmationAdapter(
    private val activity: AffirmationDetailsActivity,
    private val affirmations: List<AffirmationItem>,
    private val dateHeader: String,
    private val onScrollToCurrent: () -> Unit,
    private val onScrollReset: () -> Unit
) : RecyclerView.Adapter<AffirmationAdapter.AffirmationHolder>() {

    /**
     * The index the activity's scroll callbacks read. It is not clamped here, so callers must keep
     * it between 0 and itemCount - 1 around moveNext and movePrevious.
     */
    var currentPosition = 0

    class AffirmationHolder(view: View) : RecyclerView.ViewHolder(view) {
        val dateHeader: TextView = view.findViewById(R.id.dateHeader)
        val titleText: TextView = view.findViewById(R.id.titleText)
        val detailsText: TextView = view.findViewById(R.id.detailsText)
        val copyButton: Button = view.findViewById(R.id.copyButton)
        val shareButton: Button = view.findViewById(R.id.shareButton)
        val enjoyButton: Button = view.findViewById(R.id.enjoyButton)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AffirmationHolder =
        AffirmationHolder(LayoutInflater.from(activity).inflate(R.layout.item_affirmation, parent, false))

    override fun onBindViewHolder(holder: AffirmationHolder, position: Int) {
        val item = affirmations[position]
        holder.dateHeader.text = dateHeader
        holder.titleText.text = HtmlCompat.fromHtml(item.title, HtmlCompat.FROM_HTML_MODE_LEGACY)
        holder.detailsText.text = HtmlCompat.fromHtml(item.details, HtmlCompat.FROM_HTML_MODE_LEGACY)

        holder.copyButton.setOnClickListener {
            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The entry's title becomes the clip label and the rendered details text becomes the
            // clip content, so HTML tags from item.details are not copied.
            clipboard.setPrimaryClip(ClipData.newPlainText(item.title, holder.detailsText.text.toString()))
            Toast.makeText(activity, R.string.affirmation_copied, Toast.LENGTH_SHORT).show()
        }

        holder.shareButton.setOnClickListener {
            // The same text as the today screen's share: the share string, the store listing, the entry.
            val shareText = activity.getString(R.string.SHARE_TEXT) + "\n\n" + "https://play.google.com/store/apps/details?id=" +
                activity.packageName + "\n\n" + holder.detailsText.text
            val intent = Intent(Intent.ACTION_SEND)
            intent.putExtra(Intent.EXTRA_TEXT, shareText)
            intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.SHARE_SUBJECT))
            intent.type = "text/plain"
            // Wrapping the intent in a chooser makes the system show the target picker each time
            // instead of going straight to a default app.
            activity.startActivity(Intent.createChooser(intent, "choose one"))
        }

        // The rating sheet belongs to the activity; the adapter only forwards the tap.
        holder.enjoyButton.setOnClickListener { activity.showWaitEnjoySheet() }
    }

    override fun getItemCount(): Int = affirmations.size

    /**
     * Runs on each attachment, so every new attach starts at the first entry; the reset callback
     * already sees currentPosition as 0.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        currentPosition = 0
        onScrollReset()
    }

    /**
     * For example, from 2 this sets 3, and the activity then scrolls to entry 3.
     */
    fun moveNext() {
        currentPosition++
        onScrollToCurrent()
    }

    fun movePrevious() {
        currentPosition--
        onScrollToCurrent()
    }
}
