/*
 * Pages of CrushRepo items: title and desc are parsed as legacy HTML, and cardUrl loads through
 * Glide into the card image, with card_placeholder shown until it arrives. No clicks are handled
 * here; the hosting pager decides which page shows.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.soulcompanion.R
import com.example.soulcompanion.crush_attract.CrushRepo

/** One page per card of the Informative sliders: its picture (card_url), title and description. */
class InformationAdapter(
    private val context: Context,
    private val items: ArrayList<CrushRepo>
) : RecyclerView.Adapter<InformationAdapter.PageHolder>() {

    class PageHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cardImage: ImageView = view.findViewById(R.id.cardImage)
        val cardTitle: TextView = view.findViewById(R.id.cardTitle)
        val cardDesc: TextView = view.findViewById(R.id.cardDesc)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder =
        PageHolder(LayoutInflater.from(context).inflate(R.layout.item_information, parent, false))

    override fun onBindViewHolder(holder: PageHolder, position: Int) {
        // Positions map one to one onto items. The list is held by reference, so its owner must
        // call notify before changes appear.
        val item = items[position]
        holder.cardTitle.text = HtmlCompat.fromHtml(item.title, HtmlCompat.FROM_HTML_MODE_LEGACY)
        holder.cardDesc.text = HtmlCompat.fromHtml(item.desc, HtmlCompat.FROM_HTML_MODE_LEGACY)
        Glide.with(holder.itemView).load(item.cardUrl).placeholder(R.drawable.card_placeholder)
            .into(holder.cardImage)
    }

    override fun getItemCount(): Int = items.size
}
