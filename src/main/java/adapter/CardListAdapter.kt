/*
 * Shows one face-down card view per CardModel; no card data is bound, so the list only sets the
 * row count. A tap reports the row's position back to CardListActivity.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.soulcompanion.R
import com.example.soulcompanion.secretcrush.CardListActivity
import com.example.soulcompanion.secretcrush.model.CardModel

/** The drawn cards, face down. A tap opens the card pager dialog at that card. */
class CardListAdapter(
    private val activity: CardListActivity,
    private val cards: ArrayList<CardModel>
) : RecyclerView.Adapter<CardListAdapter.CardHolder>() {

    class CardHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardHolder =
        CardHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_crush_card, parent, false))

    override fun onBindViewHolder(holder: CardHolder, position: Int) {
        /**
         * adapterPosition is read at click time rather than captured at bind time, so it follows
         * rows that have moved since binding.
         */
        holder.itemView.setOnClickListener { activity.showCardDialog(holder.adapterPosition) }
    }

    override fun getItemCount(): Int = cards.size
}
