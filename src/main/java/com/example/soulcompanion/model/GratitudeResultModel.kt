/*
 * Holds one result entry parsed by Gson: an id, a section heading, a title, short and summary
 * text, and a titled list of detail items.
 */
package com.example.soulcompanion.model

import com.google.gson.annotations.SerializedName

/**
 * The detail key maps to a list of GratitudeFullDetailModel title and text pairs.
 */
data class GratitudeResultModel(
    @SerializedName("id")
    var id: String = "",
    @SerializedName("sec_heading")
    var secHeading: String = "",
    @SerializedName("title")
    var title: String = "",
    @SerializedName("short")
    var short: String = "",
    @SerializedName("summary")
    var summary: String = "",
    @SerializedName("detailTitle")
    var detailTitle: String = "",
    @SerializedName("detail")
    var fullDetailsArrayList: ArrayList<GratitudeFullDetailModel> = ArrayList()
)
