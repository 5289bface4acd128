/*
 * Lists decks for SelectDeckActivity. The label shown is a numbered string resource, not the
 * stored name, while the stored name itself goes to CardListActivity as the "deckName" extra.
 */
package adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.soulcompanion.R
import com.example.soulcompanion.secretcrush.CardListActivity
import com.example.soulcompanion.secretcrush.SelectDeckActivity

/**
 * The decks of the secret crush ("SecretCrushDeck 1".."N"). A tap opens CardListActivity with the
 * deck's name, which is also its key in the data file.
 */
class DeckAdapter(
    private val context: SelectDeckActivity,
    private val deckNames: ArrayList<String>
) : RecyclerView.Adapter<DeckAdapter.DeckHolder>() {

    class DeckHolder(view: View) : RecyclerView.ViewHolder(view) {
        val deckName: TextView = view.findViewById(R.id.deckName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeckHolder =
        DeckHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_crush_deck, parent, false))

    override fun onBindViewHolder(holder: DeckHolder, position: Int) {
        // The label uses position + 1, so the first row reads as deck 1 whatever its stored name;
        // position 2 shows 3.
        holder.deckName.text = context.getString(R.string.secretcrush_deck_label, position + 1)
        // The name is read through adapterPosition at click time, so the extra matches the row's
        // current place in deckNames.
        holder.itemView.setOnClickListener {
            context.startActivity(
                Intent(context, CardListActivity::class.java)
                    .putExtra("deckName", deckNames[holder.adapterPosition])
            )
        }
    }

    override fun getItemCount(): Int = deckNames.size
}
