/*
 * Describes one app entry read by Gson: name, link, logo, banner, package, scheme, publisher,
 * subtitle and four show flags.
 */
package com.example.soulcompanion.model

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
class MoreAppItem {
    @SerializedName("name")
    @Expose
    var name: String = ""

    @SerializedName("app_url")
    @Expose
    var url: String = ""

    @SerializedName("logo")
    @Expose
    var logo: String = ""

    @SerializedName("banner")
    @Expose
    var banner: String = ""

    @SerializedName("pkg")
    @Expose
    var packageName: String = ""

    @SerializedName("scheme")
    @Expose
    var scheme: String = ""

    @SerializedName("publisher")
    @Expose
    var publisher: String = ""

    @SerializedName("subtitle")
    @Expose
    var subTitle: String = ""

    /**
     * The show flags stay strings with empty defaults, and nothing in this class turns them into
     * booleans.
     */
    @SerializedName("showindex")
    @Expose
    var showIndex: String = ""

    @SerializedName("showondetail")
    @Expose
    var showOnDetail: String = ""

    @SerializedName("showcompoptsad")
    @Expose
    var showCompOptsAd: String = ""

    @SerializedName("showmidad")
    @Expose
    var showMidAd: String = ""
}
