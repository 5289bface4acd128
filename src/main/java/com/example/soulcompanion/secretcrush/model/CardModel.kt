/*
 * Plain holder for a card's title, detail and url, all defaulting to empty.
 */
package com.example.soulcompanion.secretcrush.model

import androidx.annotation.Keep

@Keep
class CardModel(
    var title:String="",
    var detail:String="",
    var url:String=""
)
