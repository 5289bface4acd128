/*
 * Gson holder for two MoreAppItem lists read from the androidApps and iOSApps keys; both start
 * empty, and the getters return the live lists, so changes made through them alter this object.
 */
package com.example.soulcompanion.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public final class MoreModel {
    @SerializedName("androidApps")
    @Expose
    private final ArrayList<MoreAppItem> androidApps = new ArrayList<>();

    @SerializedName("iOSApps")
    @Expose
    private final ArrayList<MoreAppItem> iOSApps = new ArrayList<>();

    public final ArrayList<MoreAppItem> getAndroidApps() {
        return androidApps;
    }

    public final ArrayList<MoreAppItem> getiOSApps() {
        return iOSApps;
    }
}
