/*
 * Binds each CardModel to a page. Title and detail are parsed as legacy HTML, and the picture
 * loads through Glide from the card's url. The card-back drawable is the placeholder, so a page
 * shows the back until the image arrives. Pages are inflated with the supplied Context, not the
 * parent's.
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
import com.example.soulcompanion.secretcrush.model.CardModel

/** One page per card, face up: its picture (card url), title and reading. */
class CardPagerAdapter(
    private val context: Context,
    private val cards: ArrayList<CardModel>
) : RecyclerView.Adapter<CardPagerAdapter.PageHolder>() {

    class PageHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cardImage: ImageView = view.findViewById(R.id.cardImage)
        val cardTitle: TextView = view.findViewById(R.id.cardTitle)
        val cardDetail: TextView = view.findViewById(R.id.cardDetail)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder =
        PageHolder(LayoutInflater.from(context).inflate(R.layout.item_crush_card_page, parent, false))

    override fun onBindViewHolder(holder: PageHolder, position: Int) {
        val card = cards[position]
        // FROM_HTML_MODE_LEGACY separates block elements with blank lines, so tagged text keeps
        // its paragraph breaks.
        holder.cardTitle.text = HtmlCompat.fromHtml(card.title, HtmlCompat.FROM_HTML_MODE_LEGACY)
        holder.cardDetail.text = HtmlCompat.fromHtml(card.detail, HtmlCompat.FROM_HTML_MODE_LEGACY)
        Glide.with(holder.itemView).load(card.url).placeholder(R.drawable.secretcrush_card_back)
            .into(holder.cardImage)
    }

    override fun getItemCount(): Int = cards.size
}
